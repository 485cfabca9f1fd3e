/*
 * Builds requests that can't be changed: a Builder collects the URL, method and body, and build
 * copies them into an HttpRequest. The method step checks the body against BannerAdListener's
 * rules for that method before storing either, so a rejected call leaves the builder as it was.
 */
package com.ucweb.union.net;

import com.ucweb.union.ads.BannerAdListener;

/**
 * An HTTP request: a URL, a method (GET by default) and, for methods that take one, a body.
 */
public final class HttpRequest {
    public final String url;
    private final String method;
    private final BufferRequestBody body;

    private HttpRequest(final Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.body = builder.body;
    }

    public String method() {
        return method;
    }

    public BufferRequestBody body() {
        return body;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String url;
        /**
         * With the default of GET and no body, a builder given only a URL makes a plain GET.
         */
        private String method = "GET";
        private BufferRequestBody body;

        public Builder url(final String url) {
            this.url = url;
            return this;
        }

        public Builder method(final String method, final BufferRequestBody body) {
            if (body != null && !BannerAdListener.permitsRequestBody(method)) {
                throw new IllegalArgumentException("method " + method + " must not have a request body.");
            }
            if (body == null && BannerAdListener.requiresRequestBody(method)) {
                throw new IllegalArgumentException("method " + method + " must have a request body.");
            }
            // Method and body are stored together only after both checks pass, so they can't
            // disagree later.
            this.method = method;
            this.body = body;
            return this;
        }

        /**
         * The URL is not checked here; a null or malformed URL fails only when HttpClient opens
         * it.
         */
        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
