/*
 * Holds one union ad's advertiser entry and listener, and runs its load through an inner Loader.
 * Loader.load sends the subclass's slot request. A successful HTTP answer whose body parses to an
 * OK status, with an "ads" array that parseAds accepts, leads to loadCreative on the UI thread.
 * Every other outcome leads to onError with NO_FILL, also on the UI thread. Subclasses supply
 * buildRequest and the UnionCallback steps.
 */
package com.ucweb.union.ads.union;

import android.util.Pair;

import com.ucweb.union.ads.AdError;
import com.ucweb.union.ads.BannerAdListener;
import com.ucweb.union.ads.common.response.ResponseStatus;
import com.ucweb.union.ads.mediation.config.ConfigSource;
import com.ucweb.union.net.HttpCallback;
import com.ucweb.union.net.HttpClient;
import com.ucweb.union.net.HttpRequest;
import com.ucweb.union.net.HttpResponse;
import com.ucweb.union.net.SdkException;

import org.json.JSONObject;

/**
 * A union ad of one placement: its loader requests the slot and hands the answer to the
 * UnionCallback steps.
 */
public abstract class AbstractUnionAd implements UnionAd, UnionCallback {
    public final ConfigSource.AdConfig2 config;
    public final UnionAdListener listener;
    /**
     * One loader per ad. It is an inner class so it can call this ad's buildRequest, parseAds,
     * loadCreative and onError.
     */
    public final Loader loader = new Loader();

    public AbstractUnionAd(final UnionAdListener listener, final ConfigSource.AdConfig2 config) {
        this.listener = listener;
        this.config = config;
    }

    /** The slot request of this ad format. */
    protected abstract HttpRequest buildRequest();

    public final class Loader {
        /**
         * Any failure, non-success answer or answer without ads reports NO_FILL on the main thread.
         */
        public void load() {
            new HttpClient().newCall(buildRequest()).enqueue(new HttpCallback() {
                @Override
                public void onResponse(final HttpResponse response) {
                    try {
                        if (response.isSuccessful()) {
                            // Reading or parsing the body may throw, and the catch below turns any
                            // such exception into no fill.
                            final Pair<ResponseStatus, JSONObject> result = BannerAdListener.parseJsonObject(response.body.string());
                            // ResponseStatus compares codes only, so any status with code 0 counts
                            // as OK whatever its message.
                            if (ResponseStatus.OK.equals(result.first) && parseAds(result.second.optJSONArray("ads"))) {
                                BannerAdListener.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadCreative();
                                    }
                                });
                                // Returning here keeps the success path from also reaching noFill.
                                return;
                            }
                        }
                    } catch (final Exception e) {
                        // reported as no fill below
                    }
                    noFill();
                }

                @Override
                public void onFailure(final HttpRequest request, final SdkException e) {
                    noFill();
                }
            });
        }

        private void noFill() {
            BannerAdListener.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    onError(AdError.NO_FILL);
                }
            });
        }
    }
}
