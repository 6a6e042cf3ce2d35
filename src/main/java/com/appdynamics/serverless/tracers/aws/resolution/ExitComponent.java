package com.appdynamics.serverless.tracers.aws.resolution;

/**
 * A backend resolved to a component of this application, written as the component id.
 */
public class ExitComponent extends AExitComponent {

    private final Long componentId;

    public ExitComponent(Long componentId, Long backendId) {
        super(backendId);
        this.componentId = componentId;
    }

    @Override
    public String getExitComponentAsStr() {
        return String.valueOf(componentId);
    }
}
