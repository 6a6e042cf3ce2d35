/*
 * Reads values from an AWS Lambda context, passed as a plain Object, by calling its no-argument
 * methods reflectively. Each public getter names one method and delegates to invokeMethod, which
 * logs an error and returns null on any failure.
 */
package com.appdynamics.serverless.tracers.aws.utils;

import com.appdynamics.serverless.tracers.aws.logging.AWSLambdaLogger;

import java.lang.reflect.Method;

public class AWSLambdaContextUtil {

    public String getFunctionName(Object target, AWSLambdaLogger logger) {
        return (String)invokeMethod(target, "getFunctionName", logger);
    }

    public String getFunctionVersion(Object target, AWSLambdaLogger logger) {
        return (String)invokeMethod(target, "getFunctionVersion", logger);
    }

    public Object getLambdaLogger(Object target, AWSLambdaLogger logger) {
        return invokeMethod(target, "getLogger", logger);
    }

    public String getInvokedFunctionArn(Object target, AWSLambdaLogger logger) {
        return (String)invokeMethod(target, "getInvokedFunctionArn", logger);
    }

    /**
     * getDeclaredMethod searches only the target's own runtime class. An inherited method, a null
     * target or an exception thrown by the call all end in the catch and yield null.
     */
    private Object invokeMethod(Object target, String mName, AWSLambdaLogger logger) {
        try {
            Class<?> cls = target.getClass();
            Method m = cls.getDeclaredMethod(mName);
            m.setAccessible(true);
            return m.invoke(target);
        } catch (Exception e) {
            logger.log(AWSLambdaLogger.LogLevel.ERROR, "Error reflecting => %s", e.getMessage());
            return null;
        }
    }
}
