/*
 * Converts dp to pixels using the display density.
 */
package com.ucweb.union.density;

import com.ucweb.union.ads.BannerAdListener;

public final class DensityUtil {

    /**
     * Density-independent pixels to pixels, rounded.
     */
    public static int scale(float dp) {
        return scaleBy(dp, BannerAdListener.resources().getDisplayMetrics().density);
    }

    public static int scaleBy(float value, float factor) {
        // Math.round rounds halves up: 1.5 dp at density 3 is 4.5, giving 5.
        return Math.round(value * factor);
    }
}
