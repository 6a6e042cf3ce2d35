/*
 * Routes the tracer's registration and event calls into memory for the api tests. install resets
 * AppDynamics.instance and replaces both static service providers. The services it installs ignore
 * the URI, type, logger and headers they are given. Each registration records the agent config as
 * a JSON tree, and each event batch is stored one event at a time. response, backend and config
 * build the inputs the tests use, and events filters the recorded events by event_type. Because
 * the providers are static, install has to run before getTracer in each test for the fakes to take
 * effect.
 */
package com.appdynamics.serverless.tracers.aws.api;

import com.appdynamics.serverless.tracers.aws.exit.Property;
import com.appdynamics.serverless.tracers.aws.exit.RegisteredBackendInfo;
import com.appdynamics.serverless.tracers.aws.logging.AWSLambdaLogger;
import com.appdynamics.serverless.tracers.aws.publish.EventService;
import com.appdynamics.serverless.tracers.aws.registration.RegistrationResponse;
import com.appdynamics.serverless.tracers.aws.registration.RegistrationService;
import com.appdynamics.serverless.tracers.aws.transactions.RegisteredBT;
import com.appdynamics.serverless.tracers.aws.utils.ServiceProvider;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Replaces the registration and event services through AppDynamics' service providers. Answers
 * the queued responses in turn, repeating the last; records what the agent sends as JSON.
 */
class FakeServices {

    static final Gson GSON = new Gson();

    /**
     * Responses not yet given; once one is left it is only peeked, never removed.
     */
    final Deque<RegistrationResponse> responses = new ArrayDeque<>();
    final List<JsonObject> agentConfigs = new ArrayList<>();
    final List<JsonObject> events = new ArrayList<>();

    static FakeServices install(RegistrationResponse... responses) {
        FakeServices services = new FakeServices();
        services.responses.addAll(Arrays.asList(responses));
        // Reset together with the providers so that each install starts with no AppDynamics
        // instance.
        AppDynamics.instance = null;
        AppDynamics.registrationServiceProvider = new ServiceProvider<RegistrationService>() {
            @Override
            public RegistrationService get(String uri, Class<RegistrationService> type, AWSLambdaLogger logger, Map<String, String> headers) {
                return config -> {
                    services.agentConfigs.add(GSON.toJsonTree(config).getAsJsonObject());
                    // An install() with no arguments ends up here on every call, and the empty
                    // RegistrationResponse has no ids, which RegistrationTest expects to give a
                    // NoOpTracer.
                    if (services.responses.isEmpty()) {
                        return new RegistrationResponse();
                    }
                    // With responses A and B queued, the first call polls A and leaves only B, and
                    // every later call peeks at B.
                    return services.responses.size() > 1 ? services.responses.poll() : services.responses.peek();
                };
            }
        };
        AppDynamics.eventServiceProvider = new ServiceProvider<EventService>() {
            @Override
            public EventService get(String uri, Class<EventService> type, AWSLambdaLogger logger, Map<String, String> headers) {
                // Each event of a batch is stored separately, so events(type) counts single events
                // whatever the batch sizes were.
                return events -> events.forEach(event -> services.events.add(GSON.toJsonTree(event).getAsJsonObject()));
            }
        };
        return services;
    }

    /**
     * Every recorded event must have event_type; one without it makes get return null and
     * getAsString throw a NullPointerException.
     */
    List<JsonObject> events(String eventType) {
        return events.stream().filter(event -> eventType.equals(event.get("event_type").getAsString()))
                .collect(Collectors.toList());
    }

    /**
     * Guids, application id 5 and the global account name are fixed, and only the tier id, BTs and
     * backends vary. bts may be null, as changedConfigRegistersAgain passes it, and no backends
     * gives an empty list.
     */
    static RegistrationResponse response(long tierId, List<RegisteredBT> bts, RegisteredBackendInfo... backends) {
        RegistrationResponse response = new RegistrationResponse();
        response.setAccountGuid("acct-guid");
        response.setControllerGuid("ctrl-guid");
        response.setApplicationId(5);
        response.setTierId(tierId);
        response.setGlobalAccountName("acct_global");
        response.setRegisteredBTs(bts);
        response.setRegisteredBackendInfos(Arrays.asList(backends));
        return response;
    }

    /**
     * The sub type is set equal to the exit type, and host is the only identifying property, which
     * tests match by passing the same host to createExitCall.
     */
    static RegisteredBackendInfo backend(long backendId, String exitType, String host) {
        RegisteredBackendInfo backend = new RegisteredBackendInfo();
        backend.setBackendId(backendId);
        backend.setResolvedToEntityType(RegisteredBackendInfo.ResolvedEntityType.UNRESOLVED);
        backend.setExitType(exitType);
        backend.setExitSubType(exitType);
        backend.setIdentifyingProperties(Collections.singletonList(new Property("host", host)));
        return backend;
    }

    /**
     * The context is a TestContext, so registrations built from this config carry function name
     * fn.
     */
    static AppDynamics.Config config(String tierName) {
        return new AppDynamics.Config.Builder().lambdaContext(new TestContext()).accountName("acct")
                .applicationName("app").serverlessApiKey("key").tierName(tierName).build();
    }
}
