/*
 * Represents one outgoing call from a transaction to a backend that already has a registration,
 * tied to its owning TransactionImpl. The constructor turns the backend's resolution type into an
 * exit component, which then supplies the backend id reported on events. start records the start
 * time once; stop, only after start and only once, builds an exit-call event from the
 * transaction's current context, queues it on the shared event manager and removes this call from
 * the transaction's exit-call map by its correlation header. Error reports go out as separate
 * error events tagged with the backend id.
 */
package com.appdynamics.serverless.tracers.aws.exit;

import com.appdynamics.serverless.tracers.aws.api.AppDynamicsConstants;
import com.appdynamics.serverless.tracers.aws.events.ErrorEvent;
import com.appdynamics.serverless.tracers.aws.events.Event;
import com.appdynamics.serverless.tracers.aws.events.ExitCallEvent;
import com.appdynamics.serverless.tracers.aws.impl.TransactionImpl;
import com.appdynamics.serverless.tracers.aws.logging.AWSLambdaLogger;
import com.appdynamics.serverless.tracers.aws.resolution.AExitComponent;
import com.appdynamics.serverless.tracers.aws.resolution.ExitComponent;
import com.appdynamics.serverless.tracers.aws.resolution.ExitFederatedAppComponent;
import com.appdynamics.serverless.tracers.aws.resolution.ExitForeignAppComponent;
import com.appdynamics.serverless.tracers.aws.resolution.UnresolvedExitComponent;
import com.appdynamics.serverless.tracers.aws.transactions.CurrentTransactionContext;
import com.appdynamics.serverless.tracers.aws.transactions.TransactionMonitoringContext;

public class RegisteredExitCall implements CurrentExitCall {

  private ExitCallIdentifyingInfo exitCallIdentifyingInfo;

  private RegisteredBackendInfo registeredBackendInfo;

  /**
   * Wall-clock start time in ms, set by the first start call and 0 before it.
   */
  private long startTimestampInMs; // ms

  private AExitComponent exitComponent;

  /**
   * Set by TransactionImpl from the correlator's outgoing header; it is also this call's key in
   * the transaction's exit-call map, so stop removes the right entry.
   */
  private String correlationHeader;

  private TransactionImpl transactionImpl;

  private final TransactionMonitoringContext txContext;

  // bit 1: started, bit 2: stopped
  private byte state;

  public RegisteredExitCall(ExitCallIdentifyingInfo exitCallIdentifyingInfo,
                            RegisteredBackendInfo registeredBackendInfo,
                            TransactionImpl transactionImpl,
                            TransactionMonitoringContext txContext) {
    this.state = 0;
    this.txContext = txContext;
    this.exitCallIdentifyingInfo = exitCallIdentifyingInfo;
    this.registeredBackendInfo = registeredBackendInfo;
    this.transactionImpl = transactionImpl;
    setupExitComponent(registeredBackendInfo);
  }

  @Override
  public String getExitType() {
    return registeredBackendInfo.getExitType();
  }

  @Override
  public String getExitSubtype() {
    return registeredBackendInfo.getExitSubType();
  }

  /**
   * String form of the exit component, unlike getExitId, which returns its numeric backend id.
   */
  @Override
  public String getBackendId() {
    return exitComponent.getExitComponentAsStr();
  }

  @Override
  public AExitComponent getExitComponent() {
    return this.exitComponent;
  }

  @Override
  public long getExitId() {
    return exitComponent.getBackendId();
  }

  @Override
  public long getStartTimeInMs() {
    return startTimestampInMs;
  }

  public void setCorrelationHeader(String correlationHeader) {
    this.correlationHeader = correlationHeader;
  }

  @Override
  public void start() {
    // Repeated calls keep the first start time.
    if ((this.state & AppDynamicsConstants.STARTED) == AppDynamicsConstants.STARTED) {
      // exit call already started
      return;
    }
    this.startTimestampInMs = System.currentTimeMillis();
    this.state |= AppDynamicsConstants.STARTED;
  }

