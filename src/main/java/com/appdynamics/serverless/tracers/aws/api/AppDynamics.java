/*
 * Hands out a Tracer for an AWS Lambda function and keeps one shared AppDynamics instance in a
 * static field. getTracer(Object) turns the Lambda context and environment variables into a Config
 * through Config.Builder. getTracer(Config) builds the instance, with its logger, registration and
 * event clients, event queue and error helper, when none exists or the Config differs. When the
 * refresh period has passed it asks the registration service for agent configuration, fills the
 * exit-call and business-transaction caches from the response and wraps them in a TracerImpl. A
 * disabled agent, or any Throwable on either public path, yields the shared no-op tracer.
 */
package com.appdynamics.serverless.tracers.aws.api;

import com.appdynamics.serverless.tracers.aws.correlation.TransactionCorrelator;
import com.appdynamics.serverless.tracers.aws.errors.ErrorHelper;
import com.appdynamics.serverless.tracers.aws.errors.ExceptionOperations;
import com.appdynamics.serverless.tracers.aws.events.Event;
import com.appdynamics.serverless.tracers.aws.exit.ExitCallIdentifyingInfo;
import com.appdynamics.serverless.tracers.aws.exit.RegisteredBackendInfo;
import com.appdynamics.serverless.tracers.aws.impl.NoOpTracer;
import com.appdynamics.serverless.tracers.aws.impl.TracerImpl;
import com.appdynamics.serverless.tracers.aws.logging.AWSCloudWatchLogger;
import com.appdynamics.serverless.tracers.aws.logging.AWSLambdaLogger;
import com.appdynamics.serverless.tracers.aws.logging.LambdaLoggerWrapper;
import com.appdynamics.serverless.tracers.aws.logging.SysOutLogger;
import com.appdynamics.serverless.tracers.aws.publish.EventManager;
import com.appdynamics.serverless.tracers.aws.publish.EventService;
import com.appdynamics.serverless.tracers.aws.registration.AgentConfig;
import com.appdynamics.serverless.tracers.aws.registration.RegistrationResponse;
import com.appdynamics.serverless.tracers.aws.registration.RegistrationService;
import com.appdynamics.serverless.tracers.aws.transactions.BTIdentifyingInfo;
import com.appdynamics.serverless.tracers.aws.transactions.CTCHolder;
import com.appdynamics.serverless.tracers.aws.transactions.RegisteredBT;
import com.appdynamics.serverless.tracers.aws.transactions.TransactionMonitoringContext;
import com.appdynamics.serverless.tracers.aws.utils.AWSLambdaContextUtil;
import com.appdynamics.serverless.tracers.aws.utils.PropertyUtil;
import com.appdynamics.serverless.tracers.aws.utils.ServiceProvider;
import com.appdynamics.serverless.tracers.aws.utils.StringOperations;

import feign.Util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;

import javax.xml.bind.DatatypeConverter;

public class AppDynamics {

    /**
     * Starts as a standard-output logger at DEBUG; initLogger swaps it for a Lambda or CloudWatch
     * logger when the first instance is built, and every static method logs through whichever
     * logger is current.
     */
    static AWSLambdaLogger logger = new SysOutLogger(AWSLambdaLogger.LogLevel.DEBUG);

    /**
     * Null until the first init finishes; init assigns it only as its last step, so a failed init
     * leaves the previous instance, or null, in place.
     */
    static AppDynamics instance;

    /**
     * Factories for the HTTP clients; init passes each one the service URL, interface, logger and
     * shared headers. These are non-final and package-visible, so code in the package can reassign
     * them before init runs.
     */
    static ServiceProvider<RegistrationService> registrationServiceProvider = new ServiceProvider<>();

    static ServiceProvider<EventService> eventServiceProvider = new ServiceProvider<>();

    private final RegistrationService registrationService;

    /**
     * Created empty once per instance and passed into every TransactionMonitoringContext that
     * registerInternal builds for it, keyed by identifying info derived from each registration
     * response entry.
     */
    private final Map<ExitCallIdentifyingInfo, RegisteredBackendInfo> exitCallInfoToRegisteredInfoCache;

    private final Map<BTIdentifyingInfo, RegisteredBT> btInfoToRegisteredInfoCache;

    private final EventManager eventManager;

    private final TransactionCorrelator transactionCorrelator;

    private final ErrorHelper errorHelper;

