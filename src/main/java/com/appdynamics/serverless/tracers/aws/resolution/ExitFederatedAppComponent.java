package com.appdynamics.serverless.tracers.aws.resolution;

/**
 * A backend resolved to an application of another account, written as "FEDAPP_", the account GUID
 * and the application id.
 */
public class ExitFederatedAppComponent extends AExitComponent {

    private final String accountGuid;

    private final long appId;

    public ExitFederatedAppComponent(String accountGuid, long appId, long backendId) {
        super(backendId);
        this.accountGuid = accountGuid;
        this.appId = appId;
    }

    @Override
    public String getExitComponentAsStr() {
        return "FEDAPP_" + accountGuid + "_" + appId;
    }
}
