package com.appdynamics.serverless.tracers.aws.resolution;

/**
 * What a registered backend resolved to. The string form goes into the outgoing header's cidto
 * chain, and uses none of the header's separators.
 */
public abstract class AExitComponent {

    private final long backendId;

    protected AExitComponent(long backendId) {
        this.backendId = backendId;
    }

    public abstract String getExitComponentAsStr();

    public long getBackendId() {
        return backendId;
    }
}