    private final Config config;

    /**
     * The tracer from the latest registration; null between init and the first registration, which
     * the zero start time of lastConfigUpdateTimeMs normally forces on the same call.
     */
    private Tracer tracer;

    private static final Tracer NO_OP_TRACER = new NoOpTracer();

    /**
     * Wall-clock millis of the last registration attempt that returned normally; 0 means none yet.
     */
    private long lastConfigUpdateTimeMs;

    /**
     * Read from the environment once, in the constructor, so a changed variable takes effect only
     * when a new instance is built.
     */
    private final long agentConfigUpdatePeriodMs;

    private AppDynamics(RegistrationService registrationService, EventManager eventManager, TransactionCorrelator txCorrelator,
            ErrorHelper errorHelper, Config config) {
        super();
        this.registrationService = registrationService;
        this.eventManager = eventManager;
        this.transactionCorrelator = txCorrelator;
        this.errorHelper = errorHelper;
        this.exitCallInfoToRegisteredInfoCache = new HashMap<>();
        this.btInfoToRegisteredInfoCache = new HashMap<>();
        this.config = config;
        this.lastConfigUpdateTimeMs = 0;
        this.agentConfigUpdatePeriodMs = agentConfigUpdatePeriodMs();
    }

    /**
     * Runs the whole lifecycle under the class lock: build the instance when absent or when the
     * Config differs, register again when due, then return the stored tracer. Only one caller at a
     * time can init, register or swap the tracer.
     */
    public static synchronized Tracer getTracer(Config config) {

        final String isDisabled = System.getenv("DISABLE_APPDYNAMICS_AGENT");

        // Boolean.valueOf is true only for the text "true" in any letter case; an unset variable
        // gives null and so false, leaving the agent enabled.
        if (Boolean.valueOf(isDisabled)) {

            // returning no-op tracer when agent is disabled
            return NO_OP_TRACER;
        }

        try {

            // The routing key is computed on every call but only reaches the service headers when
            // the instance is created, first or for a changed Config.
            final String routingKey = generateRoutingKey(config);

            // The null check must come first, because configChanged reads instance.config and
            // would throw NullPointerException on the very first call.
            if (null == instance || configChanged(config)) {

                init(config, registrationServiceProvider, eventServiceProvider, routingKey);
                // Runs after init so the level from ENV_LOG_LEVEL is applied to the logger; it
                // logs and sets only when the level differs.
                updateLogLevel();
                logVersion();
            }

            Tracer tracer;

            // A new registration happens when more than agentConfigUpdatePeriodMs has passed
            // since the last refresh. The first call for an instance always registers, because
            // lastConfigUpdateTimeMs starts at 0.
            if (configChanged(config) || instance.shouldGetTracerConfig()) {

                if (configChanged(config)) {
                    logger.log(AWSLambdaLogger.LogLevel.DEBUG, "Config has changed. Will refresh Tracer");
                } else {
                    logger.log(AWSLambdaLogger.LogLevel.DEBUG, "Tracer Registration period reached. Will refresh Tracer");
                }

                // An exception here skips setTracer and the timestamp update and goes to the catch
                // below, so the instance keeps its previous tracer and the next call tries to
                // register again.
                tracer = registerInternal(config);

                instance.setTracer(tracer);
                // Stamped even when registration returned the no-op tracer for an invalid
                // response, so that response is not retried until the next period has passed.
                instance.setLastConfigUpdateTimeMsToNow();
            }

            tracer = instance.getTracer();

            return tracer;

        } catch (Throwable t) {

            // Throwable covers errors as well as exceptions, so nothing from init or registration
            // escapes into the function's handler; the caller gets the no-op tracer instead.
            logger.log(AWSLambdaLogger.LogLevel.ERROR, "ERROR registering tracer => " + t);
            return NO_OP_TRACER;
        }

    }

