/*
 * A fixed Lambda Context for tests, in which only the client context can be set and the logger
 * prints to standard output.
 */
package com.appdynamics.serverless.tracers.aws.api;

import com.amazonaws.services.lambda.runtime.ClientContext;
import com.amazonaws.services.lambda.runtime.CognitoIdentity;
import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.LambdaLogger;

/**
 * The Lambda context of function "fn", version "1".
 */
class TestContext implements Context {

    /**
     * Prints without adding a newline, and the byte form decodes with the platform default
     * charset.
     */
    static final LambdaLogger LOGGER = new LambdaLogger() {
        public void log(String message) {
            System.out.print(message);
        }

        public void log(byte[] message) {
            System.out.print(new String(message));
        }
    };

    /**
     * Null unless a test assigns it, as the client-context header test does.
     */
    ClientContext clientContext;

    public String getAwsRequestId() {
        return "request-1";
    }

    public String getLogGroupName() {
        return null;
    }

    public String getLogStreamName() {
        return null;
    }

    public String getFunctionName() {
        return "fn";
    }

    public String getFunctionVersion() {
        return "1";
    }

    public String getInvokedFunctionArn() {
        return "arn:aws:lambda:us-east-1:123456789012:function:fn";
    }

    public CognitoIdentity getIdentity() {
        return null;
    }

    public ClientContext getClientContext() {
        return clientContext;
    }

    /**
     * Remaining time is fixed at 30000 ms and never counts down.
     */
    public int getRemainingTimeInMillis() {
        return 30000;
    }

    public int getMemoryLimitInMB() {
        return 512;
    }

    public LambdaLogger getLogger() {
        return LOGGER;
    }
}
