package com.ucweb.union.ads.mediation.api;

import com.ucweb.union.ads.mediation.request.MediationRequest;
import com.ucweb.union.base.data.ComponentRegistry;

/**
 * Adds a load callback that also carries the request and the asset registry.
 */
public interface NativeAdListener extends AdListener2 {

    /**
     * The registry holds the native assets under their numeric ids.
     */
    void onNativeAdLoaded(AdInfo adInfo, MediationRequest request, ComponentRegistry registry);
}