    /**
     * Builds the Config from the Lambda context and the function's environment, then hands it to
     * getTracer(Config). An unset variable leaves the Builder's own default or check to act.
     */
    public static Tracer getTracer(Object lambdaContext) {

        try {

            // The fallback of 0 for the controller port makes build() choose 443, since it
            // replaces any port of zero or less.
            return getTracer(new Config.Builder()
                    .lambdaContext(lambdaContext)
                    .accountName(System.getenv("APPDYNAMICS_ACCOUNT_NAME"))
                    .applicationName(System.getenv("APPDYNAMICS_APPLICATION_NAME"))
                    .tierName(System.getenv("APPDYNAMICS_TIER_NAME"))
                    .controllerHost(System.getenv("APPDYNAMICS_CONTROLLER_HOST"))
                    .controllerPort(StringOperations.safeParseInt(System.getenv("APPDYNAMICS_CONTROLLER_PORT"), 0))
                    .serverlessApiKey(System.getenv("APPDYNAMICS_SERVERLESS_API_KEY"))
                    .defaultBtName(System.getenv("APPDYNAMICS_DEFAULT_BT_NAME"))
                    .build());

        } catch (Throwable t) {

            // The Builder's argument checks for a null context or an empty account, application or
            // key end up here and yield the no-op tracer.
            logger.log(AWSLambdaLogger.LogLevel.ERROR, "ERROR building tracer config => %s", t);
            return NO_OP_TRACER;
        }
    }

    /**
     * Config.equals ignores lambdaContext, so a fresh context per invocation with the same
     * settings, function and logger does not count as a change.
     */
    private static boolean configChanged(Config config) {
        // A changed Config builds a new instance, with its own services, headers and routing key.
        return !instance.config.equals(config);
    }

    /**
     * When the response reports registered IDs, builds a TransactionMonitoringContext sharing the
     * instance's event manager, correlator, caches, logger and error helper, copies the account,
     * controller, application, tier, time-skew and lagging values into it, adds the Config's
     * default BT name and indexes the returned backends and BTs. Otherwise it returns the no-op
     * tracer, which getTracer still stores and stamps.
     */
    private static Tracer registerInternal(Config config) {

        final RegistrationResponse response = getRegistrationResponse(config);

        logger.log(AWSLambdaLogger.LogLevel.DEBUG, "Received registration response: %s", response);

        if (response.registeredIdsAvailable()) {

            final TransactionMonitoringContext txContext =
                    new TransactionMonitoringContext(instance.eventManager, instance.transactionCorrelator,
                            instance.exitCallInfoToRegisteredInfoCache, instance.btInfoToRegisteredInfoCache, logger,
                            instance.errorHelper);

            txContext.setAccountGUID(response.getAccountGuid());
            txContext.setControllerGUID(response.getControllerGuid());
            txContext.setApplicationId(response.getApplicationId());
            txContext.setGlobalAccountName(response.getGlobalAccountName());
            txContext.setTierId(response.getTierId());
            txContext.setTimeSkew(response.getTimeskew());
            txContext.setLagging(response.isLagging());
            txContext.setDefaultBtName(config.getDefaultBtName());

            // Populate exit call dictionary
            if (null != response.getRegisteredBackendInfos()) {
                // Each backend is keyed by exit type, subtype and its identifying properties as a
                // map from PropertyUtil; an entry with a key equal to an earlier one replaces it,
                // as any Map put does.
                response.getRegisteredBackendInfos().stream().forEach(registeredBackendInfo -> {
                    ExitCallIdentifyingInfo exitCallIdentifyingInfo =
                            new ExitCallIdentifyingInfo(registeredBackendInfo.getExitType(), registeredBackendInfo.getExitSubType(),
                                    PropertyUtil.toMap(registeredBackendInfo.getIdentifyingProperties()));
                    txContext.getExitCallInfoToRegisteredInfoCache().put(exitCallIdentifyingInfo, registeredBackendInfo);
                });
            }

            // Populate BT dictionary
            if (null != response.getRegisteredBTs()) {
                response.getRegisteredBTs().stream().forEach(registeredBT -> {
                    // BTs are keyed by name and entry-point type only, so two registered BTs that
                    // share both leave just the last one in the cache.
                    BTIdentifyingInfo btIdentifyingInfo = new BTIdentifyingInfo(registeredBT.getName(), registeredBT.getEntryPointType());
                    txContext.getBtInfoToRegisteredInfoCache().put(btIdentifyingInfo, registeredBT);
                });
            }

            return new TracerImpl(txContext);
        }

        logger.log(AWSLambdaLogger.LogLevel.DEBUG, "Invalid registration response; returning no-op tracer");
        return NO_OP_TRACER;
    }

