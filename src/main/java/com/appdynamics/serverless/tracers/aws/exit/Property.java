package com.appdynamics.serverless.tracers.aws.exit;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * One name/value pair of a backend's identifying properties.
 */
public class Property {

  @SerializedName("name")
  private String name;

  @SerializedName("value")
  private String value;

  public Property(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Property that = (Property) o;
    return Objects.equals(name, that.name) && Objects.equals(value, that.value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, value);
  }

  @Override
  public String toString() {
    return "Property{" +
        "name='" + name + '\'' +
        ", value='" + value + '\'' +
        '}';
  }
}
