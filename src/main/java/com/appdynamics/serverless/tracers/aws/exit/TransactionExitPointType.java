package com.appdynamics.serverless.tracers.aws.exit;

/**
 * The exit types a function passes to Transaction.createExitCall. The name travels in the
 * correlation header and is read back with valueOf.
 */
public enum TransactionExitPointType {
  HTTP,
  DB,
  CACHE,
  CUSTOM
}
