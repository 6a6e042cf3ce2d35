package com.appdynamics.serverless.tracers.aws.api;

import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.RequestStreamHandler;
import com.appdynamics.serverless.tracers.aws.impl.NoOpTransaction;
import com.appdynamics.serverless.tracers.aws.utils.InputStreamConverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class MonitoredRequestStreamHandler implements RequestStreamHandler {
    /**
     * Replaced on every invocation and shared by the handler instance, so getTransaction reflects
     * the most recent request only.
     */
    private Transaction transaction;

    public final void handleRequest(final InputStream inputStream, final OutputStream outputStream, final Context context) throws IOException {
        final Tracer tracer;
        final AppDynamics.Config.Builder configBuilder = getConfigBuilder(context);
        if (configBuilder != null) {
            tracer = AppDynamics.getTracer(configBuilder.build());
        } else {
            tracer = AppDynamics.getTracer(context);
        }

        // The handler and getCorrelationHeader share this stream, so a header lookup that reads
        // from it must reset it before the request is handled.
        final InputStream transactionStream = InputStreamConverter.convertToMarkSupportedInputStream(inputStream);
        final String correlationHeader = getCorrelationHeader(transactionStream, context);

        // A header supplied by the subclass takes priority; only without it does the tracer
        // inspect the stream and context itself.
        if (correlationHeader != null) {
            transaction = tracer.createTransaction(correlationHeader);
        } else {
            transaction = tracer.createTransaction(transactionStream, context);
        }

        // A tracer may return no transaction. A no-op one keeps start, reportError and stop free
        // of null checks and leaves getTransaction non-null afterwards.
        if(transaction == null) {
            transaction = new NoOpTransaction();
        }

        try {
            transaction.start();
            handleMonitoredRequest(transactionStream, outputStream, context);
        }
        catch(Throwable monitoredException) {
            transaction.reportError(monitoredException);
            // Rethrows the same Throwable after reporting it, so the Lambda runtime still sees the
            // failure. Java's precise rethrow lets this compile with only IOException declared.
            throw monitoredException;
        }
        finally {
            // Runs on success and on failure, so every started transaction is stopped exactly once
            // per invocation.
            transaction.stop();
        }
    }

    /**
     * Override this method to provide a custom AppDynamics Config builder that can provide
     * an AppDynamics Config object as part of the tracer initialization process.
     * If this method returns null, the tracer is created from the Lambda context instead.
     *
     * @param context the Lambda context
     * @return null by default
     */
    public AppDynamics.Config.Builder getConfigBuilder(final Context context) {
        return null;
    }

    /**
     * Returns correlation header that will chain the current Lambda instrumentation
     * correlation to the correlation header of an external system. By default, null is returned
     * indicating that no chaining is required.
     *
     * The input stream passed in supports mark and reset, so its contents can be read
     * and then rewound before the request is handled.
     *
     * @param inputStream the mark-supporting request stream
     * @param context the Lambda context
     * @return the correlation header, or null
     */
    public String getCorrelationHeader(final InputStream inputStream, final Context context) {
        return null;
    }

    public abstract void handleMonitoredRequest(final InputStream inputStream, final OutputStream outputStream, final Context context) throws IOException;

    public final Transaction getTransaction() {
        return transaction;
    }
}
