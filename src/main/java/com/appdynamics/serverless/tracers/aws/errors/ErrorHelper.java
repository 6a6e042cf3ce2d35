package com.appdynamics.serverless.tracers.aws.errors;

import com.appdynamics.serverless.tracers.aws.logging.AWSLambdaLogger;

/**
 * Turns a throwable into the name and detail of an ERROR event.
 */
public class ErrorHelper {

    private final AWSLambdaLogger logger;
    private final ExceptionOperations exceptionOperations;
    private final int stackTraceLineLimit;
    private final int totalStackTraceCharCountLimit;

    public ErrorHelper(AWSLambdaLogger logger, ExceptionOperations exceptionOperations, int stackTraceLineLimit,
                       int totalStackTraceCharCountLimit) {
        this.logger = logger;
        this.exceptionOperations = exceptionOperations;
        this.stackTraceLineLimit = stackTraceLineLimit;
        this.totalStackTraceCharCountLimit = totalStackTraceCharCountLimit;
    }

    public String generateDisplayName(Throwable throwable) {
        return throwable.getClass().getName();
    }

    /**
     * The throwable's message and stack trace, then each cause's after "Caused by: ", with at most
     * stackTraceLineLimit frames each and at most totalStackTraceCharCountLimit characters in all.
     */
    public String generateDetail(Throwable throwable) {
        StringBuilder detail = new StringBuilder();
        for (Throwable t : exceptionOperations.getThrowableChain(throwable)) {
            if (t != throwable) {
                detail.append("Caused by: ");
            }
            detail.append(t).append('\n');
            for (StackTraceElement frame : exceptionOperations.getStackFrames(t, stackTraceLineLimit)) {
                detail.append("\tat ").append(frame).append('\n');
            }
        }
        if (detail.length() > totalStackTraceCharCountLimit) {
            logger.log(AWSLambdaLogger.LogLevel.DEBUG, "%s => %s", "Cutting error detail to characters", totalStackTraceCharCountLimit);
            detail.setLength(totalStackTraceCharCountLimit);
        }
        return detail.toString();
    }
}
