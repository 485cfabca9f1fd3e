/*
 * Drives one native ad load through a NativeAdapter. Callers fill the public adapter, listener,
 * params and info fields, then call run or load. load validates the adapter and listener, wraps
 * the listener in a NativeAd tagged with the publisher id from info key 101 and the adapter's
 * source name, records ad_send and starts the adapter's load. On success NativeAd passes the asset
 * registry on to the request's listener.
 */
package com.ucweb.union.ads.mediation.request;

import android.content.Context;
import android.util.Log;

import com.ucweb.union.ads.AdError;
import com.ucweb.union.ads.AdException;
import com.ucweb.union.ads.BannerAdListener;
import com.ucweb.union.ads.mediation.api.AdInfo;
import com.ucweb.union.ads.mediation.api.AdListener2;
import com.ucweb.union.ads.mediation.api.NativeAdListener;
import com.ucweb.union.ads.mediation.api.NativeAdapter;
import com.ucweb.union.ads.mediation.config.ConfigSource;
import com.ucweb.union.ads.mediation.listener.AdEventForwarder;
import com.ucweb.union.base.data.ComponentRegistry;

public class NativeRequest implements MediationRequest {
    private static final String TAG = NativeRequest.class.getSimpleName();

    public NativeAdapter adapter;

    private final Context context;

    public NativeAdListener listener;
    public ConfigSource.AdConfig2 params;
    public ComponentRegistry info;

    private NativeAd ad;

    @Override
    public void run() {
        load();
    }

    public NativeRequest(Context context) {
        this.context = context;
    }

    @Override
    public final ConfigSource.AdConfig2 getConfig() {
        return this.params;
    }

    public final void load() {
        // A missing listener is only logged, since there is nobody to report INVALID_REQUEST to.
        if (this.adapter == null || this.listener == null) {
            if (this.listener != null) {
                this.listener.onAdError(this.adapter, AdError.INVALID_REQUEST);
            } else {
                Log.i(TAG, "Request native data has occurs an error.");
            }

        } else {
            // info must be non-null here; it is read without a check.
            String pubId = info.get(101, null);
            ad = new NativeAd(listener);
            ad.pubId = pubId;
            ad.sourceId = adapter.getSourceName();
            BannerAdListener.pegBusiness("ad_send", pubId, adapter.getSourceName());

            // AdException, for example a missing loader, is logged and gives the listener
            // INVALID_REQUEST; the "ad_send" event has already been recorded.
            try {
                adapter.loadAd(ad, this.context, this.params, info);
            } catch (AdException e) {
                Log.i(TAG, e.getMessage());
                this.listener.onAdError(this.adapter, AdError.INVALID_REQUEST);
            }
        }
    }

    /**
     * Forwarder built for each load; owner links back to this request so its listener field is
     * read when the assets arrive.
     */
    final class NativeAd extends AdEventForwarder implements NativeAdListener {
        private NativeRequest owner;

        public NativeAd(AdListener2 listener) {
            super(listener);
            this.owner = NativeRequest.this;
        }

        @Override
        public final void onNativeAdLoaded(AdInfo adInfo, MediationRequest request, ComponentRegistry registry) {
            // The AdEventForwarder load handling runs first, then the request's listener receives
            // the request and asset registry from the adapter.
            super.onAdLoaded(adInfo);
            this.owner.listener.onNativeAdLoaded(adInfo, request, registry);
        }
    }
}
