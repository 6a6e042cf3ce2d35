package com.appdynamics.serverless.tracers.aws.errors;

import com.appdynamics.serverless.tracers.aws.logging.AWSLambdaLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Walks a throwable's causes and stack frames.
 */
public class ExceptionOperations {

    private final AWSLambdaLogger logger;

    public ExceptionOperations(AWSLambdaLogger logger) {
        this.logger = logger;
    }

    /**
     * The throwable and then each of its causes, stopping before a cause already seen.
     */
    public List<Throwable> getThrowableChain(Throwable throwable) {
        List<Throwable> chain = new ArrayList<>();
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (chain.contains(t)) {
                logger.log(AWSLambdaLogger.LogLevel.DEBUG, "%s => %s", "Cause chain loops back to", t);
                break;
            }
            chain.add(t);
        }
        return chain;
    }

    /**
     * At most lineLimit frames of the throwable's stack trace, from the top.
     */
    public List<StackTraceElement> getStackFrames(Throwable throwable, int lineLimit) {
        List<StackTraceElement> frames = Arrays.asList(throwable.getStackTrace());
        return frames.subList(0, Math.max(0, Math.min(lineLimit, frames.size())));
    }
}
