/*
 * A union banner whose slot request comes from BannerAdListener.buildBannerRequest. adView is a
 * container built from the application context, and show places the creative's view in it.
 */
package com.ucweb.union.ads.union;

import android.view.View;
import android.widget.FrameLayout;

import com.ucweb.union.ads.BannerAdListener;
import com.ucweb.union.ads.mediation.config.ConfigSource;
import com.ucweb.union.ads.union.creative.UnionCreativeAd;
import com.ucweb.union.net.HttpRequest;

/**
 * A banner: show() puts the creative's view into adView.
 */
public class UnionBannerAd extends UnionCreativeAd {
    public final FrameLayout adView = new FrameLayout(BannerAdListener.applicationContext);

    public UnionBannerAd(final ConfigSource.AdConfig2 config, final UnionAdListener listener) {
        super(config, listener);
    }

    @Override
    protected HttpRequest buildRequest() {
        return BannerAdListener.buildBannerRequest(config);
    }

    @Override
    public void show() {
        final View view = getView();
        adView.addView(view);
        // Tracking starts after the view is added, because isShown is false for a view that is not
        // attached to a hierarchy.
        tracker.track(view);
    }
}
