package com.ucweb.union.ads.common.response;

/**
 * The "code" and "msg" of a server answer. Two statuses are equal when their codes are.
 */
public final class ResponseStatus {
    public static final ResponseStatus OK = new ResponseStatus(0, "OK");

    public final int code;
    public final String message;

    public ResponseStatus(final int code, final String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * The message is ignored, so any answer with code 0 equals OK whatever its msg.
     */
    @Override
    public boolean equals(final Object o) {
        return o instanceof ResponseStatus && ((ResponseStatus) o).code == code;
    }

    @Override
    public int hashCode() {
        return code;
    }
}
