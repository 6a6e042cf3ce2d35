/*
 * Chooses which transaction to create for an invocation. A non-empty correlation header makes a
 * TransactionImpl that continues it. Otherwise the default business-transaction name is looked up
 * in the shared cache: a registered name gives a TransactionImpl, and an unregistered one queues a
 * registration event and returns a BTRegistrationTransaction whose stop flushes that event. The
 * stream-based entry reads the header from the event's headers object or from the client context,
 * then takes the header path.
 */
package com.appdynamics.serverless.tracers.aws.impl;

import com.amazonaws.services.lambda.runtime.ClientContext;
import com.amazonaws.services.lambda.runtime.Context;
import com.appdynamics.serverless.tracers.aws.api.AppDynamicsConstants;
import com.appdynamics.serverless.tracers.aws.api.Tracer;
import com.appdynamics.serverless.tracers.aws.api.Transaction;
import com.appdynamics.serverless.tracers.aws.events.BTRegistrationEvent;
import com.appdynamics.serverless.tracers.aws.events.Event;
import com.appdynamics.serverless.tracers.aws.logging.AWSLambdaLogger;
import com.appdynamics.serverless.tracers.aws.transactions.BTIdentifyingInfo;
import com.appdynamics.serverless.tracers.aws.transactions.RegisteredBT;
import com.appdynamics.serverless.tracers.aws.transactions.TransactionMonitoringContext;
import com.appdynamics.serverless.tracers.aws.utils.StringOperations;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class TracerImpl implements Tracer {


  private TransactionMonitoringContext txContext;

  /**
   * Creates a new tracer instance.
   */
  public TracerImpl(TransactionMonitoringContext txContext) {
    this.txContext = txContext;
  }

  @Override
  public Transaction createTransaction(String correlationHeader) {
    // Null and empty headers both fall through to the default name.
    if (StringOperations.isNotEmpty(correlationHeader)) {
      txContext.getLogger().log(AWSLambdaLogger.LogLevel.DEBUG, "Creating transaction for header [%s]", correlationHeader);
      return new TransactionImpl(correlationHeader, txContext);
    }
    txContext.getLogger().log(AWSLambdaLogger.LogLevel.DEBUG, "Correlation header is empty. Will create a named transaction with default bt name = %s",
            txContext.getDefaultBtName());
    return createNamedTransaction(txContext.getDefaultBtName());
  }

  @Override
  public Transaction createNamedTransaction(String btName) {

    try {
      // This method only looks up and registers POJO-typed entries.
      RegisteredBT bt = txContext.getBtInfoToRegisteredInfoCache()
              .get(new BTIdentifyingInfo(btName, "POJO"));
      if (null != bt) {
        // Stores the id and name on the shared context handed to the new TransactionImpl; the null
        // header makes it a new transaction rather than a continuing one.
        txContext.setBtId(bt.getId());
        txContext.setBtName(bt.getName());
        return new TransactionImpl(null, txContext);
      }
      // bt registration
      BTRegistrationEvent btRegistrationEvent =
              new BTRegistrationEvent(
                      Event.Type.REGISTRATION_BT.name(),
                      btName,
                      "POJO",
                      AppDynamicsConstants.API_VERSION);
      txContext.getLogger().log(AWSLambdaLogger.LogLevel.DEBUG, "Sending registration request => %s", btRegistrationEvent);
      txContext.getEventManager().offer(btRegistrationEvent);
    } catch(Exception e) {
      txContext.getLogger().log(AWSLambdaLogger.LogLevel.ERROR, "Error creating transaction [%s]", e.getMessage());
    }

    // Reached on a cache miss and also when the lookup or queueing throws, so callers always get a
    // transaction back.
    return new BTRegistrationTransaction(txContext);
  }

  @Override
  public Transaction createTransaction(InputStream inputStream, Context context) {
    String correlationHeader = null;
    try {
      // An HTTP event from API Gateway or a load balancer carries the header in its "headers"
      // object. The stream is reset so that the handler reads the event from its start.
      inputStream.mark(Integer.MAX_VALUE);
      // A parse failure, such as a body that is not JSON or not an object, is only logged at debug
      // level, and the reset in finally rewinds the stream either way.
      try {
        JsonObject headers = JsonParser.parseReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("headers");
        // getAsJsonObject returns null when the event has no headers key, hence the null check.
        if (null != headers && headers.has(APPDYNAMICS_TRANSACTION_CORRELATION_HEADER_KEY)) {
          correlationHeader = headers.get(APPDYNAMICS_TRANSACTION_CORRELATION_HEADER_KEY).getAsString();
        }
      } catch (RuntimeException e) {
        txContext.getLogger().log(AWSLambdaLogger.LogLevel.DEBUG, "%s => %s", "Event has no correlation header", e.getMessage());
      } finally {
        inputStream.reset();
      }
      // A direct invoke from another function carries it in the client context.
      ClientContext clientContext = context.getClientContext();
      // Consulted only when the HTTP headers gave no value.
      if (null == correlationHeader && null != clientContext && null != clientContext.getCustom()) {
        correlationHeader = clientContext.getCustom().get(APPDYNAMICS_TRANSACTION_CORRELATION_HEADER_KEY);
      }
    } catch (Exception e) {
      txContext.getLogger().log(AWSLambdaLogger.LogLevel.ERROR, "%s => %s", "ERROR reading correlation header", e.getMessage());
    }
    // A null header here leads to a named transaction with the default name.
    return createTransaction(correlationHeader);
  }
}
