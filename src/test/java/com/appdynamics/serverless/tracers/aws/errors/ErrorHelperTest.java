/*
 * Checks how ErrorHelper renders a throwable as text under a per-throwable frame limit and a total
 * character limit. The stack traces are set by hand so that the expected strings are exact.
 */
package com.appdynamics.serverless.tracers.aws.errors;

import com.appdynamics.serverless.tracers.aws.logging.AWSLambdaLogger;
import com.appdynamics.serverless.tracers.aws.logging.SysOutLogger;
import org.junit.jupiter.api.Test;

import java.io.IOException;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ErrorHelperTest {

    static final AWSLambdaLogger LOGGER = new SysOutLogger(AWSLambdaLogger.LogLevel.INFO);

    /**
     * Both the failure and its IOException cause get three frames, so a frame limit of 2 visibly
     * cuts each one.
     */
    static Throwable failureWithCause() {
        IOException cause = new IOException("disk");
        cause.setStackTrace(frames("Disk", 3));
        IllegalStateException failure = new IllegalStateException("save", cause);
        failure.setStackTrace(frames("Order", 3));
        return failure;
    }

    static StackTraceElement[] frames(String className, int count) {
        StackTraceElement[] frames = new StackTraceElement[count];
        for (int i = 0; i < count; i++) {
            frames[i] = new StackTraceElement(className, "m" + i, className + ".java", i + 1);
        }
        return frames;
    }

    @Test
    void detailKeepsLineLimitPerThrowable() {
        // Limit 2 is expected to apply to each throwable separately, so each part keeps two of its
        // three frames, while 4500 characters cuts nothing here.
        ErrorHelper helper = new ErrorHelper(LOGGER, new ExceptionOperations(LOGGER), 2, 4500);

        assertEquals("java.lang.IllegalStateException: save\n"
                + "\tat Order.m0(Order.java:1)\n"
                + "\tat Order.m1(Order.java:2)\n"
                + "Caused by: java.io.IOException: disk\n"
                + "\tat Disk.m0(Disk.java:1)\n"
                + "\tat Disk.m1(Disk.java:2)\n", helper.generateDetail(failureWithCause()));
        assertEquals("java.lang.IllegalStateException", helper.generateDisplayName(failureWithCause()));
    }

    @Test
    void detailIsCutAtTotalCharacterLimit() {
        ErrorHelper helper = new ErrorHelper(LOGGER, new ExceptionOperations(LOGGER), 200, 40);

        // The first line is 37 characters and its newline makes 38; the tab and the a of at reach
        // the limit of 40.
        assertEquals("java.lang.IllegalStateException: save\n\ta", helper.generateDetail(failureWithCause()));
    }
}
