/*
 * Describes the registration of an exit point by type, subtype and a list of identifying
 * properties, plus an event type and a version, using the Gson-annotated JSON names. Instances
 * compare by value over all five fields, so they can act as set elements or map keys to detect a
 * repeated registration.
 */
package com.appdynamics.serverless.tracers.aws.events;

import com.appdynamics.serverless.tracers.aws.exit.Property;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

@SuppressWarnings("unused")
public class BackendRegistrationEvent implements Event {
  @SerializedName("event_type")
  private String eventType;

  @SerializedName("exit_point_type")
  private String exitPointType;

  @SerializedName("exit_point_sub_type")
  private String exitPointSubType;

  @SerializedName("identifying_properties")
  private List<Property> identifyingProperties;

  @SerializedName("version")
  private String version;

  public BackendRegistrationEvent(
      String eventType,
      String exitPointType,
      String exitPointSubType,
      List<Property> identifyingProperties,
      String version) {
    this.eventType = eventType;
    this.exitPointType = exitPointType;
    this.exitPointSubType = exitPointSubType;
    // The list is kept by reference and not copied, so changing it afterwards changes this event's
    // equality, its hash code and its serialized content.
    this.identifyingProperties = identifyingProperties;
    this.version = version;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    BackendRegistrationEvent that = (BackendRegistrationEvent) o;
    return Objects.equals(eventType, that.eventType)
        && Objects.equals(exitPointType, that.exitPointType)
        && Objects.equals(exitPointSubType, that.exitPointSubType)
        && Objects.equals(identifyingProperties, that.identifyingProperties)
        && Objects.equals(version, that.version);
  }

  @Override
  public int hashCode() {

    return Objects.hash(eventType, exitPointType, exitPointSubType, identifyingProperties, version);
  }

  @Override
  public String toString() {
    return "BackendRegistrationEvent{"
        + "eventType='"
        + eventType
        + '\''
        + ", exitPointType='"
        + exitPointType
        + '\''
        + ", exitPointSubType='"
        + exitPointSubType
        + '\''
        + ", identifyingProperties="
        + identifyingProperties
        + ", version='"
        + version
        + '\''
        + '}';
  }
}
