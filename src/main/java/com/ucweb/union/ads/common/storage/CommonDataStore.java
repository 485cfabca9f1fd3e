/*
 * Reads and writes strings in the private "union_common" preferences file. putString saves with
 * apply, so the new value is readable at once and the disk write happens in the background.
 */
package com.ucweb.union.ads.common.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ucweb.union.ads.BannerAdListener;

/**
 * Values shared by the whole SDK, such as the user id.
 */
public class CommonDataStore {
    private final SharedPreferences preferences = BannerAdListener.sharedPreferences("union_common", Context.MODE_PRIVATE);

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
