package com.ucweb.union.ads.union;

import android.view.View;

/**
 * Counts a tap on a registered view as a click on the native ad.
 */
public class NativeAdClickListener implements View.OnClickListener {
    private final UnionNativeAd ad;

    public NativeAdClickListener(final UnionNativeAd ad) {
        this.ad = ad;
    }

    @Override
    public void onClick(final View view) {
        // Each tap calls click(). Nothing here filters repeated taps.
        ad.click();
    }
}
