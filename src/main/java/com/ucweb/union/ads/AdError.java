/*
 * Pairs a numeric failure code with a message. NO_FILL and INVALID_REQUEST are shared instances
 * for the failures the code reports.
 */
package com.ucweb.union.ads;

/**
 * An ad failure: a numeric code and a message.
 */
public class AdError {

    /**
     * Reported when no advertiser entry can be started, and by a slot load that brings back no ad.
     */
    public static final AdError NO_FILL = new AdError(1001, "No fill");
    public static final AdError INVALID_REQUEST = new AdError(1003, "Invalid request");

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
