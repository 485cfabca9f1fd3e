/*
 * Fires a background GET for the impression URL and ignores both callbacks, so a failed impression
 * is neither retried nor reported.
 */
package com.ucweb.union.ads.union.track;

import com.ucweb.union.base.util.StringUtils;
import com.ucweb.union.net.HttpCallback;
import com.ucweb.union.net.HttpClient;
import com.ucweb.union.net.HttpRequest;
import com.ucweb.union.net.HttpResponse;
import com.ucweb.union.net.SdkException;

/**
 * Requests the ad's impression URL; the answer is ignored.
 */
public final class ImpressionTracker {
    private ImpressionTracker() {
    }

    public static void send(final String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        // The call goes to the single shared background thread, so it waits its turn behind
        // earlier HttpClient calls.
        new HttpClient().newCall(HttpRequest.newBuilder().url(url).build()).enqueue(new HttpCallback() {
            @Override
            public void onResponse(final HttpResponse response) {
            }

            @Override
            public void onFailure(final HttpRequest request, final SdkException e) {
            }
        });
    }
}
