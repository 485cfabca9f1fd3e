/*
 * Drives one rewarded load through a FullScreenAdapter. Callers fill the public adapter, listener,
 * params and info fields, then call run or load. load reports INVALID_REQUEST when the adapter is
 * missing but a listener exists; otherwise it wraps the listener in a RewardedAd tagged with the
 * publisher id from info key 101 and the source name, records ad_send and starts the adapter's
 * load. RewardedAd also forwards closes and records them.
 */
package com.ucweb.union.ads.mediation.request;

import android.content.Context;

import com.ucweb.union.ads.AdError;
import com.ucweb.union.ads.BannerAdListener;
import com.ucweb.union.ads.mediation.api.AdInfo;
import com.ucweb.union.ads.mediation.api.AdListener2;
import com.ucweb.union.ads.mediation.api.FullScreenAdListener;
import com.ucweb.union.ads.mediation.api.FullScreenAdapter;
import com.ucweb.union.ads.mediation.config.ConfigSource;
import com.ucweb.union.ads.mediation.listener.AdEventForwarder;
import com.ucweb.union.base.data.ComponentRegistry;

public class RewardedRequest implements MediationRequest {

    private static final String TAG = RewardedRequest.class.getSimpleName();

    private final Context context;

    public FullScreenAdapter adapter;
    public FullScreenAdListener listener;
    public ConfigSource.AdConfig2 params;
    public ComponentRegistry info;

    private RewardedAd ad;

    @Override
    public void run() {
        load();
    }

    public RewardedRequest(Context context) {
        this.context = context;
    }

    @Override
    public final ConfigSource.AdConfig2 getConfig() {
        return this.params;
    }

    public final void load() {

        if (this.adapter == null || this.listener == null) {
            // With no listener there is nothing to notify, and the call ends without effect.
            if (this.listener != null) this.listener.onAdError(this.adapter, AdError.INVALID_REQUEST);
        } else {
            String pubId = info.get(101, null);

            ad = new RewardedAd(listener);
            ad.pubId = pubId;
            ad.sourceId = adapter.getSourceName();
            BannerAdListener.pegBusiness("ad_send", pubId, adapter.getSourceName());

            this.adapter.loadAd(ad, this.context, this.params, this.info);
        }
    }

    final class RewardedAd extends AdEventForwarder implements FullScreenAdListener {

        private RewardedRequest owner;

        public RewardedAd(AdListener2 listener) {
            super(listener);
            this.owner = RewardedRequest.this;
        }

        @Override
        public final void onAdClosed(AdInfo adInfo) {
            // The close reaches the listener before ad_close is recorded; pubId and the source
            // name are read again from the request's info and adapter at close time, so both must
            // still be set.
            this.owner.listener.onAdClosed(adInfo);

            String pubId = owner.info.get(101, null);
            String srcName= owner.adapter.getSourceName();

            BannerAdListener.pegBusiness("ad_close", pubId, srcName);
        }
    }
}
