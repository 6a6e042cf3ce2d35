/*
 * Traces one business transaction and the exit calls made from it. start asks the correlator for a
 * current transaction context, from the incoming header or fresh when there is none, and stop
 * turns that context into a BT event, queues it, clears the context and flushes the event manager.
 * While the context exists, createExitCall returns a RegisteredExitCall for backends already in
 * the registration cache and otherwise queues a backend registration and returns the no-op exit
 * call; errors are queued as error events. Once the context is cleared, these methods fall back to
 * no-ops or null.
 */
package com.appdynamics.serverless.tracers.aws.impl;

import com.appdynamics.serverless.tracers.aws.api.AppDynamicsConstants;
import com.appdynamics.serverless.tracers.aws.api.ExitCall;
import com.appdynamics.serverless.tracers.aws.api.Transaction;
import com.appdynamics.serverless.tracers.aws.correlation.EumMetadataCollector;
import com.appdynamics.serverless.tracers.aws.events.BTEvent;
import com.appdynamics.serverless.tracers.aws.events.BackendRegistrationEvent;
import com.appdynamics.serverless.tracers.aws.events.ErrorEvent;
import com.appdynamics.serverless.tracers.aws.events.Event;
import com.appdynamics.serverless.tracers.aws.exit.ExitCallIdentifyingInfo;
import com.appdynamics.serverless.tracers.aws.exit.RegisteredBackendInfo;
import com.appdynamics.serverless.tracers.aws.exit.RegisteredExitCall;
import com.appdynamics.serverless.tracers.aws.logging.AWSLambdaLogger;
import com.appdynamics.serverless.tracers.aws.transactions.CurrentTransactionContext;
import com.appdynamics.serverless.tracers.aws.transactions.TransactionMonitoringContext;
import com.appdynamics.serverless.tracers.aws.utils.PropertyUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TransactionImpl implements Transaction {

  final String correlationHeader;
  final TransactionMonitoringContext txContext;
  /**
   * Null before start, when the correlator returns none, and after stop; every reporting method
   * checks it.
   */
  CurrentTransactionContext ctc;
  final ExitCall noOpExitCall = new NoOpExitCall();

  // bit 1: started, bit 2: stopped
  byte state;
  /**
   * Created only for new transactions with no incoming header, so it stays null while continuing
   * one.
   */
  EumMetadataCollector eumMetadataCollector;

  public TransactionImpl(String correlationHeader, TransactionMonitoringContext txContext) {
    this.correlationHeader = correlationHeader;
    this.txContext = txContext;
  }

  @Override
  public void start() {
    try {
      // A start that threw leaves the STARTED bit unset, so start can be tried again.
      if ((this.state & AppDynamicsConstants.STARTED) == AppDynamicsConstants.STARTED) {
        // transaction already started
        txContext.getLogger().debug("Transaction already started");
        return;
      }
      this.ctc = txContext.getTxCorrelator().createTransactionContext(correlationHeader, txContext);
      if (null != ctc) {
        long timestamp = System.currentTimeMillis();
        ctc.setStartTimeInMs(timestamp);
        // Skew example: a clock reading of 1000 ms with skew 50 gives 1050 when lagging and 950
        // otherwise; continuing transactions skip this step.
        if (!ctc.isContinuingTransaction()) {
          timestamp = txContext.isLagging() ? timestamp + txContext.getTimeSkew()
                  : timestamp - txContext.getTimeSkew();
          ctc.setSkewAdjustedBeginTimestamp(Long.toString(timestamp));
        }
        if (correlationHeader == null || correlationHeader.isEmpty()) {
          // i.e this is a new transaction
          eumMetadataCollector = new EumMetadataCollector();
          eumMetadataCollector.startTransaction(ctc.getRequestGUID(), txContext.getGlobalAccountName());
        }
        txContext.getLogger().log(AWSLambdaLogger.LogLevel.DEBUG, "CTC => %s", ctc);
      }
      // Set even when the context is null, so a later start will not try again.
      this.state |= AppDynamicsConstants.STARTED;
    } catch(Exception e) {
      txContext.getLogger().log(AWSLambdaLogger.LogLevel.ERROR, "%s => %s", "ERROR starting transaction", e.getMessage());
    }
  }

  @Override
  public void stop() {
    // stop does not require start: with no context it only marks stopped and flushes.
    if ((this.state & AppDynamicsConstants.STOPPED) == AppDynamicsConstants.STOPPED) {
      // transaction already been stopped
      txContext.getLogger().debug("Transaction already stopped");
      return;
    }
    if (null != ctc) {
      long endTimeInMs = System.currentTimeMillis();
      BTEvent btEvent = new BTEvent(
              Event.Type.BT.name(),
              ctc.getAccountGUID(),
              ctc.getApplicationID(),
              ctc.getComponentID(),
              ctc.getBtId(),
              ctc.getRequestGUID(),
              ctc.getStartTimeInMs(),
              endTimeInMs,
              ctc.getCallerChainAsString(),
              AppDynamicsConstants.API_VERSION);
      // Same condition that created the collector in start, after the context was set, so the
      // collector is present here.
      if (correlationHeader == null || correlationHeader.isEmpty()) {
        long duration = endTimeInMs - ctc.getStartTimeInMs();
        eumMetadataCollector.setBTDuration(ctc.getBtId(), duration);
      }
      txContext.getEventManager().offer(btEvent);
      // Clearing the context makes later exit calls, error reports and identifier calls return
      // no-ops or null.
      ctc = null;
    }
    this.state |= AppDynamicsConstants.STOPPED;
    txContext.getEventManager().flush();
  }

  @Override
  public ExitCall createExitCall(String exitType, Map<String, String> identifyingProperties) {

   try {
     if (null == ctc) {
       // transaction not active
       txContext.getLogger().log(AWSLambdaLogger.LogLevel.DEBUG, "Transaction not active. Will not create ExitCall");
       return noOpExitCall;
     }
     // The exit type is passed as both type and subtype.
     ExitCallIdentifyingInfo exitCallIdentifyingInfo = new ExitCallIdentifyingInfo(exitType, exitType, identifyingProperties);

     RegisteredBackendInfo registeredBackendInfo = txContext.getExitCallInfoToRegisteredInfoCache()
             .get(exitCallIdentifyingInfo);
     if (null != registeredBackendInfo) {

       RegisteredExitCall currentExitCall = new RegisteredExitCall(exitCallIdentifyingInfo, registeredBackendInfo,
               this, txContext);
       this.ctc.setCurrentExitCall(currentExitCall);
       // The counter is incremented before the correlator builds the outgoing header for this
       // call.
       this.ctc.setCorrelatedExitCallCounter(ctc.getCorrelatedExitCallCounter() + 1);
       String outgoingHeader = txContext.getTxCorrelator().getCorrelationHeader(this.ctc, currentExitCall);
       currentExitCall.setCorrelationHeader(outgoingHeader);
       // Keyed by the outgoing header, the same key RegisteredExitCall.stop passes to
       // removeExitCall.
       this.ctc.getId2ExitCalls().put(outgoingHeader, currentExitCall);
       txContext.getLogger().log(AWSLambdaLogger.LogLevel.DEBUG, "Started exit call for %s", currentExitCall);
       // The returned call is not started yet; the caller must call start before stop will report
       // it.
       return currentExitCall;

     }
     // exit backend registration
     BackendRegistrationEvent backendRegistrationEvent = new BackendRegistrationEvent(
             Event.Type.REGISTRATION_BACKEND.name(),
             exitType,
             exitType,
             PropertyUtil.toPropertyList(identifyingProperties),
             AppDynamicsConstants.API_VERSION);
     // On a cache miss this call still returns the no-op exit call.
     txContext.getEventManager().offer(backendRegistrationEvent);
     txContext.getLogger().log(AWSLambdaLogger.LogLevel.DEBUG, "Sending registration request => %s", backendRegistrationEvent);

   } catch(Exception e) {
     txContext.getLogger().log(AWSLambdaLogger.LogLevel.ERROR, "%s => %s", "ERROR starting exit call", e.getMessage());
   }
    return noOpExitCall;
  }

  @Override
  public List<String> getEumMetadata() {
    // Empty for continuing or never-started transactions, because the collector exists only for
    // new ones.
    return eumMetadataCollector == null ? Collections.emptyList() : eumMetadataCollector.getMetadataForResponseHeaders();
  }
  
  @Override
  public String identifier() {
    if (ctc != null) {
      // Continuing transactions are identified by the incoming header, new ones by the request
      // GUID.
      return ctc.isContinuingTransaction() ? correlationHeader : ctc.getRequestGUID();
    }
    return null;
  }

  @Override
  public void reportError(Throwable throwable) {
    if (ctc !=  null) {
      String errorName = txContext.getErrorHelper().generateDisplayName(throwable);
      String errorMessage = txContext.getErrorHelper().generateDetail(throwable);
      reportError(errorName, errorMessage);
    }
  }

  @Override
  public void reportError(String errorName, String errorMessage) {
    if (ctc !=  null) {
      ErrorEvent errorEvent = new ErrorEvent(Event.Type.ERROR.name(),
              ctc.getAccountGUID(), ctc.getApplicationID(), ctc.getComponentID(),
              ctc.getBtId(), 0L, ctc.getCallerChainAsString(), errorName, errorMessage,
              AppDynamicsConstants.API_VERSION, 0);
      txContext.getEventManager().offer(errorEvent);
    }
  }

  public CurrentTransactionContext getCurrentTransactionContext() {
    return this.ctc;
  }

  /**
   * Called from RegisteredExitCall.stop; does nothing once the context is cleared.
   */
  public void removeExitCall(String exitCallIdentifier) {
    if (null != ctc) {
      ctc.getId2ExitCalls().remove(exitCallIdentifier);
    }
  }
}
