package com.appdynamics.serverless.tracers.aws.logging;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * A LambdaLoggerWrapper is a wrapper to enable the Agent to use the LambdaLogger implementation of the 'amazon web service (AWS)'
 * Lambda functions, calling its log method through reflection.
 */
public class LambdaLoggerWrapper implements AWSLambdaLogger {
    // weak reference to the wrapped lambda logger
    private WeakReference<Object> lambdaLoggerObj;
    private Method method;
    private LogLevel currentLogLevel;

    /**
     * Looks up "log(String)" declared directly on the runtime class; a logger that only inherits
     * that method fails here with NoSuchMethodException, and the caller gets the exception instead
     * of a wrapper.
     */
    public LambdaLoggerWrapper(Object lambdaLoggerToBeWrapped) throws NoSuchMethodException {
        final Class<?> aClass = lambdaLoggerToBeWrapped.getClass();
        final Method logMethod = aClass.getDeclaredMethod("log", String.class);
        // Needed because the runtime logger class may not be public, so a plain reflective invoke
        // would throw IllegalAccessException.
        logMethod.setAccessible(true);

        method = logMethod;
        // Held weakly so this wrapper does not keep the runtime's logger alive; once it is
        // collected, log calls are silently dropped.
        lambdaLoggerObj = new WeakReference<>(lambdaLoggerToBeWrapped);

        // Starts at INFO, so DEBUG messages are dropped until the level is raised.
        currentLogLevel = LogLevel.INFO;
    }

    @Override
    public void log(final LogLevel logLevel, String logMessage, final Object... objects) {
        // ERROR is always logged, other levels only up to the current level
        if (logLevel.ordinal() == LogLevel.ERROR.ordinal() ||
                currentLogLevel.ordinal() >= logLevel.ordinal()) {
            final Object logger = lambdaLoggerObj.get();

            // The wrapped logger has been garbage collected; drop the message rather than fail.
            if (null == logger) {
                return;
            }

            // The message itself is the format string, so a literal '%' in it must be written as
            // "%%" or String.format throws.
            logMessage =  String.format("[" + logLevel.name() + "]: " + logMessage + "%n", objects);

            try {
                method.invoke(logger, logMessage);
            } catch (Exception ex) {
                // Logging failures never reach the caller; they only go to stderr.
                ex.printStackTrace();
            }
        }

    }

    @Override
    public void setCurrentLogLevel(final LogLevel newLogLevel) {
        currentLogLevel = newLogLevel;
    }

    @Override
    public LogLevel getCurrentLogLevel() {
        return currentLogLevel;
    }

    @Override
    public boolean isDebugEnabled() {
        // True only at DEBUG itself, not at any other level.
        return currentLogLevel.ordinal() == LogLevel.DEBUG.ordinal();
    }
    
    @Override
    public void debug(String message) {
        log(LogLevel.DEBUG, message);
    }
}
