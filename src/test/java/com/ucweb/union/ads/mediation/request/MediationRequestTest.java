/*
 * Tests mediation requests end to end against the test ad server, with the SDK started offline so
 * stats stay on the device for BannerAdViewTest.pegged. Each placement's config is fetched as the
 * SDK does, the first advertiser becomes the request's params, and a registry holding the
 * placement under key 101 becomes its info. A Recorder listener writes every callback into heard,
 * and for native loads also keeps the asset registry and the request, so the tests check both the
 * order of events and the handed-over assets for the union, Unity and Vungle adapters.
 */
package com.ucweb.union.ads.mediation.request;

import static com.ucweb.union.TestSupport.await;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ucweb.union.TestSupport;
import com.ucweb.union.ads.AdError;
import com.ucweb.union.ads.BannerAdViewTest;
import com.ucweb.union.ads.NativeAdAssets.Image;
import com.ucweb.union.ads.mediation.adapter.UnionAdapter;
import com.ucweb.union.ads.mediation.adapter.UnityAdapter;
import com.ucweb.union.ads.mediation.adapter.VungleAdapter;
import com.ucweb.union.ads.mediation.api.AdInfo;
import com.ucweb.union.ads.mediation.api.FullScreenAdListener;
import com.ucweb.union.ads.mediation.api.FullScreenAdapter;
import com.ucweb.union.ads.mediation.api.NativeAdListener;
import com.ucweb.union.ads.mediation.config.ConfigFetcher;
import com.ucweb.union.ads.mediation.config.ConfigSource;
import com.ucweb.union.ads.mediation.config.store.ConfigStore;
import com.ucweb.union.ads.mediation.config.store.UnionDataStore;
import com.ucweb.union.ads.union.InterstitialActivity;
import com.ucweb.union.base.config.ClassConfig;
import com.ucweb.union.base.data.ComponentRegistry;
import com.ucweb.union.net.HttpCallback;
import com.ucweb.union.net.HttpClient;
import com.ucweb.union.net.HttpRequest;
import com.ucweb.union.net.HttpResponse;
import com.ucweb.union.net.SdkException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class MediationRequestTest {
    private final List<String> heard = new ArrayList<>();
    private ComponentRegistry assets;
    private MediationRequest loader;
    private Application app;
    private AdServer server;

    /**
     * One class serves both request kinds by implementing both listener interfaces, and every
     * instance writes to the same heard list.
     */
    private final class Recorder implements FullScreenAdListener, NativeAdListener {
        public void onAdLoaded(AdInfo ad) { heard.add("loaded " + ad.getSourceName()); }
        public void onAdShow(AdInfo ad) { heard.add("showed"); }
        public void onClicked(AdInfo ad) { heard.add("clicked"); }
        public void onAdError(AdInfo ad, AdError error) { heard.add("error " + error.getErrorCode()); }
        public void onAdClosed(AdInfo ad) { heard.add("closed"); }
        public void onNativeAdLoaded(AdInfo ad, MediationRequest request, ComponentRegistry registry) {
            heard.add("assets");
            assets = registry;
            // The last native load's registry and request are kept for the asserts that follow.
            loader = request;
        }
    }

    @Before
    public void start() throws Exception {
        app = BannerAdViewTest.startOffline();
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The placement's first advertiser, fetched as BannerAdView does. */
    private static ConfigSource.AdConfig2 fetch(String placement) throws Exception {
        final ConfigFetcher fetcher = new ConfigFetcher(placement);
        fetcher.needsRefresh();
        final AtomicBoolean done = new AtomicBoolean();
        new HttpClient().newCall(fetcher.buildRequest()).enqueue(new HttpCallback() {
            public void onResponse(HttpResponse response) {
                done.set(fetcher.handleResponse(response));
            }

            // A failed fetch is ignored, so done stays false and the await fails after ten
            // seconds.
            public void onFailure(HttpRequest request, SdkException e) {
            }
        });
        await(done::get);
        // Reads back the stored JSON array for the placement and takes its first advertiser; an
        // empty store makes the JSONArray parse throw.
        return new ConfigSource.AdConfig2(new JSONArray(ClassConfig.get(ConfigStore.class).getString(placement, "")).getJSONObject(0));
    }

    private static ComponentRegistry info(String placement) {
        final ComponentRegistry info = new ComponentRegistry();
        info.put(101, placement);
        return info;
    }

    private RewardedRequest rewarded(Context context, FullScreenAdapter adapter, String placement) throws Exception {
        final RewardedRequest request = new RewardedRequest(context);
        request.adapter = adapter;
        request.listener = new Recorder();
        request.params = fetch(placement);
        request.info = info(placement);
        return request;
    }

    @Test
    public void unionFullScreenShowsClosesAndRefusesASecondShow() throws Exception {
        final UnionAdapter adapter = new UnionAdapter();
        // run starts the load; the wait ends at the first callback, loaded union.
        rewarded(app, adapter, "fullscreen").run();
        await(() -> !heard.isEmpty());
        adapter.show();
        final ActivityController<InterstitialActivity> activity = Robolectric.buildActivity(InterstitialActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper(20, MILLISECONDS); // the first frame draws it
        ((ViewGroup) ((ViewGroup) activity.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        activity.pause().stop().destroy();
        // A second show after the close is refused with error 1002.
        adapter.show();
        assertEquals(List.of("loaded union", "showed", "closed", "error 1002"), heard);
        // The close is also logged as a stats line for the fullscreen placement.
        await(() -> BannerAdViewTest.pegged("fullscreen", "union", "ad_close"));
    }

    @Test
    public void unityAndVungleLoadAfterRefreshIntervalShowAndClose() throws Exception {
        final Activity activity = Robolectric.setupActivity(Activity.class);
        // Both adapters take the same steps, each on a placement named after its source name.
        for (FullScreenAdapter adapter : new FullScreenAdapter[] {new UnityAdapter(), new VungleAdapter()}) {
            heard.clear();
            rewarded(activity, adapter, adapter.getSourceName()).run();
            // 200 ms of main looper time lets the load finish before show is called.
            ShadowLooper.idleMainLooper(200, MILLISECONDS);
            adapter.show();
            assertEquals(List.of("loaded " + adapter.getSourceName(), "showed", "closed"), heard);
        }
    }

    @Test
    public void unionNativeHandsOverAssetsAndCountsATap() throws Exception {
        final NativeRequest request = new NativeRequest(app);
        final UnionAdapter adapter = new UnionAdapter();
        // The adapter needs the request as its loader; without one the run ends in 1003, as the
        // last part of this test shows.
        adapter.loader = request;
        request.adapter = adapter;
        request.listener = new Recorder();
        request.params = fetch("native");
        request.info = info("native");
        request.run();
        await(() -> !heard.isEmpty());
        assertSame(request, loader);
        // Keys 201 and 301 hold Image objects compared by url, and 101, 100, 102 and 104 hold
        // strings; each must match the native ad served for this placement.
        assertEquals(List.of(server.url("/img/4.png"), server.url("/img/4-icon.png"), "Stand-in app", "4.5",
                        "A native ad from the stand-in server", "Install"),
                List.of(((Image) assets.get(201, null)).url, ((Image) assets.get(301, null)).url, assets.get(101, ""),
                        assets.get(100, ""), assets.get(102, ""), assets.get(104, "")));
        final View button = new View(app);
        adapter.registerViewForInteraction(new FrameLayout(app), button);
        button.performClick();
        // Registering the views and clicking the button add showed and clicked after the load's
        // two callbacks.
        assertEquals(List.of("loaded union", "assets", "showed", "clicked"), heard);

        // a second load before the first is done: each reports its own ad
        heard.clear();
        request.run();
        // Storing a slot URL for unknown lets the adapter's own loadAd reach the server; that load
        // ends in 1001.
        ClassConfig.get(UnionDataStore.class).saveString("slot_unknown", server.url("/slot"));
        adapter.loadAd((NativeAdListener) new Recorder(), app, new ConfigSource.AdConfig2(new JSONObject().put("placement_id", "unknown")),
                info("unknown"));
        // Both loads overlap, so only the set of three callbacks is checked, not their order.
        await(() -> heard.size() == 3);
        assertTrue(heard.toString(), heard.containsAll(List.of("loaded union", "assets", "error 1001")));
        // The failed load did not replace the assets of the successful one.
        assertEquals("Stand-in app", assets.get(101, ""));

        // no loader or no adapter: INVALID_REQUEST
        heard.clear();
        request.adapter = new UnionAdapter();
        request.run();
        ShadowLooper.idleMainLooper();
        request.adapter = null;
        request.run();
        assertEquals(List.of("error 1003", "error 1003"), heard);
    }
}
