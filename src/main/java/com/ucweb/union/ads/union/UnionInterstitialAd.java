package com.ucweb.union.ads.union;

import android.util.SparseArray;

import com.ucweb.union.ads.AdError;
import com.ucweb.union.ads.BannerAdListener;
import com.ucweb.union.ads.mediation.config.ConfigSource;
import com.ucweb.union.ads.union.creative.UnionCreativeAd;
import com.ucweb.union.net.HttpRequest;

/**
 * A full-screen ad, shown by InterstitialActivity, which finds it by interstitialId until it is
 * destroyed.
 */
public class UnionInterstitialAd extends UnionCreativeAd {
    /**
     * Static, so the activity the system builds from an intent can find the ad by id. An entry
     * stays until destroy().
     */
    private static final SparseArray<UnionInterstitialAd> ADS = new SparseArray<>();
    private static int lastId;

    public final int interstitialId;
    public boolean shown;

    public UnionInterstitialAd(final ConfigSource.AdConfig2 config, final UnionAdListener listener) {
        super(config, listener);
        // Pre-increment makes the first id 1, so 0 never matches an ad.
        this.interstitialId = ++lastId;
        ADS.put(interstitialId, this);
    }

    static UnionInterstitialAd find(final int id) {
        return ADS.get(id);
    }

    @Override
    protected HttpRequest buildRequest() {
        return BannerAdListener.buildInterstitialRequest(config);
    }

    public void notifyError(final AdError error) {
        onError(error);
    }

    /** UnionAdapter.show() opens InterstitialActivity for this ad, so nothing is left to do here. */
    @Override
    public void show() {
    }

    @Override
    public void destroy() {
        // Removed first, so the activity cannot find the ad during or after teardown.
        ADS.remove(interstitialId);
        super.destroy();
    }
}
