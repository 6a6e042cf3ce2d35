package com.appdynamics.serverless.tracers.aws.utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Encodes the thread chain of a caller chain, keyed by 1-based position, as "1:id;3:id". The
 * characters used are none of the correlation header's own separators.
 */
public class ThreadChainParserUtil {

    public static String encodeThreadChain(Map<Integer, String> threadChain) {
        StringBuilder sb = new StringBuilder();
        new TreeMap<>(threadChain).forEach((position, id) -> {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(position).append(':').append(id);
        });
        return sb.toString();
    }

    /**
     * A null or empty string gives an empty map; an entry without a numeric position is skipped.
     */
    public static Map<Integer, String> parseThreadChain(String threadChain) {
        Map<Integer, String> map = new LinkedHashMap<>();
        if (!StringOperations.isNotEmpty(threadChain)) {
            return map;
        }
        for (String entry : threadChain.split(";")) {
            int separator = entry.indexOf(':');
            if (separator > 0) {
                int position = StringOperations.safeParseInt(entry.substring(0, separator), -1);
                if (position > 0) {
                    map.put(position, entry.substring(separator + 1));
                }
            }
        }
        return map;
    }
}
