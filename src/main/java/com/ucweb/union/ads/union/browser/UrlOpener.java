package com.ucweb.union.ads.union.browser;

import android.content.Intent;
import android.net.Uri;

import com.ucweb.union.ads.BannerAdListener;

/**
 * Opens a URL in whatever app views it, in a new task.
 */
public final class UrlOpener {
    private UrlOpener() {
    }

    public static void open(final String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because the application context is not an activity; without this flag
        // startActivity throws on Android.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BannerAdListener.applicationContext.startActivity(intent);
    }
}
