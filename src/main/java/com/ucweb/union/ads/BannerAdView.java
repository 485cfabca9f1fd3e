/*
 * Loads a banner for one placement. If the fetcher says the stored mediation config is stale, it
 * fetches the config first, and loading goes on from the stored config whether that fetch succeeds
 * or fails. It then reads the placement's advertiser list and queues only the entries whose
 * advertiser is "union". retryLoad takes one entry per attempt and runs an InterstitialRequest
 * with a UnionAdapter and a BannerAdListener bound to this view. The params registry, holding the
 * placement id under key 101, goes with every request.
 */
package com.ucweb.union.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ucweb.union.ads.mediation.adapter.UnionAdapter;
import com.ucweb.union.ads.mediation.api.AdInfo;
import com.ucweb.union.ads.mediation.config.ConfigFetcher;
import com.ucweb.union.ads.mediation.config.ConfigSource;
import com.ucweb.union.ads.mediation.config.store.ConfigStore;
import com.ucweb.union.ads.mediation.request.InterstitialRequest;
import com.ucweb.union.base.component.ThreadManager;
import com.ucweb.union.base.config.ClassConfig;
import com.ucweb.union.base.data.ComponentRegistry;
import com.ucweb.union.net.HttpCallback;
import com.ucweb.union.net.HttpClient;
import com.ucweb.union.net.HttpRequest;
import com.ucweb.union.net.HttpResponse;
import com.ucweb.union.net.SdkException;

import java.util.ArrayDeque;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's banner. loadAd fetches the placement's config when it is stale, then tries the
 * placement's "union" advertisers one after another until one fills; BannerAdListener drives the
 * retries.
 */
public class BannerAdView extends FrameLayout {

    /** Key 101 holds the placement id. */
    ComponentRegistry params = new ComponentRegistry();
    AdListener adListener;
    ViewGroup adView;
    /**
     * Refilled by each startLoad. retryLoad removes one entry per call, so each queued entry is
     * tried at most once per load.
     */
    private final Queue<ConfigSource.AdConfig2> advertisers = new ArrayDeque<>();

    public BannerAdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(final String placementId) {
        params.put(101, placementId);
        final ConfigFetcher fetcher = new ConfigFetcher(placementId);
        // A fresh config skips the network and starts loading straight away.
        if (!fetcher.needsRefresh()) {
            startLoad(placementId);
            return;
        }
        final Runnable start = new Runnable() {
            @Override
            public void run() {
                startLoad(placementId);
            }
        };
        // Both outcomes post startLoad through ThreadManager, so a failed fetch still loads from
        // whatever config is already stored.
        new HttpClient().newCall(fetcher.buildRequest()).enqueue(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                fetcher.handleResponse(response);
                ThreadManager.post(start);
            }

            @Override
            public void onFailure(HttpRequest request, SdkException e) {
                fetcher.onRequestError(request, e);
                ThreadManager.post(start);
            }
        });
    }

    private void startLoad(String placementId) {
        // Clearing first drops any advertisers left over from an earlier load on this view.
        advertisers.clear();
        try {
            // A placement with no stored entry reads as "[]", which leaves the queue empty.
            final JSONArray list = new JSONArray(ClassConfig.get(ConfigStore.class).getString(placementId, "[]"));
            for (int i = 0; i < list.length(); i++) {
                final JSONObject advertiser = list.optJSONObject(i);
                // Entries that are not objects, and other advertisers, are skipped. For example,
                // [{"advertiser":"union"},{"advertiser":"x"},3] queues only the first entry.
                if (advertiser != null && "union".equals(advertiser.optString("advertiser"))) {
                    advertisers.add(new ConfigSource.AdConfig2(advertiser));
                }
            }
        } catch (JSONException e) {
            // a broken list counts as no advertisers
        }
        // Only an empty queue is reported here. An attempt that has started reports through its
        // own listener, and if no app listener is set, nothing is reported.
        if (!retryLoad() && adListener != null) {
            adListener.onAdError(this, AdError.NO_FILL);
        }
    }

    /**
     * Starts the next advertiser's load; false when none is left.
     */
    boolean retryLoad() {
        final ConfigSource.AdConfig2 next = advertisers.poll();
        if (next == null) {
            return false;
        }
        // Each attempt gets a new request and a new BannerAdListener holding this view, which it
        // can use to call retryLoad for the next entry.
        final InterstitialRequest request = new InterstitialRequest(getContext());
        request.adapter = new UnionAdapter();
        request.listener = new BannerAdListener(this);
        request.params = next;
        request.info = params;
        request.run();
        return true;
    }

    /**
     * Emptying the queue makes the next retryLoad return false, which ends the attempts.
     */
    void stopLoading() {
        advertisers.clear();
    }

    static void handleAdLoaded(AdInfo adInfo) {
        // A null adInfo is logged with an empty source name.
        BannerAdListener.log("Banner", "Filled by [%s]", adInfo != null ? adInfo.getSourceName() : "");
    }
}
