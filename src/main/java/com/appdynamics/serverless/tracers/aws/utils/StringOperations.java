package com.appdynamics.serverless.tracers.aws.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Null-safe string helpers.
 */
public class StringOperations {

    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * Returns defaultValue for null or a value that is not a number.
     */
    public static int safeParseInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean safeParseBoolean(String value) {
        return Boolean.parseBoolean(value);
    }

    public static boolean eqOrNull(String first, String second) {
        return Objects.equals(first, second);
    }

    /**
     * Never null: a null or empty value gives an empty list.
     */
    public static List<String> parseCommaSeparatedString(String value) {
        if (!isNotEmpty(value)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(value.split(",")));
    }
}
