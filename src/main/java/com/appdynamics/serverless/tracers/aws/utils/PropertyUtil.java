package com.appdynamics.serverless.tracers.aws.utils;

import com.appdynamics.serverless.tracers.aws.exit.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts a backend's identifying properties between the map callers use and the list sent on the
 * wire. A null argument gives an empty result.
 */
public class PropertyUtil {

    public static Map<String, String> toMap(List<Property> properties) {
        Map<String, String> map = new HashMap<>();
        if (properties != null) {
            properties.forEach(property -> map.put(property.getName(), property.getValue()));
        }
        return map;
    }

    public static List<Property> toPropertyList(Map<String, String> properties) {
        List<Property> list = new ArrayList<>();
        if (properties != null) {
            properties.forEach((name, value) -> list.add(new Property(name, value)));
        }
        return list;
    }
}
