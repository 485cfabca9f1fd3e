/*
 * Collects (type, anchor) pairs and renders them as a JSON array in insertion order. The private
 * constructor leaves create as the only way to get an instance.
 */
package com.ucweb.union.ads.common.request;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The config sections a fetch asks for, each as (type, anchor).
 */
public final class ConfigEntries {
    public final List<Pair<String, String>> entries = new ArrayList<>();

    private ConfigEntries() {
    }

    public static ConfigEntries create() {
        return new ConfigEntries();
    }

    public JSONArray toJson() throws JSONException {
        final JSONArray array = new JSONArray();
        for (final Pair<String, String> entry : entries) {
            // For example, ("banner", "a1") becomes {"type":"banner","anchor":"a1"}. A null anchor
            // leaves the "anchor" key out, because put with null removes it.
            array.put(new JSONObject().put("type", entry.first).put("anchor", entry.second));
        }
        return array;
    }
}
