package com.appdynamics.serverless.tracers.aws.logging;

import software.amazon.awssdk.services.cloudwatchlogs.CloudWatchLogsClient;
import software.amazon.awssdk.services.cloudwatchlogs.model.InputLogEvent;
import software.amazon.awssdk.services.cloudwatchlogs.model.ResourceAlreadyExistsException;

/**
 * Logger for use when the Lambda context gives no logger, writing to a CloudWatch Logs group and
 * stream with the same level filter and message form as SysOutLogger. The SDK client takes region,
 * credentials and endpoint from the environment.
 */
public class AWSCloudWatchLogger implements AWSLambdaLogger {

    private final CloudWatchLogsClient client;
    private final String logGroupName;
    private final String logStreamName;
    private LogLevel currentLogLevel;

    /**
     * Creates the group and the stream; one that already exists is used as it is, any other failure
     * is thrown to the caller.
     */
    public AWSCloudWatchLogger(final String logGroupName, final String logStreamName) {
        this.client = CloudWatchLogsClient.create();
        this.logGroupName = logGroupName;
        this.logStreamName = logStreamName;
        this.currentLogLevel = LogLevel.INFO;

        try {
            client.createLogGroup(request -> request.logGroupName(logGroupName));
        } catch (ResourceAlreadyExistsException e) {
            // group already exists
        }
        try {
            client.createLogStream(request -> request.logGroupName(logGroupName).logStreamName(logStreamName));
        } catch (ResourceAlreadyExistsException e) {
            // stream already exists
        }
    }

    @Override
    public void log(final LogLevel logLevel, String logMessage, final Object... objects) {
        // ERROR is always logged, other levels only up to the current level
        if (logLevel.ordinal() == LogLevel.ERROR.ordinal() ||
                currentLogLevel.ordinal() >= logLevel.ordinal()) {
            final InputLogEvent event = InputLogEvent.builder()
                    .timestamp(System.currentTimeMillis())
                    .message(String.format("[" + logLevel.name() + "]: " + logMessage + "%n", objects))
                    .build();
            try {
                client.putLogEvents(request -> request.logGroupName(logGroupName).logStreamName(logStreamName).logEvents(event));
            } catch (Exception ex) {
                // Logging failures never reach the caller; they only go to stderr.
                ex.printStackTrace();
            }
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
        return currentLogLevel.ordinal() == LogLevel.DEBUG.ordinal();
    }

    @Override
    public void debug(String message) {
        log(LogLevel.DEBUG, message);
    }
}
