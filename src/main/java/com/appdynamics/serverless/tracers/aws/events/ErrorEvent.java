/*
 * Records one error tied to an account, application, tier, business transaction and backend,
 * carrying an error name, message, HTTP status code and caller chain under the Gson-annotated JSON
 * names. Every value is set in the constructor and there are no getters, so the values leave the
 * object only through toString, equals/hashCode or reflective serialization. Equality and hashing
 * cover all eleven fields.
 */
package com.appdynamics.serverless.tracers.aws.events;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class ErrorEvent implements Event {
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

  @SerializedName("backend_id")
  private long backendId;

  @SerializedName("caller_chain")
  private String callerChain;

  @SerializedName("error_name")
  private String errorName;

  @SerializedName("error_message")
  private String errorMessage;

  @SerializedName("version")
  private String version;

  @SerializedName("http_status_code")
  private int httpStatusCode;

  /**
   * The four long ids are adjacent, and so are callerChain, errorName, errorMessage and version,
   * which are all Strings; swapping arguments within either run compiles without error.
   */
  public ErrorEvent(
      String eventType,
      String accountId,
      long applicationId,
      long tierId,
      long btId,
      long backendId,
      String callerChain,
      String errorName,
      String errorMessage,
      String version,
      int httpStatusCode) {
    this.eventType = eventType;
    this.accountId = accountId;
    this.applicationId = applicationId;
    this.tierId = tierId;
    this.btId = btId;
    this.backendId = backendId;
    // Unlike BTEvent, this class stores a null caller chain as null instead of turning it into an
    // empty string.
    this.callerChain = callerChain;
    this.errorName = errorName;
    this.errorMessage = errorMessage;
    this.version = version;
    this.httpStatusCode = httpStatusCode;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ErrorEvent that = (ErrorEvent) o;
    // The primitive fields are compared with == first. The && chain stops at the first mismatch,
    // so the string comparisons run only when every number agrees, and Objects.equals treats two
    // nulls as equal.
    return applicationId == that.applicationId
        && tierId == that.tierId
        && btId == that.btId
        && backendId == that.backendId
        && httpStatusCode == that.httpStatusCode
        && Objects.equals(eventType, that.eventType)
        && Objects.equals(accountId, that.accountId)
        && Objects.equals(callerChain, that.callerChain)
        && Objects.equals(errorName, that.errorName)
        && Objects.equals(errorMessage, that.errorMessage)
        && Objects.equals(version, that.version);
  }

  @Override
  public int hashCode() {
    return Objects.hash(
        eventType,
        accountId,
        applicationId,
        tierId,
        btId,
        backendId,
        callerChain,
        errorName,
        errorMessage,
        version,
        httpStatusCode);
  }

  @Override
  public String toString() {
    return "ErrorEvent{"
        + "eventType='"
        + eventType
        + '\''
        + ", accountId='"
        + accountId
        + '\''
        + ", applicationId="
        + applicationId
        + ", tierId="
        + tierId
        + ", btId="
        + btId
        + ", backendId="
        + backendId
        + ", callerChain='"
        + callerChain
        + '\''
        + ", errorName='"
        + errorName
        + '\''
        + ", errorMessage='"
        + errorMessage
        + '\''
        + ", version='"
        + version
        + '\''
        + ", httpStatusCode="
        + httpStatusCode
        + '}';
  }
}
