package com.ucweb.union.ads.union;

/**
 * A loaded union ad.
 */
public interface UnionAd {
    /**
     * Each format shows differently. An interstitial's show() does nothing itself.
     */
    void show();
}
