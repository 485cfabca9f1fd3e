package com.ucweb.union.ads.mediation.config.store;

import android.content.SharedPreferences;

import com.ucweb.union.ads.BannerAdListener;

/**
 * The union_data config per placement (slot URL, client IP, anchor, expiry, fetch time).
 * Kept in its own preferences file "union_data_config".
 */
public final class UnionDataStore {
    private UnionDataStore() {
    }

    private static SharedPreferences preferences() {
        return BannerAdListener.sharedPreferences("union_data_config", 0);
    }

    public String getString(final String key, final String def) {
        return preferences().getString(key, def);
    }

    /** Returns 0 when the key is absent. */
    public long getLong(final String key) {
        return preferences().getLong(key, 0L);
    }

    public void saveString(final String key, final String value) {
        preferences().edit().putString(key, value).apply();
    }

    public void saveLong(final String key, final long value) {
        preferences().edit().putLong(key, value).apply();
    }
}
