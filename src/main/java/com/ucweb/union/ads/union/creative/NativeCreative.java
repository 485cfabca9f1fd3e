/*
 * Wraps one native ad object and copies its image URL list into Image assets once, when it is
 * built; every other getter reads the JSON again on each call. UnionNativeAd takes the click and
 * impression URLs from it for tracking.
 */
package com.ucweb.union.ads.union.creative;

import com.ucweb.union.ads.NativeAdAssets;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The assets of one native ad object of the slot answer.
 */
public class NativeCreative {
    private final JSONObject json;
    private final List<NativeAdAssets.Image> images = new ArrayList<>();

    private NativeCreative(final JSONObject json) {
        this.json = json;
        final JSONArray urls = json.optJSONArray("images");
        // The null test sits in the loop condition, so a missing or non-array images key leaves
        // the list empty.
        for (int i = 0; urls != null && i < urls.length(); i++) {
            images.add(new NativeAdAssets.Image(urls.optString(i)));
        }
    }

    public static NativeCreative parse(final JSONObject json) {
        return new NativeCreative(json);
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public NativeAdAssets.Image getIcon() {
        // A new Image is made on each call, and an absent icon key gives one built from empty
        // text.
        return new NativeAdAssets.Image(json.optString("icon"));
    }

    public List<NativeAdAssets.Image> getImages() {
        // Returns the internal list itself, so a caller's changes show up in later calls.
        return images;
    }

    public String getRating() {
        return json.optString("rating");
    }

    public String getCallToAction() {
        return json.optString("call_to_action");
    }

    public String getClickUrl() {
        return json.optString("click_url");
    }

    public String getImpressionUrl() {
        return json.optString("impression_url");
    }
}
