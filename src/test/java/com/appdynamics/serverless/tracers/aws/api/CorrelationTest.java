package com.appdynamics.serverless.tracers.aws.api;

import com.appdynamics.serverless.tracers.aws.transactions.RegisteredBT;
import com.google.gson.JsonObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Function A (tier 1) calls function B (tier 2) of the same account and application.
 */
class CorrelationTest {

    static final String LONG_TYPE = String.join("", Collections.nCopies(5000, "X"));
    static final Map<String, String> BACKEND = Collections.singletonMap("host", "function-b");

    FakeServices services;
    Tracer tracerA;
    Tracer tracerB;
    Transaction transactionA;
    String headerA;

    @BeforeEach
    void setUp() {
        services = FakeServices.install(
                FakeServices.response(1, Collections.singletonList(new RegisteredBT(11, "checkout", "POJO")),
                        FakeServices.backend(21, "HTTP", "function-b"), FakeServices.backend(22, LONG_TYPE, "function-b")),
                FakeServices.response(2, Collections.singletonList(new RegisteredBT(31, "fn_1", "POJO")),
                        FakeServices.backend(41, "HTTP", "function-c")));
        tracerA = AppDynamics.getTracer(FakeServices.config("tier-a"));
        tracerB = AppDynamics.getTracer(FakeServices.config("tier-b"));
        transactionA = tracerA.createNamedTransaction("checkout");
        transactionA.start();
        headerA = transactionA.createExitCall("HTTP", BACKEND).getCorrelationHeader();
    }

    JsonObject runInB(String header) {
        Transaction transactionB = tracerB.createTransaction(header);
        transactionB.start();
        transactionB.stop();
        List<JsonObject> btEvents = services.events("BT");
        return btEvents.isEmpty() ? null : btEvents.get(btEvents.size() - 1);
    }

    @Test
    void functionBContinuesTransactionOfA() {
        JsonObject btEvent = runInB(headerA);

        assertEquals(11, btEvent.get("bt_id").getAsLong());
        assertEquals(2, btEvent.get("tier_id").getAsLong());
        assertEquals(transactionA.identifier(), btEvent.get("transaction_guid").getAsString());
        String callerChain = btEvent.get("caller_chain").getAsString();
        assertTrue(callerChain.contains("cidfrom=1*etypeorder=HTTP*esubtype=HTTP*cidto=UNRESOLVED_21"), callerChain);

        String root = headerA.substring(0, headerA.indexOf("*exitguid=1*"));
        String secondHeader = transactionA.createExitCall("HTTP", BACKEND).getCorrelationHeader();
        assertTrue(secondHeader.startsWith(root + "*exitguid=2*"), secondHeader);
    }

    @ParameterizedTest
    @CsvSource(delimiter = ';', value = {
            "acctguid=acct-guid; acctguid=other-guid",
            "appId=5; appId=99",
            "cidto=UNRESOLVED_21; cidto=UNRESOLVED_21,7",
            "etypeorder=HTTP; etypeorder=FTP"})
    void foreignOrMalformedHeaderGivesOriginatingTransaction(String field, String replacement) {
        JsonObject btEvent = runInB(headerA.replace(field, replacement));

        assertEquals(31, btEvent.get("bt_id").getAsLong());
        assertNotEquals(transactionA.identifier(), btEvent.get("transaction_guid").getAsString());
    }

    @Test
    void notxdetectGivesNoTransaction() {
        assertNull(runInB(headerA + "*notxdetect=true"));
    }

    @Test
    void continuingTransactionExtendsChainForNextHop() {
        Transaction transactionB = tracerB.createTransaction(headerA + "*tcop=1:thread-7");
        transactionB.start();
        String headerB = transactionB.createExitCall("HTTP", Collections.singletonMap("host", "function-c")).getCorrelationHeader();

        assertTrue(headerB.contains("*cidfrom=1,2*etypeorder=HTTP,HTTP*esubtype=HTTP,HTTP*cidto=UNRESOLVED_21,UNRESOLVED_41*tcop=1:thread-7"), headerB);
    }

    @Test
    void headerPastMaximumLengthIsNull() {
        assertNotNull(headerA);
        assertNull(transactionA.createExitCall(LONG_TYPE, BACKEND).getCorrelationHeader());
    }

    @Test
    void eumMetadataOfOriginatingTransaction() {
        String guid = transactionA.identifier();
        transactionA.stop();

        List<String> metadata = transactionA.getEumMetadata();
        assertEquals(Arrays.asList("g:" + guid, "n:acct_global", "i:11"), metadata.subList(0, 3));
        assertTrue(metadata.get(3).matches("d:\\d+"), metadata.get(3));
    }
}
