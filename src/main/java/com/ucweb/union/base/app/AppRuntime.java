/*
 * Answers questions about the host app and the current thread, using the context and app info that
 * BannerAdListener holds after init.
 */
package com.ucweb.union.base.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.ucweb.union.ads.BannerAdListener;
import com.ucweb.union.base.util.PackageUtils;

public final class AppRuntime {

    public static boolean isDebug() {
        // Tests only the debuggable bit of the app's flags.
        return (BannerAdListener.appInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isMainThread() {
        // Compares loopers, so a thread without a looper counts as not the main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static String getPackageName() {
        return BannerAdListener.applicationContext.getPackageName();
    }

    public static String getVersionName() {
        final PackageInfo info = PackageUtils.getPackageInfo();
        return info != null ? info.versionName : null;
    }

    /**
     * Returns null when the package info is unknown.
     */
    public static Integer getVersionCode() {
        final PackageInfo info = PackageUtils.getPackageInfo();
        return info != null ? info.versionCode : null;
    }

    /**
     * Fails unless BannerAdListener.init() has run.
     */
    public static void ensureReady() {
        // Used as a guard before code that reads BannerAdListener.applicationContext.
        BannerAdListener.require(BannerAdListener.applicationContext != null, "init() has not run");
    }
}
