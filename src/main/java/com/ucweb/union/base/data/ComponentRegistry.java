/*
 * Stores values in a map by int key and reads them back cast to the caller's type.
 */
package com.ucweb.union.base.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Values by int key.
 */
public class ComponentRegistry {
    private final Map<Integer, Object> values = new HashMap<>();

    public void put(int key, Object value) {
        values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(int key, T def) {
        // Uses containsKey instead of a null test, so a key stored with null returns null, not
        // def.
        return values.containsKey(key) ? (T) values.get(key) : def;
    }

    public static String getString(ComponentRegistry registry, int key, String def) {
        // A null registry gives def.
        return registry != null ? registry.get(key, def) : def;
    }
}
