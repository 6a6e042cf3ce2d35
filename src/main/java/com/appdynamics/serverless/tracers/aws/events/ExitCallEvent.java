/*
 * Records one exit call made during a business transaction: account, application, tier,
 * business-transaction, transaction and backend ids, start and end times, a backend state and the
 * caller chain, under the Gson-annotated JSON names. Fields are set only by the constructor and
 * are read through getters. equals and hashCode cover all twelve fields, so two calls that differ
 * only in timing count as distinct.
 */
package com.appdynamics.serverless.tracers.aws.events;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

@SuppressWarnings("unused")
public class ExitCallEvent implements Event {
  @SerializedName("account_id")
  private String accountId;

  @SerializedName("event_type")
  private String eventType;

  @SerializedName("application_id")
  private long applicationId;

  @SerializedName("bt_id")
  private long btId;

  @SerializedName("tier_id")
  private long tierId;

  @SerializedName("caller_chain")
  private String callerChain;

  @SerializedName("transaction_guid")
  private String transactionGuid;

  @SerializedName("start_time")
  private long startTime;

  @SerializedName("end_time")
  private long endTime;

  @SerializedName("backend_state")
  private String backendState;

  @SerializedName("backend_id")
  private long backendId;

  @SerializedName("version")
  private String version;

  /**
   * This parameter order differs from BTEvent's: accountId comes before eventType, and btId before
   * tierId. Each pair shares a type, so passing arguments in BTEvent's order compiles but swaps
   * the values.
   */
  public ExitCallEvent(
      String accountId,
      String eventType,
      long applicationId,
      long btId,
      long tierId,
      String callerChain,
      String transactionGuid,
      long startTime,
      long endTime,
      String backendState,
      long backendId,
      String version) {
    this.accountId = accountId;
    this.eventType = eventType;
    this.applicationId = applicationId;
    this.btId = btId;
    this.tierId = tierId;
    // A null caller chain is kept as null here, unlike BTEvent, which turns it into an empty
    // string.
    this.callerChain = callerChain;
    this.transactionGuid = transactionGuid;
    this.startTime = startTime;
    this.endTime = endTime;
    this.backendState = backendState;
    this.backendId = backendId;
    this.version = version;
  }

  public String getAccountId() {
    return accountId;
  }

  public String getEventType() {
    return eventType;
  }

  public long getApplicationId() {
    return applicationId;
  }

  public long getBtId() {
    return btId;
  }

  public long getTierId() {
    return tierId;
  }

  public String getCallerChain() {
    return callerChain;
  }

  public String getTransactionGuid() {
    return transactionGuid;
  }

  public long getStartTime() {
    return startTime;
  }

  public long getEndTime() {
    return endTime;
  }

  public String getBackendState() {
    return backendState;
  }

  public long getBackendId() {
    return backendId;
  }

  public String getVersion() {
    return version;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ExitCallEvent that = (ExitCallEvent) o;
    // The six long fields are compared with == first. The && chain stops at the first mismatch, so
    // Objects.equals runs on the strings only when all numbers agree, and it treats two nulls as
    // equal.
    return applicationId == that.applicationId
        && btId == that.btId
        && tierId == that.tierId
        && startTime == that.startTime
        && endTime == that.endTime
        && backendId == that.backendId
        && Objects.equals(accountId, that.accountId)
        && Objects.equals(eventType, that.eventType)
        && Objects.equals(callerChain, that.callerChain)
        && Objects.equals(transactionGuid, that.transactionGuid)
        && Objects.equals(backendState, that.backendState)
        && Objects.equals(version, that.version);
  }

  @Override
  public int hashCode() {
    // Objects.hash boxes each long into its argument array and uses the same twelve fields as
    // equals, so equal events always get equal hash codes.
    return Objects.hash(
        accountId,
        eventType,
        applicationId,
        btId,
        tierId,
        callerChain,
        transactionGuid,
        startTime,
        endTime,
        backendState,
        backendId,
        version);
  }

  @Override
  public String toString() {
    return "ExitCallEvent{" +
        "accountId='" + accountId + '\'' +
        ", eventType='" + eventType + '\'' +
        ", applicationId=" + applicationId +
        ", btId=" + btId +
        ", tierId=" + tierId +
        ", callerChain='" + callerChain + '\'' +
        ", transactionGuid='" + transactionGuid + '\'' +
        ", startTime=" + startTime +
        ", endTime=" + endTime +
        ", backendState='" + backendState + '\'' +
        ", backendId=" + backendId +
        ", version='" + version + '\'' +
        '}';
  }
}
