/*
 * Checks the registration that AppDynamics.getTracer performs, using FakeServices. With a full
 * response, a transaction named after a registered BT is expected to get an identifier and a real
 * exit call, and to send a BT event with BT 11, tier 1 and that guid. An empty response is
 * expected to give a NoOpTracer. The agent config is expected to be sent again only when it
 * changes.
 */
package com.appdynamics.serverless.tracers.aws.api;

import com.appdynamics.serverless.tracers.aws.impl.NoOpExitCall;
import com.appdynamics.serverless.tracers.aws.impl.NoOpTracer;
import com.appdynamics.serverless.tracers.aws.transactions.RegisteredBT;
import com.google.gson.JsonObject;
import org.junit.jupiter.api.Test;

import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RegistrationTest {

    @Test
    void registeredBTAndBackendAreTraced() {
        FakeServices services = FakeServices.install(FakeServices.response(1,
                Collections.singletonList(new RegisteredBT(11, "checkout", "POJO")),
                FakeServices.backend(21, "HTTP", "inventory")));

        Tracer tracer = AppDynamics.getTracer(FakeServices.config("tier-a"));
        Transaction transaction = tracer.createNamedTransaction("checkout");
        transaction.start();
        String guid = transaction.identifier();
        assertNotNull(guid);
        ExitCall exitCall = transaction.createExitCall("HTTP", Collections.singletonMap("host", "inventory"));
        assertFalse(exitCall instanceof NoOpExitCall);
        transaction.stop();

        JsonObject agentConfig = services.agentConfigs.get(0);
        assertEquals("tier-a", agentConfig.get("tier_name").getAsString());
        // function_name comes from TestContext, which config() passes as the Lambda context.
        assertEquals("fn", agentConfig.get("function_name").getAsString());
        JsonObject btEvent = services.events("BT").get(0);
        assertEquals(11, btEvent.get("bt_id").getAsLong());
        assertEquals(1, btEvent.get("tier_id").getAsLong());
        assertEquals(guid, btEvent.get("transaction_guid").getAsString());
    }

    @Test
    void responseWithoutIdsGivesNoOpTracer() {
        // Nothing queued, so every registration is answered with an empty RegistrationResponse.
        FakeServices.install();

        assertTrue(AppDynamics.getTracer(FakeServices.config("tier-a")) instanceof NoOpTracer);
    }

    @Test
    void changedConfigRegistersAgain() {
        // Registers with no BTs or backends, since this test only counts registration calls.
        FakeServices services = FakeServices.install(FakeServices.response(1, null));

        AppDynamics.getTracer(FakeServices.config("tier-a"));
        // The same tier name again is expected to reuse the first registration, so only one agent
        // config is recorded.
        AppDynamics.getTracer(FakeServices.config("tier-a"));
        assertEquals(1, services.agentConfigs.size());

        // Changing only the tier name is expected to cause a second registration call carrying the
        // new name.
        AppDynamics.getTracer(FakeServices.config("tier-b"));
        assertEquals(2, services.agentConfigs.size());
        assertEquals("tier-b", services.agentConfigs.get(1).get("tier_name").getAsString());
    }
}
