/*
 * Holds the registration result for an exit backend as Gson maps it from snake_case JSON keys: the
 * backend id, how it was resolved and to which entity, the exit type and subtype, and the
 * identifying properties. RegisteredExitCall reads the resolution type and ids to choose which
 * exit component to build, so the federated fields matter only when the type is FEDERATED_APP.
 */
package com.appdynamics.serverless.tracers.aws.exit;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RegisteredBackendInfo {

  /**
   * Resolution outcome; each constant selects one exit component class in RegisteredExitCall.
   */
  public enum ResolvedEntityType {
    UNRESOLVED,
    COMPONENT,
    FOREIGN_APP,
    FEDERATED_APP
  }

  @SerializedName("federated_account_guid")
  private String federatedAccountGuid;

  @SerializedName("federated_app_id")
  private long federatedAppId;

  @SerializedName("backend_id")
  private long backendId;

  /**
   * Boxed, so an absent JSON value stays null rather than becoming 0.
   */
  @SerializedName("resolved_entity_id")
  private Long resolvedToEntityId;

  @SerializedName("resolved_entity_type")
  private ResolvedEntityType resolvedToEntityType;

  @SerializedName("exit_point_type")
  private String exitType;

  @SerializedName("exit_point_sub_type")
  private String exitSubType;

  @SerializedName("identifying_properties")
  private List<Property> identifyingProperties;

  public String getFederatedAccountGuid() {
    return federatedAccountGuid;
  }

  public void setFederatedAccountGuid(String federatedAccountGuid) {
    this.federatedAccountGuid = federatedAccountGuid;
  }

  public long getFederatedAppId() {
    return federatedAppId;
  }

  public void setFederatedAppId(long federatedAppId) {
    this.federatedAppId = federatedAppId;
  }

  public long getBackendId() {
    return backendId;
  }

  public void setBackendId(long backendId) {
    this.backendId = backendId;
  }

  /**
   * Unboxes the Long field, so callers need a resolved entity id to be set; with a null value this
   * throws NullPointerException.
   */
  public long getResolvedToEntityId() {
    return resolvedToEntityId;
  }

  public void setResolvedToEntityId(Long resolvedToEntityId) {
    this.resolvedToEntityId = resolvedToEntityId;
  }

  public ResolvedEntityType getResolvedToEntityType() {
    return resolvedToEntityType;
  }

  public void setResolvedToEntityType(
          ResolvedEntityType resolvedToEntityType) {
    this.resolvedToEntityType = resolvedToEntityType;
  }

  public String getExitType() {
    return exitType;
  }

  public void setExitType(String exitType) {
    this.exitType = exitType;
  }

  public String getExitSubType() {
    return exitSubType;
  }

  public void setExitSubType(String exitSubType) {
    this.exitSubType = exitSubType;
  }

  public List<Property> getIdentifyingProperties() {
    return identifyingProperties;
  }

  public void setIdentifyingProperties(List<Property> identifyingProperties) {
    this.identifyingProperties = identifyingProperties;
  }

  @Override
  public String toString() {
    // Leaves out the federated account GUID and federated app id.
    return "RegisteredBackendInfo{" +
            "backendId=" + backendId +
            ", resolvedToEntityId=" + resolvedToEntityId +
            ", resolvedToEntityType=" + resolvedToEntityType +
            ", exitType='" + exitType + '\'' +
            ", exitSubType='" + exitSubType + '\'' +
            ", identifyingProperties=" + identifyingProperties +
            '}';
  }
}
