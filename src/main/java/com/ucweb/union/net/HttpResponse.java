/*
 * Holds a finished HTTP answer whose body is already in memory, so reading it needs no open
 * connection.
 */
package com.ucweb.union.net;

import java.nio.charset.Charset;

/**
 * The answer to an HttpRequest: status code, status message and the body.
 */
public final class HttpResponse {
    public final int code;
    public final String message;
    public final ResponseBody body;

    public HttpResponse(final int code, final String message, final ResponseBody body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    public boolean isSuccessful() {
        // Only 2xx counts as success; for example, 304 and 404 both give false.
        return code >= 200 && code < 300;
    }

    public static final class ResponseBody {
        private final byte[] bytes;
        private final Charset charset;

        public ResponseBody(final byte[] bytes, final Charset charset) {
            this.bytes = bytes;
            this.charset = charset;
        }

        public byte[] bytes() {
            return bytes;
        }

        public String string() {
            // Decodes with the charset fixed when the body was made and builds a new String on
            // each call.
            return new String(bytes, charset);
        }
    }
}
