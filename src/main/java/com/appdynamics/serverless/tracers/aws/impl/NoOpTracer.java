package com.appdynamics.serverless.tracers.aws.impl;

import com.appdynamics.serverless.tracers.aws.api.Tracer;
import com.appdynamics.serverless.tracers.aws.api.Transaction;

/**
 * Tracer used when tracing is off. It always returns one shared transaction that does nothing.
 */
public class NoOpTracer implements Tracer {

  private final NoOpTransaction NO_OP_TRANSACTION = new NoOpTransaction();

  @Override
  public Transaction createTransaction(String correlationHeader) {
    return NO_OP_TRANSACTION;
  }

  @Override
  public Transaction createNamedTransaction(String btName) {
    return NO_OP_TRANSACTION;
  }

}