    /**
     * Sends the Config as an AgentConfig through the instance's registration client; exceptions
     * from the client are not caught here and reach the catch in getTracer(Config).
     */
    private static RegistrationResponse getRegistrationResponse(Config config) {

        logger.log(AWSLambdaLogger.LogLevel.DEBUG, "Sending registration request...");

        AgentConfig agentConfig = new AgentConfig(config);

        RegistrationResponse registrationResponse = instance.registrationService.getConfig(agentConfig);

        logger.log(AWSLambdaLogger.LogLevel.DEBUG, "Received registration response => %s", registrationResponse);

        return registrationResponse;
    }

    /**
     * Builds every per-instance collaborator before assigning instance, so an exception at any
     * step, such as a missing key, a non-numeric environment value or an unknown log level, leaves
     * the old instance untouched. The logger is set up first so later steps log through it, and
     * the clients exist before EventManager and the constructor take them.
     */
    private static void init(Config config, ServiceProvider<RegistrationService> registrationServiceProvider,
            ServiceProvider<EventService> eventServiceProvider, String routingKey) {

        initLogger(config.lambdaLogger, config.functionName, config.functionVersion);

        logger.log(AWSLambdaLogger.LogLevel.INFO, "Initializing AppDynamics Agent.");

        final String registrationServiceUrl = getRegistrationServiceUrl();
        final String eventServiceUrl = getEventServiceUrl();

        final String serverlessApiKey = config.getServerlessApiKey();

        // Feign's checkNotNull throws NullPointerException for a null key before any header or
        // client is built, which getTracer turns into the no-op tracer.
        Util.checkNotNull(serverlessApiKey, "Missing serverless API key");

        // Both clients get this same header map, including the AGENT_CONFIG request type and the
        // routing key hashed from controller host, port, account, application and tier.
        Map<String, String> headers = new HashMap<>(4);
        headers.put("x-api-key", serverlessApiKey);
        headers.put("x-appd-routing-key", routingKey);
        headers.put("x-appd-request-type", "AGENT_CONFIG");
        headers.put("Content-Type", "application/json");

        final EventService eventService = eventServiceProvider.get(eventServiceUrl, EventService.class, logger, headers);
        final RegistrationService registrationService =
                registrationServiceProvider.get(registrationServiceUrl, RegistrationService.class, logger, headers);

        // ArrayBlockingQueue rejects a capacity below 1 with IllegalArgumentException, so
        // APPDYNAMICS_EVENTS_QUEUE_SIZE must be positive when set.
        final ArrayBlockingQueue<Event> queue = new ArrayBlockingQueue<>(eventsQueueSize());
        final EventManager eventManager = new EventManager(queue, logger, eventService, eventsFlushPeriodMs());
        final TransactionCorrelator txCorrelator = new TransactionCorrelator(logger);
        new CTCHolder();
        final ExceptionOperations exceptionOperations = new ExceptionOperations(logger);
        // Stack traces are limited to ENV_ERROR_STACKTRACE_LINE_LIMIT_PER_THROWABLE lines per
        // throwable, with 200 as the fallback, and to 4500 characters in total; both numbers are
        // handed to ErrorHelper as its limits.
        final int stackTraceLineLimit = StringOperations.safeParseInt(System.getenv("ENV_ERROR_STACKTRACE_LINE_LIMIT_PER_THROWABLE"), 200);
        final int totalStackTraceCharCountLimit = 4500;
        final ErrorHelper errorHelper =
                new ErrorHelper(logger, exceptionOperations,
                                stackTraceLineLimit,
                                totalStackTraceCharCountLimit);

        instance = new AppDynamics(registrationService, eventManager, txCorrelator, errorHelper, config);
    }

    /**
     * Resolves the URL in three steps: ENV_REGISTRATION_SERVICE_URL as given, else
     * ENV_SERVERLESS_API_ENDPOINT plus "/Stage/agentconfig", else a fixed default. Only null
     * counts as unset, so an endpoint E yields E/Stage/agentconfig and an empty variable is used
     * as it is.
     */
    private static String getRegistrationServiceUrl() {

        String registrationServiceUrl = System.getenv("ENV_REGISTRATION_SERVICE_URL");

        if (null == registrationServiceUrl) {

            final String serverlessApiEndPoint = getServerlessApiEndpoint();

            if (null != serverlessApiEndPoint) {

                registrationServiceUrl = serverlessApiEndPoint + "/Stage/agentconfig";

            } else {

                registrationServiceUrl = "https://serverless-api.example/Stage/agentconfig";
            }

        }

        return registrationServiceUrl;
    }

