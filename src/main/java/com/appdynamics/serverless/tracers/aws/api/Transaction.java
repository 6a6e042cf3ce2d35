package com.appdynamics.serverless.tracers.aws.api;

import java.util.List;
import java.util.Map;

/**
 * One traced unit of work; start must precede exit calls and error reports, and stop ends tracing.
 */
public interface Transaction {

    /**
     * Entry point to start correlation, registration and tracing.
     */
    void start();

    /**
     * Clean-up and signal to agent and platform that correlation, registration and tracing can stop.
     */
    void stop();

    /**
     * Allows for custom support for outgoing calls.
     *
     * @param name       - name to use in the UI
     * @param properties - name/value pairs for the outgoing call
     * @return the created exit call
     */
    ExitCall createExitCall(String name, Map<String, String> properties);

    /**
     * Returns EUM metadata entries, one string per entry, for response headers.
     */
    List<String> getEumMetadata();

    /**
     * Returns the identifier of this transaction.
     */
    String identifier();

    void reportError(Throwable throwable);

    void reportError(String errorName, String errorMessage);

}
