/*
 * Holds the collaborators and settings shared by the tracer's transaction code. The logger, error
 * helper, event manager, correlator and two registration caches are fixed at construction, while
 * account, controller, application, tier and BT details are filled in later through setters. The
 * class computes nothing itself: components read and write its fields through getters and setters,
 * so a value set by one is seen by any other holding the same instance. Unset strings read as null
 * and unset numbers as 0 until a setter runs.
 */
package com.appdynamics.serverless.tracers.aws.transactions;

import com.appdynamics.serverless.tracers.aws.correlation.TransactionCorrelator;
import com.appdynamics.serverless.tracers.aws.errors.ErrorHelper;
import com.appdynamics.serverless.tracers.aws.exit.ExitCallIdentifyingInfo;
import com.appdynamics.serverless.tracers.aws.exit.RegisteredBackendInfo;
import com.appdynamics.serverless.tracers.aws.logging.AWSLambdaLogger;
import com.appdynamics.serverless.tracers.aws.publish.EventManager;

import java.util.Map;

public class TransactionMonitoringContext {

    private final AWSLambdaLogger logger;
    private final ErrorHelper errorHelper;
    private final EventManager eventManager;
    private final TransactionCorrelator txCorrelator;
    /**
     * Cache keyed by exit-call identity. The constructor keeps the caller's map as given, so
     * entries added through the getter land in that same map.
     */
    private final Map<ExitCallIdentifyingInfo, RegisteredBackendInfo> exitCallInfoToRegisteredInfoCache;
    /**
     * Shared the same way as the exit-call cache, but keyed by BT identity.
     */
    private final Map<BTIdentifyingInfo, RegisteredBT> btInfoToRegisteredInfoCache;

    private String accountGUID;
    private String controllerGUID;
    private long tierId;
    private long applicationId;
    private String globalAccountName;
    /**
     * Starts true and is assigned nowhere else in this class, so isUseNewAsyncCorrelation returns
     * true for every instance.
     */
    private boolean useNewAsyncCorrelation = true;
    /**
     * False until setLagging(true) is called.
     */
    private boolean lagging;
    private long timeSkew;
    private String btName;
    private long btId;
    private String defaultBtName;

    /**
     * Defaults to 750 until setMaxMetricNameLength is called.
     */
    private int maxMetricNameLength = 750;

    /**
     * Only stores the six references. Null arguments are accepted here and would surface only when
     * a getter's result is used.
     */
    public TransactionMonitoringContext(final EventManager eventManager,
                                        final TransactionCorrelator txCorrelator,
                                        final Map<ExitCallIdentifyingInfo, RegisteredBackendInfo> exitCallInfoToRegisteredInfoCache,
                                        final Map<BTIdentifyingInfo, RegisteredBT> btInfoToRegisteredInfoCache,
                                        final AWSLambdaLogger logger,
                                        final ErrorHelper errorHelper) {
        this.eventManager = eventManager;
        this.txCorrelator = txCorrelator;
        this.exitCallInfoToRegisteredInfoCache = exitCallInfoToRegisteredInfoCache;
        this.btInfoToRegisteredInfoCache = btInfoToRegisteredInfoCache;
        this.logger = logger;
        this.errorHelper = errorHelper;
    }

    public AWSLambdaLogger getLogger() {
        return logger;
    }

    public ErrorHelper getErrorHelper() {
        return errorHelper;
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    public TransactionCorrelator getTxCorrelator() {
        return txCorrelator;
    }

    /**
     * Returns the stored map itself rather than a copy, so a caller's puts and removes change the
     * shared cache.
     */
    public Map<ExitCallIdentifyingInfo, RegisteredBackendInfo> getExitCallInfoToRegisteredInfoCache() {
        return exitCallInfoToRegisteredInfoCache;
    }

    public Map<BTIdentifyingInfo, RegisteredBT> getBtInfoToRegisteredInfoCache() {
        return btInfoToRegisteredInfoCache;
    }

    public int getMaxMetricNameLength() {
        return maxMetricNameLength;
    }

    public void setMaxMetricNameLength(int maxMetricNameLength) {
        // Any int is stored unchecked, including zero or negative values.
        this.maxMetricNameLength = maxMetricNameLength;
    }

    public long getBtId() {
        return btId;
    }

    public void setBtId(long btId) {
        this.btId = btId;
    }

    public String getBtName() {
        return btName;
    }

    public void setBtName(String btName) {
        this.btName = btName;
    }

    public String getAccountGUID() {
        return accountGUID;
    }

    public void setAccountGUID(String accountGUID) {
        this.accountGUID = accountGUID;
    }

    public String getControllerGUID() {
        return controllerGUID;
    }

    public void setControllerGUID(String controllerGUID) {
        this.controllerGUID = controllerGUID;
    }

    public long getTierId() {
        return tierId;
    }

    public void setTierId(long tierId) {
        this.tierId = tierId;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public String getGlobalAccountName() {
        return globalAccountName;
    }

    public void setGlobalAccountName(String globalAccountName) {
        this.globalAccountName = globalAccountName;
    }

    public boolean isUseNewAsyncCorrelation() {
        return useNewAsyncCorrelation;
    }

    public boolean isLagging() {
        return lagging;
    }

    public void setLagging(boolean lagging) {
        this.lagging = lagging;
    }

    public long getTimeSkew() {
        return timeSkew;
    }

    public void setTimeSkew(long timeSkew) {
        this.timeSkew = timeSkew;
    }

    public String getDefaultBtName() {
        return defaultBtName;
    }

    public void setDefaultBtName(String defaultBtName) {
        this.defaultBtName = defaultBtName;
    }
}
