/*
 * Wraps a private preferences file named by NAME. putLong saves a long with apply, so the value is
 * visible at once while the disk write finishes in the background.
 */
package com.ucweb.union.ads.common.log.channel;

import android.content.Context;
import android.content.SharedPreferences;

import com.ucweb.union.ads.BannerAdListener;

/**
 * Stores the last upload time per channel.
 */
public class Resources {
    private final static String NAME = "union_log_resources";

    public SharedPreferences getPreferences() {
        return BannerAdListener.sharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }
}
