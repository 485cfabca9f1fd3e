package com.ucweb.union.ads;

/**
 * What the app hears from a BannerAdView.
 */
public interface AdListener {

    void onAdLoaded(BannerAdView view);

    void onAdShowed(BannerAdView view);

    void onAdClicked(BannerAdView view);

    /**
     * BannerAdView sends NO_FILL here when the placement lists no union advertiser.
     */
    void onAdError(BannerAdView view, AdError error);

    void onAdClosed(BannerAdView view);
}