  @Override
  public void stop() {
    // Needs the STARTED bit and no STOPPED bit, so a stop before start does nothing and leaves the
    // call stoppable later.
    if (((this.state & AppDynamicsConstants.STARTED) != AppDynamicsConstants.STARTED) || ((this.state & AppDynamicsConstants.STOPPED) == AppDynamicsConstants.STOPPED)) {
      // exit call either not started or already been stopped
      return;
    }

    long endTimeInMs = System.currentTimeMillis();

    CurrentTransactionContext ctc = transactionImpl.getCurrentTransactionContext();

    // With no current context no event is sent, but the call is still marked stopped below, so a
    // later stop does nothing.
    if (null != ctc) {
      // Carries both raw timestamps rather than a duration, together with the numeric backend id
      // from the exit component.
      ExitCallEvent exitCallEvent = new ExitCallEvent(ctc.getAccountGUID(), Event.Type.EXIT_CALL.name(),
              ctc.getApplicationID(), ctc.getBtId(), ctc.getComponentID(),
              ctc.getCallerChainAsString(), ctc.getRequestGUID(), startTimestampInMs,
              endTimeInMs, "REGISTERED", getExitId(), AppDynamicsConstants.API_VERSION);
      txContext.getEventManager().offer(exitCallEvent);

      transactionImpl.removeExitCall(this.correlationHeader);
    }
    this.state |= AppDynamicsConstants.STOPPED;
  }

  @Override
  public String getCorrelationHeader() {
    return this.correlationHeader;
  }

  @Override
  public void reportError(Throwable throwable) {
    // Delegates with status code 0, which is what this class sends for errors that have no HTTP
    // status.
    reportHttpError(throwable, 0);
  }

  @Override
  public void reportError(String errorName, String errorMessage) {
    reportHttpError(errorName, errorMessage, 0);
  }

  @Override
  public void reportHttpError(Throwable throwable, int httpStatusCode) {
    CurrentTransactionContext ctc = transactionImpl.getCurrentTransactionContext();
    // Checked here as well as in the overload, so the error helper is not run when there is no
    // context.
    if (null ==  ctc) {
      txContext.getLogger().log(AWSLambdaLogger.LogLevel.DEBUG, "CTC is null. Ensure that the transaction is started");
      return;
    }
    String errorName = txContext.getErrorHelper().generateDisplayName(throwable);
    String errorMessage = txContext.getErrorHelper().generateDetail(throwable);
    reportHttpError(errorName, errorMessage, httpStatusCode);
  }

  @Override
  public void reportHttpError(String errorName, String errorMessage, int httpStatusCode) {
    CurrentTransactionContext ctc = transactionImpl.getCurrentTransactionContext();
    if (null ==  ctc) {
      txContext.getLogger().log(AWSLambdaLogger.LogLevel.DEBUG, "CTC is null. Ensure that the transaction is started");
      return;
    }
    // Unlike TransactionImpl.reportError, this fills in the exit component's backend id, tying the
    // error to the backend.
    ErrorEvent errorEvent = new ErrorEvent(Event.Type.ERROR.name(),
            ctc.getAccountGUID(), ctc.getApplicationID(), ctc.getComponentID(),
            ctc.getBtId(), getExitComponent().getBackendId(),
            ctc.getCallerChainAsString(), errorName, errorMessage,
            AppDynamicsConstants.API_VERSION, httpStatusCode);
    txContext.getEventManager().offer(errorEvent);
  }

  /**
   * Runs from the constructor, so exitComponent is set before any getter or event uses it.
   * Component and foreign-app resolutions pair the resolved entity id with the backend id,
   * federated apps use the federated account GUID and app id, and unresolved keeps only the
   * backend id.
   */
  private void setupExitComponent(RegisteredBackendInfo registeredBackendInfo) {
    switch (registeredBackendInfo.getResolvedToEntityType()) {
      case COMPONENT:
        this.exitComponent = new ExitComponent(Long.valueOf(registeredBackendInfo.getResolvedToEntityId()),
                Long.valueOf(registeredBackendInfo.getBackendId()));
        break;
      case FOREIGN_APP:
        this.exitComponent = new ExitForeignAppComponent(registeredBackendInfo.getResolvedToEntityId(),
          registeredBackendInfo.getBackendId());
        break;
      case FEDERATED_APP:
        this.exitComponent = new ExitFederatedAppComponent(registeredBackendInfo.getFederatedAccountGuid(),
                registeredBackendInfo.getFederatedAppId(), registeredBackendInfo.getBackendId());
        break;
      case UNRESOLVED:
        this.exitComponent = new UnresolvedExitComponent(registeredBackendInfo.getBackendId());
        break;
      default:
        // should never be here
        throw new IllegalArgumentException("Unknown backend resolution type");
    }
  }

}
