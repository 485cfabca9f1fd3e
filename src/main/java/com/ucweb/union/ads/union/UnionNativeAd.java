package com.ucweb.union.ads.union;

import com.ucweb.union.ads.AdError;
import com.ucweb.union.ads.BannerAdListener;
import com.ucweb.union.ads.mediation.config.ConfigSource;
import com.ucweb.union.ads.union.creative.NativeCreative;
import com.ucweb.union.ads.union.track.ClickTracker;
import com.ucweb.union.ads.union.track.ImpressionTracker;
import com.ucweb.union.net.HttpRequest;

import org.json.JSONArray;

/**
 * A native ad: the app draws its assets (creative) itself and reports showing and clicks.
 */
public class UnionNativeAd extends AbstractUnionAd implements UnionCallback {
    /**
     * Null until parseAds reads an ad object; onAdShown and click do nothing while it is null.
     */
    public NativeCreative creative;
    /**
     * Set on the first report that has a creative, so the impression and onAdShow go out at most
     * once per ad.
     */
    private boolean shown;

    public UnionNativeAd(final ConfigSource.AdConfig2 config, final UnionAdListener listener) {
        super(listener, config);
    }

    @Override
    protected HttpRequest buildRequest() {
        return BannerAdListener.buildNativeRequest(config, 0);
    }

    @Override
    public boolean parseAds(final JSONArray ads) {
        // Only the first ad object is used.
        if (ads.length() > 0) {
            this.creative = NativeCreative.parse(ads.optJSONObject(0));
            return true;
        }
        return false;
    }

    @Override
    public void loadCreative() {
        listener.onAdLoaded(this);
    }

    @Override
    public void onError(final AdError error) {
        listener.onAdError(error);
    }

    /**
     * Sends the impression and reports onAdShow, once, after the ad has loaded.
     */
    @Override
    public void onAdShown() {
        if (creative != null && !shown) {
            shown = true;
            ImpressionTracker.send(creative.getImpressionUrl());
            listener.onAdShow();
        }
    }

    /** The app draws the assets itself, so there is nothing to show here. */
    @Override
    public void show() {
    }

    /**
     * Same as onAdShown, so calling it again after the first report sends nothing more.
     */
    public void startTracking() {
        onAdShown();
    }

    /** The impression is sent at once by startTracking, so nothing is left running to end. */
    public void stopTracking() {
    }

    /**
     * Unlike the impression, every call opens the click URL and reports onAdClicked again.
     */
    public void click() {
        if (creative != null) {
            ClickTracker.send(creative.getClickUrl());
            listener.onAdClicked();
        }
    }
}
