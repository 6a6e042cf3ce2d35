package com.appdynamics.serverless.tracers.aws.events;

/**
 * Declares no methods; it groups the event classes under one type and nests the five-value Type
 * enum.
 */
public interface Event {
  enum Type {
    BT,
    EXIT_CALL,
    ERROR,
    REGISTRATION_BT,
    REGISTRATION_BACKEND;
  }
}
