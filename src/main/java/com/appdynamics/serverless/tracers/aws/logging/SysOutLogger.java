/*
 * Writes agent log messages to standard output through the AWSLambdaLogger interface, using one
 * mutable level field that setCurrentLogLevel can change between calls. Each accepted message gets
 * its level name in brackets as a prefix and is expanded by String.format with the caller's
 * arguments.
 */
package com.appdynamics.serverless.tracers.aws.logging;

public class SysOutLogger implements AWSLambdaLogger {

    private LogLevel currentLogLevel;

    public SysOutLogger(final LogLevel currentLogLevel) {
        this.currentLogLevel = currentLogLevel;
    }

    /**
     * A message prints when its level is ERROR or when its ordinal is at most the current level's
     * ordinal, so the order of LogLevel's constants decides what gets through.
     */
    @Override
    public void log(final LogLevel logLevel, String logMessage, final Object... objects) {
        // ERROR is always logged, other levels only up to the current level
        if (logLevel.ordinal() == LogLevel.ERROR.ordinal() ||
                currentLogLevel.ordinal() >= logLevel.ordinal()) {
            // The whole message, logMessage included, is the format pattern, so any specifiers in
            // it are filled from objects; the trailing %n plus println's own separator end each
            // entry with two line breaks.
            System.out.println(String.format("[" + logLevel.name() + "]: " + logMessage + "%n", objects));
        }
    }

    @Override
    public void setCurrentLogLevel(final LogLevel logLevel) {
        this.currentLogLevel = logLevel;
    }

    @Override
    public LogLevel getCurrentLogLevel() {
        return currentLogLevel;
    }

    @Override
    public boolean isDebugEnabled() {
        // True only when the current level is exactly DEBUG, even if another level's ordinal would
        // also let DEBUG messages pass in log.
        return currentLogLevel.ordinal() == LogLevel.DEBUG.ordinal();
    }
   
    @Override
    public void debug(String message) {
        log(LogLevel.DEBUG, message);
    }
}
