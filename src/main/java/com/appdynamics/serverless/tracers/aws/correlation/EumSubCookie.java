package com.appdynamics.serverless.tracers.aws.correlation;

/**
 * EUM metadata entries; toString is the short key written in the response header.
 */
public enum EumSubCookie {
    CLIENT_REQUEST_GUID("g"),
    GLOBAL_ACCOUNT_KEY("n"),
    BT_ID("i"),
    BT_DURATION("d");

    private final String key;

    EumSubCookie(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
