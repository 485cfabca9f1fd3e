package com.ucweb.union.base.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ucweb.union.ads.BannerAdListener;

public final class PackageUtils {

    /**
     * The app's own package info, or null when it is unknown.
     */
    public static PackageInfo getPackageInfo() {
        try {
            // Flags 0 asks for no extra details. The lookup runs again on every call; nothing is
            // cached.
            return BannerAdListener.packageManager().getPackageInfo(BannerAdListener.applicationContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
