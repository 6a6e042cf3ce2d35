/*
 * Holds one business-transaction timing record: account, application, tier, business-transaction
 * and transaction ids, start and end times, caller chain and version, with Gson JSON names taken
 * from the annotations. Values are set once in the constructor and read back only through getters;
 * there are no setters. Unlike the other event classes, it does not override equals or hashCode,
 * so two instances with identical fields are still unequal.
 */
package com.appdynamics.serverless.tracers.aws.events;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class BTEvent implements Event {
  @SerializedName("event_type")
  private String eventType;

  @SerializedName("account_id")
  private String accountId;

  @SerializedName("application_id")
  private long applicationId;

  @SerializedName("tier_id")
  private long tierId;

  @SerializedName("bt_id")
  private long btId;

  @SerializedName("transaction_guid")
  private String transactionGuid;

  @SerializedName("start_time")
  private long startTime;

  @SerializedName("end_time")
  private long endTime;

  @SerializedName("caller_chain")
  private String callerChain;

  @SerializedName("version")
  private String version;

  /**
   * applicationId, tierId and btId are adjacent long parameters, so swapping two of them still
   * compiles but stores the wrong ids.
   */
  public BTEvent(
      String eventType,
      String accountId,
      long applicationId,
      long tierId,
      long btId,
      String transactionGuid,
      long startTime,
      long endTime,
      String callerChain,
      String version) {
    this.eventType = eventType;
    this.accountId = accountId;
    this.applicationId = applicationId;
    this.tierId = tierId;
    this.btId = btId;
    this.transactionGuid = transactionGuid;
    this.startTime = startTime;
    this.endTime = endTime;
    // A null caller chain is replaced by the empty string, so getCallerChain and the serialized
    // caller_chain field never hold null: passing null stores "", and any non-null value is kept
    // as is. The other parameters are stored without such a check.
    if(null == callerChain) {
      this.callerChain = "";
    } else {
      this.callerChain = callerChain;
    }
    this.version = version;
  }

  public String getEventType() {
    return eventType;
  }

  public String getAccountId() {
    return accountId;
  }

  public long getApplicationId() {
    return applicationId;
  }

  public long getTierId() {
    return tierId;
  }

  public long getBtId() {
    return btId;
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

  public String getCallerChain() {
    return callerChain;
  }

  public String getVersion() {
    return version;
  }

  @Override
  public String toString() {
    return "BTEvent{" +
        "eventType='" + eventType + '\'' +
        ", accountId='" + accountId + '\'' +
        ", applicationId=" + applicationId +
        ", tierId=" + tierId +
        ", btId=" + btId +
        ", transactionGuid='" + transactionGuid + '\'' +
        ", startTime=" + startTime +
        ", endTime=" + endTime +
        ", callerChain='" + callerChain + '\'' +
        ", version='" + version + '\'' +
        '}';
  }
}
