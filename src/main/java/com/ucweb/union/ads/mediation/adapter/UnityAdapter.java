/*
 * Presents UnityAds as a full-screen mediation adapter. loadAd stores the request's params and
 * listener, points UnityAds at the calling Activity, initialises it with the app_id setting and
 * maps video start to onAdShow and hide to onAdClosed. Load success is not taken from the fetch
 * callbacks: a task posted after the refresh_interval delay asks UnityAds whether it can show the
 * placement_id zone and reports onAdLoaded or NO_FILL. show then plays through the UnityAds static
 * API.
 */
package com.ucweb.union.ads.mediation.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.ucweb.union.ads.AdError;
import com.ucweb.union.ads.mediation.api.FullScreenAdListener;
import com.ucweb.union.ads.mediation.api.FullScreenAdapter;
import com.ucweb.union.ads.mediation.config.ConfigSource;
import com.ucweb.union.base.component.ThreadManager;
import com.ucweb.union.base.data.ComponentRegistry;
import com.unity3d.ads.android.UnityAds;

public class UnityAdapter implements FullScreenAdapter {

    private static final String TAG = UnityAdapter.class.getSimpleName();

    /**
     * The delayed check reads these through the fields, so if loadAd runs again before an earlier
     * check fires, that check reports to the newer listener and zone.
     */
    private ConfigSource.AdConfig2 params;
    private FullScreenAdListener listener;

    @Override
    public final void loadAd(final FullScreenAdListener listener, Context context, ConfigSource.AdConfig2 params, ComponentRegistry info) {
        this.params = params;
        this.listener = listener;
        // The context must be an Activity; any other Context fails this cast with
        // ClassCastException.
        UnityAds.changeActivity((Activity) context);
        UnityAds.init((Activity) context, params.getString("app_id"), new UnityAds.IUnityAdsListener() {
            @Override // com.unity3d.ads.android.UnityAds.IUnityAdsListener
            public final void onFetchCompleted() {
            }

            @Override // com.unity3d.ads.android.UnityAds.IUnityAdsListener
            public final void onFetchFailed() {
            }

            @Override // com.unity3d.ads.android.UnityAds.IUnityAdsListener
            public final void onShow() {
            }

            @Override // com.unity3d.ads.android.UnityAds.IUnityAdsListener
            public final void onHide() {
                listener.onAdClosed(UnityAdapter.this);
            }

            @Override // com.unity3d.ads.android.UnityAds.IUnityAdsListener
            public final void onVideoStarted() {
                listener.onAdShow(UnityAdapter.this);
            }

            @Override // com.unity3d.ads.android.UnityAds.IUnityAdsListener
            public final void onVideoCompleted(String rewardItemKey, boolean skipped) {
            }
        });
        ThreadManager.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // setZone is tried only when canShow is true, because && stops at the first
                    // false operand.
                    if (UnityAds.canShow() && UnityAds.setZone(UnityAdapter.this.params.getString("placement_id"))) {
                        UnityAdapter.this.listener.onAdLoaded(UnityAdapter.this);
                    } else {
                        UnityAdapter.this.listener.onAdError(UnityAdapter.this, AdError.NO_FILL);
                    }
                } catch (Throwable e) {
                    // readiness check failures are ignored
                }
            }
        }, params.getLong("refresh_interval"));
    }

    @Override
    public final void show() {
        UnityAds.show();
    }

    @Override
    public final String getSourceName() {
        return "unity";
    }

    @Override
    public final ViewGroup getAdView() {
        // Full-screen ads have no view to embed.
        return null;
    }
}
