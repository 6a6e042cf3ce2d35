/*
 * Holds the mutable state of one traced transaction: its request GUID, application id and the id
 * and name given at construction, flags, timestamps, caller chain data, and the exit calls made
 * while it runs. It is a plain holder with no logic and no synchronization: callers set and read
 * each field through getters and setters. Exit calls are tracked both as a single current call and
 * as a map keyed by exit point id, and the class never keeps the two in step.
 */
package com.appdynamics.serverless.tracers.aws.transactions;

import com.appdynamics.serverless.tracers.aws.correlation.ComponentLink;
import com.appdynamics.serverless.tracers.aws.correlation.HeaderChain;
import com.appdynamics.serverless.tracers.aws.exit.CurrentExitCall;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CurrentTransactionContext {
    /**
     * Starts at 0 and is never changed by this class, so any counting happens in callers through
     * the getter and setter.
     */
    private int correlatedExitCallCounter;
    private List<ComponentLink> callerComponentList;
    private CurrentExitCall currentExitCall;
    private HeaderChain headerChain;

    private boolean debugRequired;
    private boolean snapshotEnabled;
    private boolean devModeEnabled;

    private String requestGUID;
    /**
     * Set only by the constructor and read only by toString, since there is no getter or setter.
     */
    private String btName;
    private long btId;
    private String correlatedSequenceString;

    // time skew correction
    private String skewAdjustedBeginTimestamp;
    private boolean forceHotspotSnapshot;
    private boolean hotspotCollectingCPUTime;
    
    private boolean continuingTransaction;

    private long componentID;

    private long applicationID;
    
    private boolean doNotResolve;
    private String accountGUID;
    private long startTimeInMs;
    /**
     * Written through setIsAsync2ContinuingTransaction rather than a plain setter name, and read
     * through isAsync2ContinuingTransaction.
     */
    private boolean async2ContinuingTransaction;

    /**
     * Has a setter but no getter, so outside this class only toString shows its value.
     */
    private String correlationHeader;

    private String controllerGUID;
    private String callerChainAsString;
    
    //maps exit point id to exit call data
    private Map<String, CurrentExitCall> id2ExitCalls = new HashMap<>();

    /**
     * Only these four values are given up front. Every other field starts at its Java default of
     * 0, false or null, except id2ExitCalls, which starts as an empty HashMap so callers can put
     * entries without a null check.
     */
    public CurrentTransactionContext(final String requestGUID, final long btId, final String btName, final long applicationID) {
        this.requestGUID = requestGUID;
        this.btId = btId;
        this.btName = btName;
        this.applicationID = applicationID;
    }

	/**
	 * Returns the live, unsynchronized HashMap, not a copy, so entries a caller puts are visible
	 * to every later reader of this context.
	 */
	public Map<String, CurrentExitCall> getId2ExitCalls() {
		return id2ExitCalls;
	}

	/**
	 * Replaces the map reference outright. After a null is passed, the getter returns null.
	 */
	public void setId2ExitCalls(Map<String, CurrentExitCall> id2ExitCalls) {
		this.id2ExitCalls = id2ExitCalls;
	}

	public void setIsAsync2ContinuingTransaction(boolean value) {
        this.async2ContinuingTransaction = value;
    }

    /**
     * btId and applicationID have getters but no setters, so they keep their constructor values
     * for the life of the context.
     */
    public long getBtId() {
        return btId;
    }

    public int getCorrelatedExitCallCounter() {
        return correlatedExitCallCounter;
    }

    public void setCorrelatedExitCallCounter(int correlatedExitCallCounter) {
        this.correlatedExitCallCounter = correlatedExitCallCounter;
    }

    public List<ComponentLink> getCallerComponentList() {
        return callerComponentList;
    }

    public void setCallerComponentList(List<ComponentLink> callerComponentList) {
        this.callerComponentList = callerComponentList;
    }

    public CurrentExitCall getCurrentExitCall() {
        return currentExitCall;
    }

    /**
     * Stores one exit call independently of id2ExitCalls. Setting it neither adds to nor removes
     * from the map.
     */
    public void setCurrentExitCall(CurrentExitCall currentExitCall) {
        this.currentExitCall = currentExitCall;
    }

    public HeaderChain getHeaderChain() {
        return headerChain;
    }

    public void setHeaderChain(HeaderChain headerChain) {
        this.headerChain = headerChain;
    }

    public boolean isDebugRequired() {
        return debugRequired;
    }

    public void setDebugRequired(boolean debugRequired) {
        this.debugRequired = debugRequired;
    }

    public boolean isSnapshotEnabled() {
        return snapshotEnabled;
    }

    public void setSnapshotEnabled(boolean snapshotEnabled) {
        this.snapshotEnabled = snapshotEnabled;
    }

    public boolean isDevModeEnabled() {
        return devModeEnabled;
    }

    public void setDevModeEnabled(boolean devModeEnabled) {
        this.devModeEnabled = devModeEnabled;
    }

    public String getRequestGUID() {
        return requestGUID;
    }

    /**
     * Unlike btId, the request GUID can be replaced after construction.
     */
    public void setRequestGUID(String requestGUID) {
        this.requestGUID = requestGUID;
    }

    public String getCorrelatedSequenceString() {
        return correlatedSequenceString;
    }

    public void setCorrelatedSequenceString(String correlatedSequenceString) {
        this.correlatedSequenceString = correlatedSequenceString;
    }

    public String getSkewAdjustedBeginTimestamp() {
        return skewAdjustedBeginTimestamp;
    }

    public void setSkewAdjustedBeginTimestamp(String skewAdjustedBeginTimestamp) {
        this.skewAdjustedBeginTimestamp = skewAdjustedBeginTimestamp;
    }

    public boolean isForceHotspotSnapshot() {
        return forceHotspotSnapshot;
    }

    public void setForceHotspotSnapshot(boolean forceHotspotSnapshot) {
        this.forceHotspotSnapshot = forceHotspotSnapshot;
    }

    public boolean isHotspotCollectingCPUTime() {
        return hotspotCollectingCPUTime;
    }

    public void setHotspotCollectingCPUTime(boolean hotspotCollectingCPUTime) {
        this.hotspotCollectingCPUTime = hotspotCollectingCPUTime;
    }

    public boolean isContinuingTransaction() {
        return continuingTransaction;
    }

    public void setContinuingTransaction(boolean continuingTransaction) {
        this.continuingTransaction = continuingTransaction;
    }

    public long getComponentID() {
        return componentID;
    }

    public void setComponentID(long componentID) {
        this.componentID = componentID;
    }

    public long getApplicationID() {
        return applicationID;
    }

    public boolean isDoNotResolve() {
        return doNotResolve;
    }

    public void setDoNotResolve(boolean doNotResolve) {
        this.doNotResolve = doNotResolve;
    }

    public String getAccountGUID() {
        return accountGUID;
    }

    public void setAccountGUID(String accountGUID) {
        this.accountGUID = accountGUID;
    }

    /**
     * Stays 0 until set, since the constructor records no start time.
     */
    public long getStartTimeInMs() {
        return startTimeInMs;
    }

    public void setStartTimeInMs(long startTimeInMs) {
        this.startTimeInMs = startTimeInMs;
    }

    public boolean isAsync2ContinuingTransaction() {
        return async2ContinuingTransaction;
    }

    public void setCorrelationHeader(String correlationHeader) {
        this.correlationHeader = correlationHeader;
    }

    public String getControllerGUID() {
        return controllerGUID;
    }

    public void setControllerGUID(String controllerGUID) {
        this.controllerGUID = controllerGUID;
    }

    public String getCallerChainAsString() {
        return callerChainAsString;
    }

    public void setCallerChainAsString(String callerChainAsString) {
        this.callerChainAsString = callerChainAsString;
    }

    @Override
    public String toString() {
        // Includes btName and correlationHeader, which no getter exposes, but leaves out
        // id2ExitCalls.
        return "CurrentTransactionContext{" +
                "correlatedExitCallCounter=" + correlatedExitCallCounter +
                ", callerComponentList=" + callerComponentList +
                ", currentExitCall=" + currentExitCall +
                ", headerChain=" + headerChain +
                ", debugRequired=" + debugRequired +
                ", snapshotEnabled=" + snapshotEnabled +
                ", devModeEnabled=" + devModeEnabled +
                ", requestGUID='" + requestGUID + '\'' +
                ", btName='" + btName + '\'' +
                ", btId=" + btId +
                ", correlatedSequenceString='" + correlatedSequenceString + '\'' +
                ", skewAdjustedBeginTimestamp='" + skewAdjustedBeginTimestamp + '\'' +
                ", forceHotspotSnapshot=" + forceHotspotSnapshot +
                ", hotspotCollectingCPUTime=" + hotspotCollectingCPUTime +
                ", continuingTransaction=" + continuingTransaction +
                ", componentID=" + componentID +
                ", applicationID=" + applicationID +
                ", doNotResolve=" + doNotResolve +
                ", accountGUID='" + accountGUID + '\'' +
                ", startTimeInMs=" + startTimeInMs +
                ", async2ContinuingTransaction=" + async2ContinuingTransaction +
                ", correlationHeader='" + correlationHeader + '\'' +
                ", controllerGUID='" + controllerGUID + '\'' +
                ", callerChainAsString='" + callerChainAsString + '\'' +
                '}';
    }
}
