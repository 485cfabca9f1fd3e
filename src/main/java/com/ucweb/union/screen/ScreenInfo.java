package com.ucweb.union.screen;

import android.util.DisplayMetrics;

import com.ucweb.union.ads.BannerAdListener;

/**
 * The screen size as seen in portrait: width is the shorter side and height the longer, whatever
 * the current orientation (callers swap them for landscape).
 */
public class ScreenInfo {
    /** Set by callers from Configuration.orientation. */
    public int orientation;

    public int getWidth() {
        final DisplayMetrics metrics = BannerAdListener.resources().getDisplayMetrics();
        // min and max give the same pair in either orientation. For example, 1080x1920 and
        // 1920x1080 both give width 1080 and height 1920.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public int getHeight() {
        final DisplayMetrics metrics = BannerAdListener.resources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }
}
