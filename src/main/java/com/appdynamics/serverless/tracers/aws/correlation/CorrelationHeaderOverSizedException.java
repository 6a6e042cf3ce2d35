package com.appdynamics.serverless.tracers.aws.correlation;

/**
 * Thrown when a pair would make the correlation header longer than its maximum length.
 */
public class CorrelationHeaderOverSizedException extends Exception {

    public CorrelationHeaderOverSizedException(String message) {
        super(message);
    }
}
