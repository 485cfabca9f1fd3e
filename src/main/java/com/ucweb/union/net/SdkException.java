package com.ucweb.union.net;

/**
 * An unchecked failure with an SDK error code.
 */
public class SdkException extends RuntimeException {
    /**
     * The SDK error code, carried separately from the wrapped cause.
     */
    public final int code;

    public SdkException(final int code, final Throwable cause) {
        super(cause);
        this.code = code;
    }
}
