package com.ucweb.union.net;

/**
 * Told the outcome of an enqueued call, on the background thread that ran it.
 */
public interface HttpCallback {
    /**
     * Called for every status code, 4xx and 5xx included. Only failures to run the call reach
     * onFailure.
     */
    void onResponse(HttpResponse response);

    void onFailure(HttpRequest request, SdkException e);
}
