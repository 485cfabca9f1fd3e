package com.ucweb.union.ads.union;

import com.ucweb.union.ads.AdError;

import org.json.JSONArray;

/**
 * The steps of a union ad load, called by its loader and tracker.
 */
public interface UnionCallback {
    /** Returns true when the ads gave something to show. */
    boolean parseAds(JSONArray ads);

    /** Runs on the main thread after parseAds returned true. */
    void loadCreative();

    void onError(AdError error);

    /**
     * AdTracker calls this at most once, when the view is first on screen.
     */
    void onAdShown();
}
