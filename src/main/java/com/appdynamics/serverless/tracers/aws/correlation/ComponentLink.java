package com.appdynamics.serverless.tracers.aws.correlation;

import com.appdynamics.serverless.tracers.aws.exit.TransactionExitPointType;

/**
 * One hop of the caller chain: from a component, through an exit type and subtype, to a component.
 */
public class ComponentLink {

    private final String fromComponentID;
    private final String toComponentID;
    private final TransactionExitPointType exitPointType;
    private final String exitPointSubType;
    private String latestThreadAddId;

    public ComponentLink(String fromComponentID, String toComponentID, TransactionExitPointType exitPointType,
                         String exitPointSubType) {
        this.fromComponentID = fromComponentID;
        this.toComponentID = toComponentID;
        this.exitPointType = exitPointType;
        this.exitPointSubType = exitPointSubType;
    }

    public String getFromComponentID() {
        return fromComponentID;
    }

    public String getToComponentID() {
        return toComponentID;
    }

    public TransactionExitPointType getExitPointType() {
        return exitPointType;
    }

    public String getExitPointSubType() {
        return exitPointSubType;
    }

    public String getLatestThreadAddId() {
        return latestThreadAddId;
    }

    public void setLatestThreadAddId(String latestThreadAddId) {
        this.latestThreadAddId = latestThreadAddId;
    }

    /**
     * The length this hop adds to a metric name: "from|type|subtype|to|".
     */
    public int getMetricSegmentLength() {
        return fromComponentID.length() + exitPointType.name().length() + exitPointSubType.length()
                + toComponentID.length() + 4;
    }

    @Override
    public String toString() {
        return "ComponentLink{" +
                "fromComponentID='" + fromComponentID + '\'' +
                ", toComponentID='" + toComponentID + '\'' +
                ", exitPointType=" + exitPointType +
                ", exitPointSubType='" + exitPointSubType + '\'' +
                ", latestThreadAddId='" + latestThreadAddId + '\'' +
                '}';
    }
}
