package com.appdynamics.serverless.tracers.aws.api;

public interface Tracer {

    /**
     * Header key carrying correlation data between transactions; it is a constant on the
     * interface, so implementations share it.
     */
    String APPDYNAMICS_TRANSACTION_CORRELATION_HEADER_KEY = "singularityheader";

    /**
     * Create an AWS lambda transaction.
     */
    Transaction createTransaction(String appName);

    /**
     * Create a transaction with a known name.
     */
    Transaction createNamedTransaction(String appName);

}
