/*
 * Transaction that records nothing: every exit call it creates is its one shared no-op exit call,
 * and lifecycle and error methods do nothing. BTRegistrationTransaction extends it and changes
 * only stop, to flush events.
 */
package com.appdynamics.serverless.tracers.aws.impl;

import com.appdynamics.serverless.tracers.aws.api.ExitCall;
import com.appdynamics.serverless.tracers.aws.api.Transaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoOpTransaction implements Transaction {

  private final ExitCall noOpExitCall = new NoOpExitCall();

  @Override
  public void start() {
    // empty impl
  }

  @Override
  public void stop() {
    // empty impl
  }

  @Override
  public ExitCall createExitCall(String exitType, Map<String, String> identifyingProperties) {
    return noOpExitCall;
  }

  @Override
  public List<String> getEumMetadata() {
    // A new empty list on each call.
    return new ArrayList<>();
  }
  
  @Override
  public String identifier() {
    // Null, as there is no transaction to identify.
    return null;
  }

  @Override
  public void reportError(Throwable throwable) {
    // empty impl
  }

  @Override
  public void reportError(String errorName, String errorMessage) {
    // empty impl
  }
}