    /**
     * Same three-step lookup as the registration URL, using ENV_EVENT_SERVICE_URL and the
     * "/Stage/events" suffix.
     */
    private static String getEventServiceUrl() {

        String eventServiceUrl = System.getenv("ENV_EVENT_SERVICE_URL");

        if (null == eventServiceUrl) {

            final String serverlessApiEndPoint = getServerlessApiEndpoint();

            if (null != serverlessApiEndPoint) {

                eventServiceUrl = serverlessApiEndPoint + "/Stage/events";

            } else {

                eventServiceUrl = "https://serverless-api.example/Stage/events";
            }

        }

        return eventServiceUrl;
    }

    private void setTracer(Tracer tracer) {
        this.tracer = tracer;
    }

    private Tracer getTracer() {
        return tracer;
    }

    /**
     * Strictly greater than: with a period of 30000 ms and a last refresh at 1000, a call at 31000
     * gives 30000 > 30000, which is false, and one at 31001 triggers registration. A period of 0
     * refreshes whenever at least a millisecond has passed.
     */
    boolean shouldGetTracerConfig() {

        final long now = System.currentTimeMillis();

        return now - lastConfigUpdateTimeMs > agentConfigUpdatePeriodMs;
    }

    private void setLastConfigUpdateTimeMsToNow() {

        lastConfigUpdateTimeMs = System.currentTimeMillis();
    }

    /**
     * A set value goes through Long.parseLong, so non-numeric text throws NumberFormatException
     * during construction, which aborts init and lands in getTracer's catch.
     */
    private long agentConfigUpdatePeriodMs() {

        final String envAgentConfigUpdatePeriodMs = System.getenv("APPDYNAMICS_AGENT_CONFIG_UPDATE_PERIOD_MS");

        if (StringOperations.isNotEmpty(envAgentConfigUpdatePeriodMs)) {

            return Long.parseLong(envAgentConfigUpdatePeriodMs);

        }

        return AppDynamicsConstants.DEFAULT_APPDYNAMICS_AGENT_CONFIG_UPDATE_PERIOD_MS; // default 30 seconds

    }

    /**
     * Read each time init runs; as with the other readers, a non-numeric value throws
     * NumberFormatException out of init.
     */
    static long eventsFlushPeriodMs() {

        final String envEventsFlushPeriodMs = System.getenv("APPDYNAMICS_EVENTS_FLUSH_PERIOD_MS");

        if (StringOperations.isNotEmpty(envEventsFlushPeriodMs)) {

            return Long.parseLong(envEventsFlushPeriodMs);

        }

        return AppDynamicsConstants.DEFAULT_APPDYNAMICS_EVENTS_FLUSH_PERIOD_MS; // default every 5
                      // seconds
    }

    /**
     * Integer.parseInt also throws NumberFormatException for values beyond the int range.
     */
    static int eventsQueueSize() {

        final String envEventsQueueSize = System.getenv("APPDYNAMICS_EVENTS_QUEUE_SIZE");

        if (StringOperations.isNotEmpty(envEventsQueueSize)) {

            return Integer.parseInt(envEventsQueueSize);
        }

        return AppDynamicsConstants.DEFAULT_APPDYNAMICS_EVENTS_QUEUE_SIZE; // By default max 5000 queued events

    }

    /**
     * Null when unset, which both URL resolvers treat as the cue to use their fixed default.
     */
    private static String getServerlessApiEndpoint() {

        return System.getenv("ENV_SERVERLESS_API_ENDPOINT");

    }

    /**
     * Plain concatenation, so a null part appears as the text "null"; name "orders" and version
     * "$LATEST" give "orders_$LATEST".
     */
    private static String concatFunctionNameAndVersion(String fnName, String fnVersion) {

        return fnName + "_" + fnVersion;
    }

