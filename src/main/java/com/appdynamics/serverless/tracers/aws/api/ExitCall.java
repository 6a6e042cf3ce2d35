package com.appdynamics.serverless.tracers.aws.api;

/**
 * One outgoing call of a transaction; start and stop time it.
 */
public interface ExitCall {

    void start();

    void stop();

    /**
     * The header to pass to the called service so that it continues this transaction, or null.
     */
    String getCorrelationHeader();

    void reportError(Throwable throwable);

    void reportError(String errorName, String errorMessage);

    void reportHttpError(Throwable throwable, int httpStatusCode);

    void reportHttpError(String errorName, String errorMessage, int httpStatusCode);

}
