package com.ucweb.union.ads.mediation.config.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.ucweb.union.ads.BannerAdListener;

/**
 * The mediation config per placement (advertisers, anchor, expiry, fetch time).
 * Kept in its own preferences file "union_mediation_config".
 */
public class ConfigStore {
    private final String fileName;

    /**
     * Private, so instances come through ClassConfig.get(ConfigStore.class).
     */
    private ConfigStore() {
        this("union_mediation_config");
    }

    /**
     * Package-private so UnionDataStore can use the same logic with its own file.
     */
    ConfigStore(final String fileName) {
        this.fileName = fileName;
    }

    /**
     * Looked up on every call rather than kept.
     */
    private SharedPreferences preferences() {
        return BannerAdListener.sharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getString(final String key, final String def) {
        return preferences().getString(key, def);
    }

    /** Returns 0 when the key is absent. */
    public long getLong(final String key) {
        return preferences().getLong(key, 0L);
    }

    public void saveString(final String key, final String value) {
        // apply() saves in the background. A read right after already sees the new value.
        preferences().edit().putString(key, value).apply();
    }

    public void saveLong(final String key, final long value) {
        preferences().edit().putLong(key, value).apply();
    }
}
