/*
 * Shared constants for the serverless tracer: environment variable names, HTTP header names,
 * default values paired with those variables, and an API version string. Most fields are
 * package-private, so only this package sees them.
 */
package com.appdynamics.serverless.tracers.aws.api;

public class AppDynamicsConstants {

    /**
     * STARTED and STOPPED are distinct single-byte markers (1 and 2) and are public, unlike most
     * constants here.
     */
    public static final byte STARTED = 0x01;
    public static final byte STOPPED = 0x2;

    // Environment Variable Keys
    static final String ENV_REGISTRATION_SERVICE_URL = "ENV_REGISTRATION_SERVICE_URL";
    static final String ENV_EVENT_SERVICE_URL = "ENV_EVENT_SERVICE_URL";
    static final String ENV_LOG_LEVEL = "ENV_LOG_LEVEL";
    static final String ENV_SERVERLESS_API_ENDPOINT = "ENV_SERVERLESS_API_ENDPOINT";
    /**
     * From here through the queue size, the variable names carry no ENV_ prefix, unlike the other
     * keys.
     */
    static final String ENV_DISABLE_APPDYNAMICS_AGENT = "DISABLE_APPDYNAMICS_AGENT";
    static final String ENV_APPDYNAMICS_AGENT_CONFIG_UPDATE_PERIOD_MS = "APPDYNAMICS_AGENT_CONFIG_UPDATE_PERIOD_MS";
    static final String ENV_APPDYNAMICS_EVENTS_FLUSH_PERIOD_MS = "APPDYNAMICS_EVENTS_FLUSH_PERIOD_MS";
    static final String ENV_APPDYNAMICS_EVENTS_QUEUE_SIZE = "APPDYNAMICS_EVENTS_QUEUE_SIZE";
    static final String ENV_ERROR_STACKTRACE_LINE_LIMIT_PER_THROWABLE = "ENV_ERROR_STACKTRACE_LINE_LIMIT_PER_THROWABLE";

    // HTTP Headers for all requests
    static final String X_APPD_API_KEY_HEADER = "x-api-key";
    static final String X_APPD_REQUEST_TYPE_HEADER = "x-appd-request-type";
    static final String X_APPD_ROUTING_KEY_HEADER = "x-appd-routing-key";
    static final String EVENT_TYPE_AGENT_CONFIG = "AGENT_CONFIG";

    // Default values for environment values
    static final String DEFAULT_EVENT_URL_PATH = "/Stage/events";
    static final String DEFAULT_CONFIG_URL_PATH = "/Stage/agentconfig";
    static final String DEFAULT_EVENT_URL = "https://api.serverless-gateway.example/Stage/events";
    static final String DEFAULT_CONFIG_URL = "https://api.serverless-gateway.example/Stage/agentconfig";
    /**
     * Periods are in milliseconds: 30000 is 30 seconds, and the 5000 flush period below is 5
     * seconds.
     */
    static final long DEFAULT_APPDYNAMICS_AGENT_CONFIG_UPDATE_PERIOD_MS = 30000;
    static final long DEFAULT_APPDYNAMICS_EVENTS_FLUSH_PERIOD_MS = 5000;
    /**
     * A count of queued events, not a time, though it shares the value 5000 with the flush period.
     */
    static final int DEFAULT_APPDYNAMICS_EVENTS_QUEUE_SIZE = 5000;

    public static final String API_VERSION = "1";

}
