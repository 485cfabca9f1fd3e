/*
 * Bridges the union banner, interstitial and native ads into the mediation adapter interfaces.
 * Each loadAd overload builds a UnionAdListener that forwards the ad's events to the mediation
 * listener with this adapter as the source, stores the new ad object in a field and starts its
 * loader. show, getAdView and the tracking methods act on whatever those fields hold, so they only
 * do work after the matching loadAd; the native path also needs the public loader field to be set
 * first. Errors from every ad kind reach the listener directly when the current thread is the main
 * thread, otherwise through ThreadManager.post.
 */
package com.ucweb.union.ads.mediation.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ucweb.union.ads.AdError;
import com.ucweb.union.ads.AdException;
import com.ucweb.union.ads.BannerAdListener;
import com.ucweb.union.ads.NativeAdAssets;
import com.ucweb.union.ads.mediation.api.AdListener3;
import com.ucweb.union.ads.mediation.api.BannerAdapter;
import com.ucweb.union.ads.mediation.api.FullScreenAdListener;
import com.ucweb.union.ads.mediation.api.FullScreenAdapter;
import com.ucweb.union.ads.mediation.api.NativeAdListener;
import com.ucweb.union.ads.mediation.api.NativeAdapter;
import com.ucweb.union.ads.mediation.config.ConfigSource;
import com.ucweb.union.ads.mediation.request.MediationRequest;
import com.ucweb.union.ads.union.InterstitialActivity;
import com.ucweb.union.ads.union.NativeAdClickListener;
import com.ucweb.union.ads.union.UnionAd;
import com.ucweb.union.ads.union.UnionAdListener;
import com.ucweb.union.ads.union.UnionBannerAd;
import com.ucweb.union.ads.union.UnionInterstitialAd;
import com.ucweb.union.ads.union.UnionNativeAd;
import com.ucweb.union.ads.union.creative.NativeCreative;
import com.ucweb.union.base.component.ThreadManager;
import com.ucweb.union.base.data.ComponentRegistry;
import com.ucweb.union.base.app.AppRuntime;

import java.util.List;

public class UnionAdapter implements BannerAdapter, FullScreenAdapter, NativeAdapter {

    private static final String TAG = UnionAdapter.class.getSimpleName();

    /**
     * Request handed back unchanged to onNativeAdLoaded; the native loadAd throws AdException
     * while it is null.
     */
    public MediationRequest loader;
    /**
     * Banner from the latest banner loadAd; getAdView reads its adView.
     */
    private UnionBannerAd adLoader;
    /**
     * Interstitial from the latest full-screen loadAd; show checks and launches it.
     */
    private UnionInterstitialAd interstitialAd;
    /**
     * Native ad from the latest native loadAd; click wiring and tracking act on it and do nothing
     * while it is null.
     */
    private UnionNativeAd nativeAd;

    @Override
    public final void loadAd(final AdListener3 listener, Context context, ConfigSource.AdConfig2 params, final ComponentRegistry info) {
        // Any exception while building or starting the banner load reaches the listener as
        // INVALID_REQUEST.
        try {
            UnionAdListener adListener = new UnionAdListener() {
                @Override
                public final void onAdError(final AdError error) {
                    Runnable callError = new Runnable() {
                        @Override
                        public void run() {
                            listener.onAdError(UnionAdapter.this, error);
                        }
                    };
                    // Runs inline when already on the main thread, so the error is not delayed;
                    // from other threads the call is handed to ThreadManager.post instead of
                    // running on the caller's thread.
                    if (AppRuntime.isMainThread()) {
                        callError.run();
                    } else {
                        ThreadManager.post(callError);
                    }
                }

                @Override
                public final void onAdLoaded(UnionAd ad) {
                    // The load is reported before ad.show() is called, so the banner shows itself
                    // without waiting for a separate show request.
                    listener.onAdLoaded(UnionAdapter.this);
                    ad.show();
                }

                @Override
                public final void onAdShow() {
                    listener.onAdShow(UnionAdapter.this);
                }

                // Banner closes are not passed on to the mediation listener.
                @Override
                public final void onAdClosed() {

                }

                @Override
                public final void onAdClicked() {
                    listener.onClicked(UnionAdapter.this);
                }
            };
            // A second banner load replaces the stored banner, and getAdView then returns the
            // newer one's view.
            adLoader = new UnionBannerAd(params, adListener);
            adLoader.loader.load();
        } catch (Exception e) {
            listener.onAdError(this, AdError.INVALID_REQUEST);
        }
    }

    @Override
    public final void loadAd(final FullScreenAdListener listener, Context context, ConfigSource.AdConfig2 params, final ComponentRegistry info) {
        UnionAdListener adListener = new UnionAdListener() {
            @Override
            public final void onAdError(final AdError error) {
                Runnable callError = new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdError(UnionAdapter.this, error);
                    }
                };
                if (AppRuntime.isMainThread()) {
                    callError.run();
                } else {
                    ThreadManager.post(callError);
                }
            }

