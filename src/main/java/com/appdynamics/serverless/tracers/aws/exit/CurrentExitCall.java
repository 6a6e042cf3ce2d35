package com.appdynamics.serverless.tracers.aws.exit;

import com.appdynamics.serverless.tracers.aws.api.ExitCall;
import com.appdynamics.serverless.tracers.aws.resolution.AExitComponent;

/**
 * An exit call of a live transaction, as the correlator and the transaction context see it.
 */
public interface CurrentExitCall extends ExitCall {

  String getExitType();

  String getExitSubtype();

  String getBackendId();

  AExitComponent getExitComponent();

  long getExitId();

  long getStartTimeInMs();
}
