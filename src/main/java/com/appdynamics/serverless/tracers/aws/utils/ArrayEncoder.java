package com.appdynamics.serverless.tracers.aws.utils;

import java.util.List;
import java.util.stream.Collectors;

public class ArrayEncoder {

    /**
     * Joins the entries with the separator, for example [1, 2] and ',' give "1,2".
     */
    public static String stringArrayToString(List<String> values, char separator) {
        return values.stream().collect(Collectors.joining(String.valueOf(separator)));
    }
}
