package com.ucweb.union.ads.mediation.api;

import android.view.ViewGroup;

/**
 * The loaded ad as its listeners see it: the source that filled it and its view, if any.
 */
public interface AdInfo {

    /**
     * BannerAdView logs this name when a banner fills.
     */
    String getSourceName();

    ViewGroup getAdView();
}
