/*
 * Tracer that returns the same do-nothing transaction for every request, whatever header, name or
 * event it is given.
 */
package com.appdynamics.serverless.tracers.aws.impl;

import com.amazonaws.services.lambda.runtime.Context;
import com.appdynamics.serverless.tracers.aws.api.Tracer;
import com.appdynamics.serverless.tracers.aws.api.Transaction;

import java.io.InputStream;

public class NoOpTracer implements Tracer {

  /**
   * One instance per tracer, reused by all three factory methods.
   */
  private final NoOpTransaction NO_OP_TRANSACTION = new NoOpTransaction();

  @Override
  public Transaction createTransaction(String correlationHeader) {
    return NO_OP_TRANSACTION;
  }

  @Override
  public Transaction createNamedTransaction(String btName) {
    return NO_OP_TRANSACTION;
  }

  @Override
  public Transaction createTransaction(InputStream inputStream, Context context) {
    return NO_OP_TRANSACTION;
  }

}
