/*
 * Gathers EUM sub-cookie pairs for one transaction and renders them as "key:value" strings;
 * startTransaction must run first because it clears pairs left by the previous transaction.
 */
package com.appdynamics.serverless.tracers.aws.correlation;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class EumMetadataCollector {

    /**
     * Insertion order fixes the output order: GUID, account key, BT id, BT duration.
     */
    private Map<String, String> subCookies = new LinkedHashMap<>();

    public void startTransaction(String guid, String globalAcctName) {
        subCookies.clear();
        subCookies.put(EumSubCookie.CLIENT_REQUEST_GUID.toString(), guid);
        subCookies.put(EumSubCookie.GLOBAL_ACCOUNT_KEY.toString(), globalAcctName);
    }

    public void setBTDuration(long btId, long btDuration) {
        subCookies.put(EumSubCookie.BT_ID.toString(), Long.toString(btId));
        subCookies.put(EumSubCookie.BT_DURATION.toString(), Long.toString(btDuration));
    }

    public List<String> getMetadataForResponseHeaders() {
        return subCookies.entrySet().stream().map(entry -> {
            return getKeyValue(entry.getKey(), entry.getValue());
        }).collect(Collectors.toList());
    }

    private String getKeyValue(String key, String value) {
        // Key k and value 42 give "k:42"; a null value gives "k:null".
        return key + ':' + value;
    }
}
