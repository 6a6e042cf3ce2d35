/*
 * Tests exit calls against the registration data that FakeServices serves. setUp starts a
 * transaction named after the registered BT, and each test then inspects the JSON events the
 * tracer sent. One test expects a timed EXIT_CALL event only for the backend the response lists.
 * For an unknown backend it expects a REGISTRATION_BACKEND event and a no-op call. The other test
 * expects errors to be reported only while the transaction is live.
 */
package com.appdynamics.serverless.tracers.aws.api;

import com.appdynamics.serverless.tracers.aws.impl.NoOpExitCall;
import com.appdynamics.serverless.tracers.aws.transactions.RegisteredBT;
import com.google.gson.JsonObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ExitCallTest {

    /**
     * Matches the identifying property of backend 21 in the response installed below, so exit
     * calls created with these properties are expected to resolve to that backend.
     */
    static final Map<String, String> INVENTORY = Collections.singletonMap("host", "inventory");

    FakeServices services;
    Tracer tracer;
    Transaction transaction;

    @BeforeEach
    void setUp() {
        // install clears AppDynamics.instance and swaps the service providers, so each test
        // registers afresh and gets tier id 1, BT 11 and backend 21.
        services = FakeServices.install(FakeServices.response(1,
                Collections.singletonList(new RegisteredBT(11, "checkout", "POJO")),
                FakeServices.backend(21, "HTTP", "inventory")));
        tracer = AppDynamics.getTracer(FakeServices.config("tier-a"));
        transaction = tracer.createNamedTransaction("checkout");
        transaction.start();
    }

    @Test
    void exitCallIsTimedAndBackendsGetRegistered() {
        ExitCall exitCall = transaction.createExitCall("HTTP", INVENTORY);
        assertNotNull(exitCall.getCorrelationHeader());
        exitCall.start();
        exitCall.stop();
        // The second stop is expected to add nothing, because only one EXIT_CALL event is counted
        // below.
        exitCall.stop();
        // No backend has host billing, so this call is expected to be a no-op and to send a
        // REGISTRATION_BACKEND event whose properties are written as name/value pairs.
        ExitCall unregistered = transaction.createExitCall("HTTP", Collections.singletonMap("host", "billing"));
        transaction.stop();

        List<JsonObject> exitCalls = services.events("EXIT_CALL");
        assertEquals(1, exitCalls.size());
        assertEquals(21, exitCalls.get(0).get("backend_id").getAsLong());
        assertTrue(exitCalls.get(0).get("start_time").getAsLong() <= exitCalls.get(0).get("end_time").getAsLong());

        assertTrue(unregistered instanceof NoOpExitCall);
        JsonObject registration = services.events("REGISTRATION_BACKEND").get(0);
        assertEquals("HTTP", registration.get("exit_point_type").getAsString());
        assertEquals("[{\"name\":\"host\",\"value\":\"billing\"}]", registration.get("identifying_properties").toString());

        // After the transaction stops, even the registered backend is expected to give a no-op
        // call.
        assertTrue(transaction.createExitCall("HTTP", INVENTORY) instanceof NoOpExitCall);
    }

    @Test
    void errorsAreReportedWhileTransactionIsLive() {
        ExitCall exitCall = transaction.createExitCall("HTTP", INVENTORY);
        exitCall.reportHttpError(new IOException("unavailable"), 503);
        transaction.reportError(new IllegalStateException("bad order"));
        transaction.stop();
        // These reports come after stop and are expected to send nothing, so only the two reports
        // made while live appear as ERROR events.
        exitCall.reportHttpError(new IOException("unavailable"), 503);
        transaction.reportError(new IllegalStateException("bad order"));
        Transaction next = tracer.createNamedTransaction("checkout");
        next.start();
        next.stop();

        List<JsonObject> errors = services.events("ERROR");
        assertEquals(2, errors.size());
        assertEquals(21, errors.get(0).get("backend_id").getAsLong());
        assertEquals(503, errors.get(0).get("http_status_code").getAsInt());
        // A transaction-level error is expected to carry backend id 0 and, as its message, the
        // full stack trace text rather than just the exception message.
        assertEquals(0, errors.get(1).get("backend_id").getAsLong());
        assertEquals("java.lang.IllegalStateException", errors.get(1).get("error_name").getAsString());
        assertTrue(errors.get(1).get("error_message").getAsString().startsWith("java.lang.IllegalStateException: bad order\n\tat "));
    }
}
