package com.appdynamics.serverless.tracers.aws.api;

import com.amazonaws.services.lambda.runtime.Context;

import java.io.InputStream;

public interface Tracer {

    /**
     * Header key carrying correlation data between transactions; it is a constant on the
     * interface, so implementations share it.
     */
    String APPDYNAMICS_TRANSACTION_CORRELATION_HEADER_KEY = "singularityheader";

    /**
     * Create an AWS lambda transaction.
     */
    Transaction createTransaction(String correlationHeader);

    /**
     * Create a transaction with a known name.
     */
    Transaction createNamedTransaction(String btName);

    /**
     * Create a transaction from the correlation header found in the event or the Lambda context.
     */
    Transaction createTransaction(InputStream inputStream, Context context);

}
