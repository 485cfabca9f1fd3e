/*
 * Presents the VunglePub singleton as a full-screen mediation adapter. loadAd initialises it with
 * the placement_id setting, sets the global config to match-video orientation with sound and
 * immersive mode, and registers an event listener that turns ad start into onAdShow and the
 * single-argument onAdEnd into onAdClosed. A task posted after the refresh_interval delay reports
 * onAdLoaded if an ad is playable and NO_FILL otherwise; show then calls playAd on the same
 * singleton.
 */
package com.ucweb.union.ads.mediation.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.ucweb.union.ads.AdError;
import com.ucweb.union.ads.mediation.api.FullScreenAdListener;
import com.ucweb.union.ads.mediation.api.FullScreenAdapter;
import com.ucweb.union.ads.mediation.config.ConfigSource;
import com.ucweb.union.base.component.ThreadManager;
import com.ucweb.union.base.data.ComponentRegistry;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.Orientation;
import com.vungle.publisher.VunglePub;

public class VungleAdapter implements FullScreenAdapter {

    private ConfigSource.AdConfig2 params;

    @Override
    public final void loadAd(final FullScreenAdListener listener, Context context, ConfigSource.AdConfig2 params, ComponentRegistry info) {
        final VunglePub vunglePub = VunglePub.getInstance();
        this.params = params;
        vunglePub.init(context, params.getString("placement_id"));
        AdConfig globalAdConfig = vunglePub.getGlobalAdConfig();
        globalAdConfig.setOrientation(Orientation.matchVideo);
        globalAdConfig.setSoundEnabled(true);
        globalAdConfig.setImmersiveMode(true);
        vunglePub.setEventListeners(new EventListener[]{new EventListener() {

            public final void onAdClick() {

            }

            // Only the single-argument onAdEnd forwards a close; this overload does nothing.
            public final void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) {

            }

            public final void onAdStart() {
                listener.onAdShow(VungleAdapter.this);
            }

            @Override
            public final void onAdUnavailable(String reason) {

            }

            public final void onAdEnd(boolean wasCallToActionClicked) {
                listener.onAdClosed(VungleAdapter.this);
            }

            @Override
            public final void onCachedAdAvailable() {

            }

            public final void onAdPlayableChanged(boolean isAdPlayable) {

            }
        }});
        // The check captures the listener parameter rather than a field, so each load reports to
        // its own listener even if loadAd runs again before it fires.
        ThreadManager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (vunglePub.isAdPlayable()) {
                    listener.onAdLoaded(VungleAdapter.this);
                    return;
                }
                listener.onAdError(VungleAdapter.this, AdError.NO_FILL);
            }
        }, this.params.getLong("refresh_interval"));
    }

    @Override
    public final void show() {
        // Uses the singleton rather than a stored reference, so it plays whatever VunglePub holds
        // at show time.
        VunglePub.getInstance().playAd();
    }

    @Override
    public final String getSourceName() {
        return "vungle";
    }

    @Override
    public final ViewGroup getAdView() {
        return null;
    }
}
