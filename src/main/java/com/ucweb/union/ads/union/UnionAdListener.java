package com.ucweb.union.ads.union;

import com.ucweb.union.ads.AdError;

/**
 * Hears what happens to one union ad.
 */
public interface UnionAdListener {
    /**
     * Hands over the loaded ad, which the caller can then show.
     */
    void onAdLoaded(UnionAd ad);

    void onAdError(AdError error);

    void onAdShow();

    void onAdClosed();

    void onAdClicked();
}
