/*
 * Maps fixed JSON keys of one ad object onto a CreativeData; absent keys give 0 or empty text,
 * except image_url, which gives null.
 */
package com.ucweb.union.ads.union.creative;

import org.json.JSONObject;

/**
 * Reads one ad object of the slot answer.
 */
public final class CreativeDataParser {
    private CreativeDataParser() {
    }

    public static CreativeData parse(final JSONObject json) {
        return new CreativeData(json.optString("ad_id"), json.optInt("creative_type"), json.optInt("style"),
                json.optString("html"), json.optString("image_url", null), json.optString("click_url"),
                json.optString("impression_url"));
    }
}
