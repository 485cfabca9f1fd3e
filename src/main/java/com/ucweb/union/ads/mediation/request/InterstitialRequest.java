/*
 * Drives one interstitial-style load through a BannerAdapter. Callers fill the public adapter,
 * listener, params and info fields, then call run or load. load checks the adapter and listener,
 * wraps the listener in an InterstitialAd tagged with the publisher id from info key 101 and the
 * adapter's source name, records an ad_send event and starts the adapter's load.
 */
package com.ucweb.union.ads.mediation.request;

import android.content.Context;

import com.ucweb.union.ads.AdError;
import com.ucweb.union.ads.BannerAdListener;
import com.ucweb.union.ads.mediation.api.AdInfo;
import com.ucweb.union.ads.mediation.api.AdListener2;
import com.ucweb.union.ads.mediation.api.AdListener3;
import com.ucweb.union.ads.mediation.api.BannerAdapter;
import com.ucweb.union.ads.mediation.config.ConfigSource;
import com.ucweb.union.ads.mediation.listener.AdEventForwarder;
import com.ucweb.union.base.data.ComponentRegistry;

public class InterstitialRequest implements MediationRequest {
    private final Context context;

    public BannerAdapter adapter;
    public AdListener3 listener;
    public ConfigSource.AdConfig2 params;
    public ComponentRegistry info;
    private InterstitialAd ad;

    @Override
    public void run() {
        load();
    }

    public InterstitialRequest(Context context) {
        this.context = context;
    }

    @Override
    public final ConfigSource.AdConfig2 getConfig() {
        return this.params;
    }

    public final void load() {
        // Without a listener the request ends silently; with one it gets INVALID_REQUEST.
        if (this.adapter == null || this.listener == null) {
            if (this.listener != null) {
                this.listener.onAdError(this.adapter, AdError.INVALID_REQUEST);
                return;
            }
            return;
        }
        // info must be set by now; it is dereferenced without a check.
        String pubId = this.info.get(101, null);
        this.ad = new InterstitialAd(this.listener);
        this.ad.pubId = pubId;
        this.ad.sourceId = this.adapter.getSourceName();
        BannerAdListener.pegBusiness("ad_send", pubId, this.adapter.getSourceName());
        this.adapter.loadAd(this.ad, this.context, this.params, this.info);
    }

    final class InterstitialAd extends AdEventForwarder implements AdListener3 {
        private InterstitialRequest owner;

        public InterstitialAd(AdListener2 listener) {
            super(listener);
            this.owner = InterstitialRequest.this;
        }

        @Override
        public final void onClosed(AdInfo adInfo) {
            // Closes are routed to the request's listener field as read at close time.
            this.owner.listener.onClosed(adInfo);
        }
    }
}
