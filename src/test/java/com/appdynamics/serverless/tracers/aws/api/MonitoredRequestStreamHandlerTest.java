/*
 * Drives MonitoredRequestStreamHandler end to end through an echo handler, with FakeServices
 * installed. Each test pushes an event through handleRequest and checks both the bytes the handler
 * wrote and what was registered or sent. The cases cover config read from the environment and a
 * failure that is reported as an ERROR and rethrown. They also cover a caller's correlation header
 * found in the event's headers or in the client context's custom map, and a getConfigBuilder
 * override that replaces the default config.
 */
package com.appdynamics.serverless.tracers.aws.api;

import com.amazonaws.services.lambda.runtime.Client;
import com.amazonaws.services.lambda.runtime.ClientContext;
import com.amazonaws.services.lambda.runtime.Context;
import com.appdynamics.serverless.tracers.aws.transactions.RegisteredBT;
import com.google.gson.JsonObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The tracer's Config comes from the environment that the build sets for the tests.
 */
class MonitoredRequestStreamHandlerTest {

    /**
     * Copies input to output byte by byte, so comparing the output with the event shows the event
     * reached handleMonitoredRequest whole, even when the wrapper read a header out of it.
     */
    static class EchoHandler extends MonitoredRequestStreamHandler {
        RuntimeException failure;

        @Override
        public void handleMonitoredRequest(InputStream inputStream, OutputStream outputStream, Context context) throws IOException {
            int b;
            while ((b = inputStream.read()) != -1) {
                outputStream.write(b);
            }
            // Thrown only after the copy, so the failure occurs inside the monitored call and
            // after its output is written.
            if (failure != null) {
                throw failure;
            }
        }
    }

    FakeServices services;
    EchoHandler handler = new EchoHandler();
    ByteArrayOutputStream output = new ByteArrayOutputStream();

    @BeforeEach
    void setUp() {
        // BT 11 is named fn_1, the name the caller transactions below are created with.
        services = FakeServices.install(FakeServices.response(1,
                Collections.singletonList(new RegisteredBT(11, "fn_1", "POJO")),
                FakeServices.backend(21, "HTTP", "inventory")));
    }

    // A stream without mark support, as a runtime may hand in.
    static InputStream event(String json) {
        // SequenceInputStream reports markSupported as false, so the wrapper cannot use mark and
        // reset on it; the empty second part adds no bytes.
        return new SequenceInputStream(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)),
                new ByteArrayInputStream(new byte[0]));
    }

    @Test
    void invocationIsTracedWithConfigFromEnvironment() throws IOException {
        handler.handleRequest(event("{\"order\":1}"), output, new TestContext());

        assertEquals("{\"order\":1}", output.toString("UTF-8"));
        assertEquals(11, services.events("BT").get(0).get("bt_id").getAsLong());
        JsonObject agentConfig = services.agentConfigs.get(0);
        assertEquals("acct", agentConfig.get("account_name").getAsString());
        assertEquals("app", agentConfig.get("application_name").getAsString());
        assertEquals(8090, agentConfig.get("controller_port").getAsInt());
        // The context's function name is fn, so tier name fn_1 cannot come from TestContext.
        assertEquals("fn_1", agentConfig.get("tier_name").getAsString());
    }

    @Test
    void failureIsReportedAndRethrown() {
        handler.failure = new IllegalStateException("out of stock");

        // assertSame requires the handler's own exception object to come back out, not a wrapper
        // around it.
        assertSame(handler.failure, assertThrows(IllegalStateException.class,
                () -> handler.handleRequest(event("{}"), output, new TestContext())));
        assertEquals("java.lang.IllegalStateException", services.events("ERROR").get(0).get("error_name").getAsString());
        // After the failed invocation the handler's transaction is expected to report no
        // identifier.
        assertNull(handler.getTransaction().identifier());
    }

    /**
     * Starts the caller and returns the correlation header of an exit call to the registered
     * inventory backend; the caller is not stopped here.
     */
    String callerHeader(Transaction caller) {
        caller.start();
        return caller.createExitCall("HTTP", Collections.singletonMap("host", "inventory")).getCorrelationHeader();
    }

    @Test
    void headerInEventContinuesCallersTransaction() throws IOException {
        // getTracer is given only the context here, so this registration uses the environment
        // config, as the handler's does.
        Transaction caller = AppDynamics.getTracer(new TestContext()).createNamedTransaction("fn_1");
        // The header sits at headers.singularityheader of the event JSON, and the whole event
        // string is also expected back unchanged from the echo.
        String event = "{\"headers\":{\"singularityheader\":\"" + callerHeader(caller) + "\"},\"body\":\"x\"}";

        handler.handleRequest(event(event), output, new TestContext());

        assertEquals(event, output.toString("UTF-8"));
        // Equal guids show that the handler's BT event continued the caller's transaction instead
        // of starting a new one.
        assertEquals(caller.identifier(), services.events("BT").get(0).get("transaction_guid").getAsString());
    }

    @Test
    void headerInClientContextContinuesCallersTransaction() throws IOException {
        Transaction caller = AppDynamics.getTracer(new TestContext()).createNamedTransaction("fn_1");
        TestContext context = new TestContext();
        // Here the header travels only in the client context's custom map, and the event is a JSON
        // array with no headers object to search.
        Map<String, String> custom = Collections.singletonMap("singularityheader", callerHeader(caller));
        context.clientContext = new ClientContext() {
            public Client getClient() {
                return null;
            }

            public Map<String, String> getCustom() {
                return custom;
            }

            public Map<String, String> getEnvironment() {
                return null;
            }
        };

        handler.handleRequest(event("[1, 2]"), output, context);

        assertEquals("[1, 2]", output.toString("UTF-8"));
        assertEquals(caller.identifier(), services.events("BT").get(0).get("transaction_guid").getAsString());
    }

    @Test
    void configBuilderOverrideIsTheConfigThatRegisters() throws IOException {
        // The handler is expected to register with this builder's values rather than the
        // environment's.
        EchoHandler custom = new EchoHandler() {
            @Override
            public AppDynamics.Config.Builder getConfigBuilder(Context context) {
                // lambdaContext receives the context that the handler itself was given.
                return new AppDynamics.Config.Builder().lambdaContext(context).accountName("other-acct")
                        .applicationName("other-app").serverlessApiKey("key").tierName("custom-tier");
            }
        };

        custom.handleRequest(event("{}"), output, new TestContext());

        assertEquals("custom-tier", services.agentConfigs.get(0).get("tier_name").getAsString());
        assertEquals("other-acct", services.agentConfigs.get(0).get("account_name").getAsString());
    }
}
