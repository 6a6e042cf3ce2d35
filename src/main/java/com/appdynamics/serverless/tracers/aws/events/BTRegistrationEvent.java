/*
 * Describes the registration of an entry point by name and type, together with an event type and a
 * version, using the Gson-annotated JSON names. It has value semantics: equals and hashCode
 * compare all four strings, so a hash-based set keeps only one of several identical registrations.
 * No getters are declared, so the fields leave the object only through toString, equals/hashCode
 * or reflective serialization.
 */
package com.appdynamics.serverless.tracers.aws.events;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

@SuppressWarnings("unused")
public class BTRegistrationEvent implements Event {
  @SerializedName("event_type")
  private String eventType;

  @SerializedName("entry_point_name")
  private String entryPointName;

  @SerializedName("entry_point_type")
  private String entryPointType;

  @SerializedName("version")
  private String version;

  public BTRegistrationEvent(
      String eventType,
      String entryPointName,
      String entryPointType,
      String version) {
    this.eventType = eventType;
    this.entryPointName = entryPointName;
    this.entryPointType = entryPointType;
    this.version = version;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass instead of using instanceof means an instance of a subclass never equals
    // a BTRegistrationEvent, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    BTRegistrationEvent that = (BTRegistrationEvent) o;
    return Objects.equals(eventType, that.eventType) &&
        Objects.equals(entryPointName, that.entryPointName) &&
        Objects.equals(entryPointType, that.entryPointType) &&
        Objects.equals(version, that.version);
  }

  @Override
  public int hashCode() {

    return Objects.hash(eventType, entryPointName, entryPointType, version);
  }

  @Override
  public String toString() {
    return "BTRegistrationEvent{" +
        "eventType='" + eventType + '\'' +
        ", entryPointName='" + entryPointName + '\'' +
        ", entryPointType='" + entryPointType + '\'' +
        ", version='" + version + '\'' +
        '}';
  }
}
