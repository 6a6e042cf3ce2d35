package com.appdynamics.serverless.tracers.aws.logging;

/**
 * The agent's logger. A message passes when the current level's ordinal is at least the message's.
 */
public interface AWSLambdaLogger {

    enum LogLevel {
        ERROR,
        INFO,
        DEBUG
    }

    void log(LogLevel logLevel, String logMessage, Object... objects);

    void setCurrentLogLevel(LogLevel logLevel);

    LogLevel getCurrentLogLevel();

    boolean isDebugEnabled();

    void debug(String message);
}
