package com.ucweb.union.ads.common.log.event;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One stats record: string fields in the order they were put, written as one JSON line.
 */
public class StatsEvent {
    /** An important event asks its channel to write at once rather than on the next tick. */
    public boolean important;
    /**
     * Keeps put order. Putting a key again replaces its value but keeps its first position.
     */
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        this.fields.put(key, value);
    }

    @Override
    public String toString() {
        return new JSONObject(this.fields).toString();
    }
}
