/*
 * Returned while a business transaction is still being registered: it traces nothing, and stopping
 * it flushes the event manager so queued events, including the registration, are sent.
 */
package com.appdynamics.serverless.tracers.aws.impl;

import com.appdynamics.serverless.tracers.aws.transactions.TransactionMonitoringContext;

public class BTRegistrationTransaction extends NoOpTransaction {


  private final TransactionMonitoringContext txContext;

  public BTRegistrationTransaction(TransactionMonitoringContext txContext) {
    this.txContext = txContext;
  }

  @Override
  public void stop() {
    txContext.getEventManager().flush();
  }
}
