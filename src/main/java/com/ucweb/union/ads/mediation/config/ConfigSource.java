package com.ucweb.union.ads.mediation.config;

import com.ucweb.union.net.HttpRequest;
import com.ucweb.union.net.HttpResponse;
import com.ucweb.union.net.SdkException;

import org.json.JSONObject;

/**
 * Where a placement's config comes from: whether it is stale, the request that fetches it, and
 * what to do with the answer.
 */
public interface ConfigSource {
    String getPlacementId();

    boolean needsRefresh();

    HttpRequest buildRequest();

    /**
     * Returns whether the answer was taken. BannerAdView ignores the result and loads either way.
     */
    boolean handleResponse(HttpResponse response);

    void onRequestError(HttpRequest request, SdkException e);

    /**
     * One advertiser's entry of the mediation config.
     */
    class AdConfig2 {
        /**
         * Keeps the given object itself, so later changes to it show through.
         */
        private final JSONObject json;

        public AdConfig2(final JSONObject json) {
            this.json = json;
        }

        /** Returns "" when the key is absent. */
        public String getString(final String key) {
            return json.optString(key);
        }

        /** Returns 0 when the key is absent. */
        public long getLong(final String key) {
            return json.optLong(key);
        }
    }
}
