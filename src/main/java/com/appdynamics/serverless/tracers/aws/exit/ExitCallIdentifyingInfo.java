package com.appdynamics.serverless.tracers.aws.exit;

import java.util.Map;
import java.util.Objects;

/**
 * Key of the registered backend cache: exit type, subtype and identifying properties.
 */
public class ExitCallIdentifyingInfo {

  private final String exitType;

  private final String exitSubType;

  private final Map<String, String> identifyingProperties;

  public ExitCallIdentifyingInfo(String exitType, String exitSubType, Map<String, String> identifyingProperties) {
    this.exitType = exitType;
    this.exitSubType = exitSubType;
    this.identifyingProperties = identifyingProperties;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ExitCallIdentifyingInfo that = (ExitCallIdentifyingInfo) o;
    return Objects.equals(exitType, that.exitType)
        && Objects.equals(exitSubType, that.exitSubType)
        && Objects.equals(identifyingProperties, that.identifyingProperties);
  }

  @Override
  public int hashCode() {
    return Objects.hash(exitType, exitSubType, identifyingProperties);
  }

}
