/*
 * Runs AWSCloudWatchLogger against a local HTTP server that records each call as its X-Amz-Target
 * header plus its body. System properties point the logger's client at that server, with a fixed
 * region and test credentials. One test expects the group and stream to be created and one INFO
 * message to be sent formatted while debug is dropped. It also expects a second logger on the same
 * names to get past the already-exists replies. The other test expects any other failure to be
 * thrown.
 */
package com.appdynamics.serverless.tracers.aws.logging;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AWSCloudWatchLoggerTest {

    HttpServer server;
    /**
     * Synchronized because the server's dispatcher thread adds calls while the test thread reads
     * them.
     */
    final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    // Plays CloudWatch Logs on this machine: a create of a group or stream already made fails.
    @BeforeEach
    void startCloudWatchLogs() throws IOException {
        // Holds each create call's full text, target plus body, so a byte-identical repeat is
        // treated as already existing.
        Set<String> created = new HashSet<>();
        // Port 0 lets the system pick a free port, which is read back for the endpoint property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                int b;
                while ((b = in.read()) != -1) {
                    body.write(b);
                }
            }
            String call = exchange.getRequestHeaders().getFirst("X-Amz-Target") + " " + body.toString("UTF-8");
            calls.add(call);
            // The first CreateLogGroup is new and gets 200 with {}, while the second logger's
            // identical one is already in the set and gets 400 with
            // ResourceAlreadyExistsException.
            boolean exists = call.contains(".Create") && !created.add(call);
            byte[] reply = (exists ? "{\"__type\":\"ResourceAlreadyExistsException\",\"message\":\"exists\"}" : "{}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exists ? 400 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.setProperty("aws.region", "us-east-1");
        System.setProperty("aws.accessKeyId", "test");
        System.setProperty("aws.secretAccessKey", "test");
        System.setProperty("aws.endpointUrlCloudWatchLogs", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterEach
    void stopCloudWatchLogs() {
        server.stop(0);
    }

    @Test
    void messagesThatPassTheLevelGoToGroupAndStream() {
        AWSCloudWatchLogger logger = new AWSCloudWatchLogger("AppDynamicsLambdaJavaTracer", "fn/1");
        logger.log(AWSLambdaLogger.LogLevel.INFO, "%s => %s", "Order", 7);
        logger.debug("hidden");
        // A second logger on the same group and stream is expected to repeat both creates and
        // succeed, giving five calls: two creates, one put, two creates.
        new AWSCloudWatchLogger("AppDynamicsLambdaJavaTracer", "fn/1");

        assertEquals(5, calls.size(), calls.toString());
        assertTrue(calls.get(0).startsWith("Logs_20140328.CreateLogGroup "), calls.get(0));
        assertTrue(calls.get(1).contains("\"logStreamName\":\"fn/1\""), calls.get(1));
        assertTrue(calls.get(2).startsWith("Logs_20140328.PutLogEvents "), calls.get(2));
        // Expected as a level prefix, the format applied to its arguments and a trailing newline,
        // escaped inside the JSON body.
        assertTrue(calls.get(2).contains("\"message\":\"[INFO]: Order => 7\\n\""), calls.get(2));
    }

    @Test
    void otherFailureIsThrown() {
        // With the server stopped, the connection fails, which is not an already-exists reply, so
        // construction is expected to throw.
        server.stop(0);

        assertThrows(Exception.class, () -> new AWSCloudWatchLogger("AppDynamicsLambdaJavaTracer", "fn/1"));
    }
}
