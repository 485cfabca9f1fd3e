/*
 * Callbacks a mediation adapter uses to report load, show, click and error.
 */
package com.ucweb.union.ads.mediation.api;

import com.ucweb.union.ads.AdError;

public interface AdListener2 {

    void onAdLoaded(AdInfo adInfo);

    void onAdShow(AdInfo adInfo);

    void onClicked(AdInfo adInfo);

    void onAdError(AdInfo adInfo, AdError error);
}