    /**
     * Hashes the controller and placement settings into a 40-character lowercase hex SHA-1 digest.
     * For host "acct.saas.appdynamics.com", port 443, account "acct", application "shop" and tier
     * "orders_1" the hashed text is "acct.saas.appdynamics.com|443|acct|shop|orders_1".
     * String.join writes a null element as "null", and Integer.toString unboxes the port, so a
     * null port would throw NullPointerException.
     */
    private static String generateRoutingKey(Config config) throws NoSuchAlgorithmException {

        final String key = String.join("|", config.getControllerHost(), Integer.toString(config.getControllerPort()),
                config.getAccountName(), config.getApplicationName(), config.getTierName());

        byte[] hash = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));

        // printHexBinary writes two uppercase hex characters per byte, so the 20-byte digest
        // becomes 40 characters before lowercasing.
        String result = DatatypeConverter.printHexBinary(hash).toLowerCase();

        logger.log(AWSLambdaLogger.LogLevel.DEBUG, "Generated hash [%s] for key [%s]", result, key);

        return result;
    }

    /**
     * Replaces the logger only while it is still a SysOutLogger: a Lambda logger object is
     * wrapped, otherwise a CloudWatch logger is created with "AppDynamicsLambdaJavaTracer" and
     * fnName/fnVersion. Either failure falls back to a SysOutLogger at INFO, which keeps the check
     * true so the next init tries again. When another logger is already in place, only the level
     * is refreshed.
     */
    private static void initLogger(Object lambdaLogger, String fnName, String fnVersion) {

        if (logger instanceof SysOutLogger) {
            if (null != lambdaLogger) {
                try {
                    logger = new LambdaLoggerWrapper(lambdaLogger);
                } catch (NoSuchMethodException e) {
                    logger = new SysOutLogger(AWSLambdaLogger.LogLevel.INFO);
                    logger.log(AWSLambdaLogger.LogLevel.ERROR, "ERROR creating logger => %s", e.getMessage());
                }
            } else {
                try {
                    logger = new AWSCloudWatchLogger("AppDynamicsLambdaJavaTracer", fnName + "/" + fnVersion);
                } catch (Exception e) {
                    logger = new SysOutLogger(AWSLambdaLogger.LogLevel.INFO);
                    logger.log(AWSLambdaLogger.LogLevel.ERROR, "ERROR creating logger => %s", e.getMessage());
                }
            }

            // Set without comparing, since the new logger's starting level is not known here.
            AWSLambdaLogger.LogLevel level = getLogLevel();
            logger.log(AWSLambdaLogger.LogLevel.INFO, "%s => [%s]", "Setting log level to", level);
            logger.setCurrentLogLevel(level);
        }

        else {

            updateLogLevel();
        }

    }

    private static void updateLogLevel() {
        final AWSLambdaLogger.LogLevel level = getLogLevel();
        // Comparing ordinals means the log line and the setter run only when ENV_LOG_LEVEL names a
        // different level from the current one.
        if (level.ordinal() != logger.getCurrentLogLevel().ordinal()) {
            logger.log(AWSLambdaLogger.LogLevel.INFO, "%s => [%s]", "Setting log level to", level);
            logger.setCurrentLogLevel(level);
        }
    }

    private static void logVersion() {

        // getImplementationVersion reads the jar manifest and returns null when the manifest lacks
        // a version.
        Package objPackage = instance.getClass().getPackage();

        String version = objPackage.getImplementationVersion();

        logger.log(AWSLambdaLogger.LogLevel.INFO,"Version Info: [%s]", version);
    }

    /**
     * Unset gives INFO; a set value must match a LogLevel constant name exactly, because
     * Enum.valueOf is case-sensitive and throws IllegalArgumentException otherwise, which
     * propagates out of init or updateLogLevel to getTracer's catch.
     */
    private static AWSLambdaLogger.LogLevel getLogLevel() {

        String logLevel = System.getenv("ENV_LOG_LEVEL");

        if (logLevel == null) {

            logger.log(AWSLambdaLogger.LogLevel.INFO, "%s %s", "ENV_LOG_LEVEL",
                        " environment property is empty. Will set log level to [INFO]");
            return AWSLambdaLogger.LogLevel.INFO;
        }

        logger.log(AWSLambdaLogger.LogLevel.INFO, "Found environment property [%s = %s]", "ENV_LOG_LEVEL", logLevel);

        return AWSLambdaLogger.LogLevel.valueOf(logLevel);
    }

    /**
     *
     * Configuration object for AppDynamics Agent. Use {@link Builder} to
     * construct a {@link Config} object.
     *
     *
     * @see Builder
     *
     */
    public static class Config {

        private final String accountName;

        private final String applicationName;

        /**
         * Left out of equals, so two Configs that differ only in this context compare equal.
         */
        private final Object lambdaContext;

        private final String defaultBtName;

        private final String tierName;

        private final String controllerHost;

        /**
         * Boxed; build() always leaves a positive value here, which generateRoutingKey relies on
         * when it unboxes the port.
         */
        private final Integer controllerPort;

        /**
         * Logger object taken from the context by build(); unlike the context it takes part in
         * equals, so a different logger object counts as a changed Config.
         */
        private final Object lambdaLogger;

        private final String functionName;

        private final String functionVersion;

        private final String invokedFunctionArn;

        private final String serverlessApiKey;

        /**
         *
         * Constructs a new Config with the specified parameters. Use
         * {@link Builder} to construct a {@link Config} object.
         *
         * @see Builder
         *
         * @param accountName
         *            AppDynamics account name (global account name for SaaS)
         * @param applicationName
         *            Application where this instrumented function belongs to
         * @param lambdaContext
         *            AWS Lambda {@link Context} object
         * @param defaultBtName
         *            Default BT, if there is no other BT detected. Will use
         *            combination of function name and function version if null
         * @param tierName
         *            Tier name to which the instrumented function belongs to.
         *            Will use combination of function name and function version
         *            if null
         * @param controllerHost
         *            The host name of AppD controller. For SaaS, this is
         *            .saas.appdynamics.com
         * @param controllerPort
         *            The port number of the AppD controller. For SaaS, this is
         *            443.
         * @param lambdaLogger
         *            AWS Lambda Logger object
         * @param functionName
         *            Name of AWS Lambda function
         * @param functionVersion
         *            Version of AWS Lambda function
         * @param invokedFunctionArn
         *            ARN of the AWS Lamba function
         * @param serverlessApiKey
         *            API Key for the AppDynamics Serverless APM agent
         */
        Config(String accountName, String applicationName, Object lambdaContext, String defaultBtName, String tierName,
                String controllerHost, Integer controllerPort, Object lambdaLogger, String functionName, String functionVersion,
                String invokedFunctionArn, String serverlessApiKey) {

            this.accountName = accountName;
            this.applicationName = applicationName;
            this.lambdaContext = lambdaContext;
            this.defaultBtName = defaultBtName;
            this.tierName = tierName;
            this.controllerHost = controllerHost;
            this.controllerPort = controllerPort;
            this.lambdaLogger = lambdaLogger;
            this.functionName = functionName;
            this.functionVersion = functionVersion;
            this.invokedFunctionArn = invokedFunctionArn;
            this.serverlessApiKey = serverlessApiKey;

        }

        public String getFunctionName() {
            return functionName;
        }

        public String getFunctionVersion() {
            return functionVersion;
        }

        public Object getLambdaLogger() {
            return lambdaLogger;
        }

        public String getAccountName() {
            return accountName;
        }

        public String getApplicationName() {
            return applicationName;
        }

        public Object getLambdaContext() {
            return lambdaContext;
        }

        public String getDefaultBtName() {
            return defaultBtName;
        }

        public String getTierName() {
            return tierName;
        }

        public String getControllerHost() {
            return controllerHost;
        }

        public Integer getControllerPort() {
            return controllerPort;
        }

        public String getInvokedFunctionArn() {
            return invokedFunctionArn;
        }

        public String getServerlessApiKey() {
            return serverlessApiKey;
        }

        @Override
        public String toString() {
            return "Config{" +
                    "accountName='" + accountName + '\'' +
                    ", applicationName='" + applicationName + '\'' +
                    ", lambdaContext=" + lambdaContext +
                    ", defaultBtName='" + defaultBtName + '\'' +
                    ", tierName='" + tierName + '\'' +
                    ", controllerHost='" + controllerHost + '\'' +
                    ", controllerPort=" + controllerPort +
                    ", lambdaLogger=" + lambdaLogger +
                    ", functionName='" + functionName + '\'' +
                    ", functionVersion='" + functionVersion + '\'' +
                    ", invokedFunctionArn='" + invokedFunctionArn + '\'' +
                    ", serverlessApiKey='" + serverlessApiKey + '\'' +
                    '}';
        }

        /**
         * Compares every field except lambdaContext, using Objects.equals so two null fields
         * match.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Config config = (Config) o;
            return Objects.equals(accountName, config.accountName) &&
                    Objects.equals(applicationName, config.applicationName) &&
                    Objects.equals(defaultBtName, config.defaultBtName) &&
                    Objects.equals(tierName, config.tierName) &&
                    Objects.equals(controllerHost, config.controllerHost) &&
                    Objects.equals(controllerPort, config.controllerPort) &&
                    Objects.equals(lambdaLogger, config.lambdaLogger) &&
                    Objects.equals(functionName, config.functionName) &&
                    Objects.equals(functionVersion, config.functionVersion) &&
                    Objects.equals(invokedFunctionArn, config.invokedFunctionArn) &&
                    Objects.equals(serverlessApiKey, config.serverlessApiKey);
        }

        @Override
        public int hashCode() {
            return Objects.hash(accountName, applicationName, lambdaContext, defaultBtName, tierName, controllerHost, controllerPort, lambdaLogger, functionName, functionVersion, invokedFunctionArn, serverlessApiKey);
        }

        /**
         * A {@link Config} builder.
         *
         */
        public static class Builder {

            private String accountName;

            private String applicationName;

            private Object lambdaContext;

            private String defaultBtName;

            private String tierName;

            private String controllerHost;

            /**
             * Boxed so build() can tell a port never set (null) from one given;
             * controllerPort(int) autoboxes its argument.
             */
            private Integer controllerPort;

            private String serverlessApiKey;

            public Builder accountName(String accountName) {
                this.accountName = accountName;
                return this;
            }

            public Builder applicationName(String appName) {
                this.applicationName = appName;
                return this;
            }

            public Builder tierName(String tierName) {
                this.tierName = tierName;
                return this;
            }

            public Builder lambdaContext(Object lambdaContext) {
                this.lambdaContext = lambdaContext;
                return this;
            }

            public Builder defaultBtName(String defaultBtName) {
                this.defaultBtName = defaultBtName;
                return this;
            }

            public Builder controllerHost(String controllerHost) {
                this.controllerHost = controllerHost;
                return this;
            }

            public Builder controllerPort(int port) {
                this.controllerPort = port;
                return this;
            }

            public Builder serverlessApiKey(String serverlessApiKey) {
                this.serverlessApiKey = serverlessApiKey;
                return this;
            }

            /**
             * Validates, then writes defaults into the Builder's own fields before constructing
             * the Config, so a reused Builder keeps the host, port, tier and BT name derived on
             * the first build even when given a different context later.
             */
            public Config build() {

                // Feign's checkArgument throws IllegalArgumentException with the given message;
                // getTracer(Object) catches it.
                Util.checkArgument(null != lambdaContext, "Lambda context cannot be null");
                Util.checkArgument(StringOperations.isNotEmpty(accountName), "Account name cannot be empty or null");
                Util.checkArgument(StringOperations.isNotEmpty(applicationName), "App name cannot be empty or null");
                Util.checkArgument(StringOperations.isNotEmpty(serverlessApiKey), "Serverless API key cannot be empty or null");

                AWSLambdaContextUtil util = new AWSLambdaContextUtil();

                // Only null triggers the SaaS default: account "acct" gives
                // "acct.saas.appdynamics.com", while an empty host is kept as it is.
                if (null == controllerHost) {
                    controllerHost = this.accountName + ".saas.appdynamics.com";
                }

                // Null, zero or negative ports become 443, including the 0 passed for an unset
                // APPDYNAMICS_CONTROLLER_PORT.
                if ((null == controllerPort) || controllerPort <= 0) {
                    controllerPort = 443;
                }

                // Function name, version and ARN are read from the context through
                // AWSLambdaContextUtil, which is given the current static logger.
                String fnName = util.getFunctionName(lambdaContext, logger);
                String fnVersion = util.getFunctionVersion(lambdaContext, logger);
                String fnArn = util.getInvokedFunctionArn(lambdaContext, logger);

                // Tier and default BT share the same fallback; for function "orders" at version
                // "3" both become "orders_3".
                if (null == tierName) {

                    tierName = concatFunctionNameAndVersion(fnName, fnVersion);
                }

                if (null == defaultBtName) {

                    defaultBtName = concatFunctionNameAndVersion(fnName, fnVersion);
                }

                // This is the object init later hands to initLogger to wrap as the agent's logger.
                Object lambdaLogger = util.getLambdaLogger(lambdaContext, logger);

                return new Config(this.accountName, this.applicationName, this.lambdaContext, this.defaultBtName, this.tierName,
                        this.controllerHost, this.controllerPort, lambdaLogger, fnName, fnVersion, fnArn, serverlessApiKey);
            }

        }

    }

}
