package com.appdynamics.serverless.tracers.aws.resolution;

/**
 * A backend resolved to another application of the same account, written as "APP_" and its id.
 */
public class ExitForeignAppComponent extends AExitComponent {

    private final long appId;

    public ExitForeignAppComponent(long appId, long backendId) {
        super(backendId);
        this.appId = appId;
    }

    @Override
    public String getExitComponentAsStr() {
        return "APP_" + appId;
    }
}