            @Override
            public final void onAdLoaded(UnionAd ad) {
                listener.onAdLoaded(UnionAdapter.this);
            }

            @Override
            public final void onAdShow() {
                listener.onAdShow(UnionAdapter.this);
            }

            @Override
            public final void onAdClosed() {
                listener.onAdClosed(UnionAdapter.this);
            }

            @Override
            public final void onAdClicked() {
                listener.onClicked(UnionAdapter.this);
            }
        };
        // Replaces any earlier interstitial, so show acts on the most recent one.
        this.interstitialAd = new UnionInterstitialAd(params, adListener);
        this.interstitialAd.loader.load();
    }

    @Override
    public final void show() {
        // Nothing happens when no interstitial load has started.
        if (this.interstitialAd != null) {
            // A second show on the same interstitial is turned into AdError 1002 through
            // notifyError rather than opening the activity again.
            if (this.interstitialAd.shown) {
                this.interstitialAd.notifyError(new AdError(1002, "Duplicate show"));
            } else {
                Context appContext = BannerAdListener.applicationContext;
                Intent intent = new Intent(appContext, InterstitialActivity.class);
                // Android requires this flag when an activity is started from the application
                // context, which is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The activity receives only the interstitial's id, under the interstitial_id
                // extra.
                intent.putExtra("interstitial_id", this.interstitialAd.interstitialId);
                appContext.startActivity(intent);
            }
        }
    }

    @Override
    public final String getSourceName() {
        return "union";
    }

    @Override
    public final ViewGroup getAdView() {
        // Only valid after a banner loadAd; before that adLoader is null.
        return this.adLoader.adView;
    }

    @Override
    public final void loadAd(final NativeAdListener listener, Context context, ConfigSource.AdConfig2 params, ComponentRegistry info) throws AdException {
        // Checked before any listener is built, so a missing loader fails at once with
        // AdException, which NativeRequest turns into INVALID_REQUEST.
        if (loader == null) {
            throw new AdException("union Loader is undefined, you should constructed with a withLoader()");
        }
        UnionAdListener adListener = new UnionAdListener() {
            @Override
            public final void onAdLoaded(UnionAd ad) {
                // Assets come from the ad that loaded, not from the field nativeAd, which a later
                // loadAd replaces.
                NativeCreative data = ((UnionNativeAd) ad).creative;
                ComponentRegistry nativeData = new ComponentRegistry();
                List<NativeAdAssets.Image> mainImages = data.getImages();
                // The first image becomes the main image and a null or empty list gives null; for
                // images [a, b] the entry under 201 is a.
                NativeAdAssets.Image mainImage = (null == mainImages || mainImages.isEmpty() ? null : mainImages.get(0));
                nativeData.put(201, mainImage);
                nativeData.put(301, data.getIcon());
                nativeData.put(101, data.getTitle());
                nativeData.put(100, data.getRating());
                nativeData.put(102, data.getDescription());
                nativeData.put(104, data.getCallToAction());
                // The loader field is passed as the request, so it must still be set when the load
                // completes.
                listener.onNativeAdLoaded(UnionAdapter.this, loader, nativeData);
            }

            @Override
            public final void onAdShow() {
                listener.onAdShow(UnionAdapter.this);
            }

            // Native closes are not forwarded.
            @Override
            public final void onAdClosed() {

            }

            @Override
            public final void onAdClicked() {
                listener.onClicked(UnionAdapter.this);
            }

            @Override
            public final void onAdError(final AdError error) {
                Runnable callError = new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdError(UnionAdapter.this, error);
                    }
                };
                if (AppRuntime.isMainThread()) {
                    callError.run();
                } else {
                    ThreadManager.post(callError);
                }
            }
        };
        // Replacing nativeAd means registerViewForInteraction and the tracking methods act on the
        // newest native ad.
        this.nativeAd = new UnionNativeAd(params, adListener);
        this.nativeAd.loader.load();
    }

    @Override
    public final void registerViewForInteraction(ViewGroup rootLayout, View... clickableViews) {
        if (this.nativeAd != null) {
            for (View clickableView : clickableViews) {
                if (clickableView != null) {
                    // Each non-null view gets its own NativeAdClickListener bound to the ad
                    // current at this call; null entries are skipped.
                    clickableView.setOnClickListener(new NativeAdClickListener(this.nativeAd));
                }
            }
            // Tracking starts only after the clickable views are wired.
            startTracking();
        }
    }

    @Override
    public final void startTracking() {
        if (this.nativeAd != null) {
            this.nativeAd.startTracking();
        }
    }

    @Override
    public final void stopTracking() {
        if (this.nativeAd != null) {
            this.nativeAd.stopTracking();
        }
    }
}
