package com.appdynamics.serverless.tracers.aws.correlation;

/**
 * The correlation header: key=value pairs joined by '*', for example "appId=3*btid=7".
 */
public class CorrelationHeader {

    static final int MAX_HEADER_LENGTH = 4096;

    private final StringBuilder header;

    public CorrelationHeader() {
        this(new StringBuilder());
    }

    /**
     * Continues from a header string already built, such as the root of a header chain.
     */
    public CorrelationHeader(StringBuilder header) {
        this.header = header;
    }

    /**
     * An incoming header, to read.
     */
    public CorrelationHeader(String header) {
        this(new StringBuilder(header));
    }

    public void addHeader(String key, StringBuilder value) throws CorrelationHeaderOverSizedException {
        addHeader(key, null == value ? null : value.toString());
    }

    /**
     * A null value adds nothing.
     */
    public void addHeader(String key, String value) throws CorrelationHeaderOverSizedException {
        if (null == value) {
            return;
        }
        int separator = header.length() > 0 ? 1 : 0;
        if (header.length() + separator + key.length() + 1 + value.length() > MAX_HEADER_LENGTH) {
            throw new CorrelationHeaderOverSizedException("Correlation header would exceed " + MAX_HEADER_LENGTH + " characters adding " + key);
        }
        if (separator > 0) {
            header.append('*');
        }
        header.append(key).append('=').append(value);
    }

    /**
     * The value of the first pair with this key, or null.
     */
    public String getHeader(String key) {
        for (String pair : header.toString().split("\\*")) {
            int equals = pair.indexOf('=');
            if (equals > 0 && pair.substring(0, equals).equals(key)) {
                return pair.substring(equals + 1);
            }
        }
        return null;
    }

    public String getHeaderString() {
        return header.toString();
    }

    @Override
    public String toString() {
        return getHeaderString();
    }
}
