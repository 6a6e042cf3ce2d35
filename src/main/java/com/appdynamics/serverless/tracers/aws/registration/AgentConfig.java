/*
 * Holds the function identity and controller settings that RegistrationService.getConfig takes as
 * its argument. SerializedName gives each field the snake_case key Gson uses when it reads or
 * writes this object. An instance is built from explicit values, or by copying the eight matching
 * getters of an AppDynamics.Config. Equality and hashing cover all eight fields, so two configs
 * built from the same settings compare equal and hash alike.
 */
package com.appdynamics.serverless.tracers.aws.registration;

import com.appdynamics.serverless.tracers.aws.api.AppDynamics;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class AgentConfig {

    @SerializedName(value = "account_name")
    private String accountName;

    @SerializedName(value = "application_name")
    private String applicationName;

    @SerializedName(value = "tier_name")
    private String tierName;

    @SerializedName(value = "controller_host")
    private String controllerHost;

    /**
     * A primitive int, so it can never be null and is compared with == in equals, not with
     * Objects.equals.
     */
    @SerializedName(value = "controller_port")
    private int controllerPort;

    @SerializedName(value = "function_name")
    private String functionName;

    @SerializedName(value = "function_version")
    private String functionVersion;

    @SerializedName(value = "invoked_function_arn")
    private String invokedFunctionArn;

    /**
     * Values are stored as given, with no null or range checks. Null strings are allowed because
     * equals and hashCode go through Objects.equals and Objects.hash.
     */
    public AgentConfig(final String accountName, final String applicationName, final String tierName, final String controllerHost,
                       final int controllerPort, final String functionName, final String functionVersion, final String invokedFunctionArn) {
        this.accountName = accountName;
        this.applicationName = applicationName;
        this.tierName = tierName;
        this.controllerHost = controllerHost;
        this.controllerPort = controllerPort;
        this.functionName = functionName;
        this.functionVersion = functionVersion;
        this.invokedFunctionArn = invokedFunctionArn;
    }

    /**
     * Each getter is called once, in the order of the main constructor's parameters. A null
     * configuration throws NullPointerException at the first getter.
     */
    public AgentConfig(final AppDynamics.Config configuration) {
        this(configuration.getAccountName(),
                configuration.getApplicationName(),
                configuration.getTierName(),
                configuration.getControllerHost(),
                configuration.getControllerPort(),
                configuration.getFunctionName(),
                configuration.getFunctionVersion(),
                configuration.getInvokedFunctionArn());
    }

    @Override
    public String toString() {
        // Gson reads the fields directly, not this text, so changing this format does not change
        // the serialized form.
        return "AgentConfig{" +
                "accountName='" + accountName + '\'' +
                ", applicationName='" + applicationName + '\'' +
                ", tierName='" + tierName + '\'' +
                ", controllerHost=" + controllerHost + '\'' +
                ", controllerPort=" + controllerPort +
                ", functionName=" + functionName + '\'' +
                ", functionVersion='" + functionVersion + '\'' +
                ", invokedFunctionArn='" + invokedFunctionArn + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass instead of using instanceof means no subclass instance ever equals a
        // plain AgentConfig, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        AgentConfig that = (AgentConfig) o;
        return controllerPort == that.controllerPort &&
                Objects.equals(accountName, that.accountName) &&
                Objects.equals(applicationName, that.applicationName) &&
                Objects.equals(tierName, that.tierName) &&
                Objects.equals(controllerHost, that.controllerHost) &&
                Objects.equals(functionName, that.functionName) &&
                Objects.equals(functionVersion, that.functionVersion) &&
                Objects.equals(invokedFunctionArn, that.invokedFunctionArn);
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, so equal configs give equal hashes,
        // as HashMap and HashSet require.
        return Objects.hash(accountName, applicationName, tierName, controllerHost, controllerPort, functionName, functionVersion, invokedFunctionArn);
    }
}
