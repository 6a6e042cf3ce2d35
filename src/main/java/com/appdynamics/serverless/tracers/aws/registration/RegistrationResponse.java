/*
 * Carries the reply that RegistrationService.getConfig returns, filled by Gson from the snake_case
 * keys named in SerializedName. It holds account and controller GUIDs, application and tier ids, a
 * time skew, a lagging flag, a global account name, and lists of RegisteredBackendInfo and
 * RegisteredBT entries. With no explicit constructor, any key missing from the JSON leaves its
 * field at the Java default of null, 0 or false. registeredIdsAvailable turns those defaults into
 * a single check that registration produced usable ids.
 */
package com.appdynamics.serverless.tracers.aws.registration;

import com.appdynamics.serverless.tracers.aws.exit.RegisteredBackendInfo;
import com.appdynamics.serverless.tracers.aws.transactions.RegisteredBT;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RegistrationResponse {

    @SerializedName(value = "account_guid")
    private String accountGuid;

    @SerializedName(value = "controller_guid")
    private String controllerGuid;

    /**
     * A primitive long, so an absent key reads as 0, which registeredIdsAvailable treats as not
     * registered.
     */
    @SerializedName(value = "application_id")
    private long applicationId;

    @SerializedName(value = "tier_id")
    private long tierId;

    /**
     * timeskew and lagging have getters but no setters, so only deserialization fills them.
     */
    @SerializedName(value = "time_skew")
    private long timeskew;

    @SerializedName(value = "lagging")
    private boolean lagging;

    /**
     * Null when "backends" is absent. The getter hands out this same list, so a caller that
     * modifies it changes this response.
     */
    @SerializedName(value = "backends")
    private List<RegisteredBackendInfo> registeredBackendInfos;

    @SerializedName(value = "bts")
    private List<RegisteredBT> registeredBTs;

    @SerializedName(value = "global_account_name")
    private String globalAccountName;

    /**
     * Requires both GUIDs to be non-null and both ids to be strictly positive. For example,
     * applicationId 12 with tierId 0 returns false. Empty-string GUIDs still pass, and the skew,
     * lists and global account name are not checked.
     */
    public boolean registeredIdsAvailable() {
        return null != accountGuid && controllerGuid != null && applicationId > 0 && tierId > 0;
    }

    public String getAccountGuid() {
        return accountGuid;
    }

    public void setAccountGuid(String accountGuid) {
        this.accountGuid = accountGuid;
    }

    public String getControllerGuid() {
        return controllerGuid;
    }

    public void setControllerGuid(String controllerGuid) {
        this.controllerGuid = controllerGuid;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public long getTierId() {
        return tierId;
    }

    public void setTierId(long tierId) {
        this.tierId = tierId;
    }

    public long getTimeskew() {
        return timeskew;
    }

    public boolean isLagging() {
        return lagging;
    }

    public List<RegisteredBackendInfo> getRegisteredBackendInfos() {
        return registeredBackendInfos;
    }

    public void setRegisteredBackendInfos(List<RegisteredBackendInfo> registeredBackendInfos) {
        this.registeredBackendInfos = registeredBackendInfos;
    }

    public List<RegisteredBT> getRegisteredBTs() {
        return registeredBTs;
    }

    public void setRegisteredBTs(List<RegisteredBT> registeredBTs) {
        this.registeredBTs = registeredBTs;
    }

    public String getGlobalAccountName() {
        return globalAccountName;
    }

    public void setGlobalAccountName(String globalAccountName) {
        this.globalAccountName = globalAccountName;
    }

    @Override
    public String toString() {
        return "RegistrationResponse{" +
                "accountGuid='" + accountGuid + '\'' +
                ", controllerGuid='" + controllerGuid + '\'' +
                ", applicationId=" + applicationId +
                ", tierId=" + tierId +
                ", timeskew=" + timeskew +
                ", lagging=" + lagging +
                ", registeredBackendInfos=" + registeredBackendInfos +
                ", registeredBTs=" + registeredBTs +
                ", globalAccountName=" + globalAccountName +
                '}';
    }
}
