package com.appdynamics.serverless.tracers.aws.resolution;

/**
 * A backend that resolved to nothing, written as "UNRESOLVED_" and the backend id.
 */
public class UnresolvedExitComponent extends AExitComponent {

    public UnresolvedExitComponent(long backendId) {
        super(backendId);
    }

    @Override
    public String getExitComponentAsStr() {
        return "UNRESOLVED_" + getBackendId();
    }
}
