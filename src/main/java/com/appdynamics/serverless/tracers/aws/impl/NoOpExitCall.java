/*
 * Exit call handed out when no real one can be made; every method does nothing.
 */
package com.appdynamics.serverless.tracers.aws.impl;

import com.appdynamics.serverless.tracers.aws.api.ExitCall;

public class NoOpExitCall implements ExitCall {

  @Override
  public void start() {
    // empty impl
  }

  @Override
  public void stop() {
    // empty impl
  }

  @Override
  public String getCorrelationHeader() {
    // Null header, so callers have no correlation value to pass on to the backend.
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

  @Override
  public void reportHttpError(Throwable throwable, int httpStatusCode) {
    // empty impl
  }

  @Override
  public void reportHttpError(String errorName, String errorMessage, int httpStatusCode) {
    // empty impl
  }
}
