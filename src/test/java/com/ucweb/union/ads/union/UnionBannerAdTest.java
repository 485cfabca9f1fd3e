/*
 * Robolectric tests that drive UnionBannerAd end to end against a local AdServer. Each test starts
 * the SDK and a server through TestSupport, fetches a placement's config with ConfigFetcher over
 * HttpClient, and builds the ad from the first advertiser in the stored config. Every ad reports
 * to one shared listener that appends short strings to events, and the tests compare that list in
 * exact order. They also check the requests the server recorded, the intents Robolectric saw
 * started, and lines written to the log channels. Loading is asynchronous, so each step waits with
 * TestSupport.await before asserting.
 */
package com.ucweb.union.ads.union;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ucweb.union.TestSupport;
import com.ucweb.union.ads.AdError;
import com.ucweb.union.ads.common.WebViewComponent;
import com.ucweb.union.ads.common.log.channel.BusinessChannel;
import com.ucweb.union.ads.common.log.channel.LogChannel;
import com.ucweb.union.ads.common.log.channel.ProductChannel;
import com.ucweb.union.ads.mediation.config.ConfigFetcher;
import com.ucweb.union.ads.mediation.config.ConfigSource;
import com.ucweb.union.ads.mediation.config.store.ConfigStore;
import com.ucweb.union.ads.mediation.config.store.UnionDataStore;
import com.ucweb.union.base.config.ClassConfig;
import com.ucweb.union.net.HttpCallback;
import com.ucweb.union.net.HttpClient;
import com.ucweb.union.net.HttpRequest;
import com.ucweb.union.net.HttpResponse;
import com.ucweb.union.net.SdkException;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowJsPromptResult;
import org.robolectric.shadows.ShadowLooper;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class UnionBannerAdTest {
    /**
     * Gives each test a fresh directory, removed after the test, for the data file that the error
     * test writes.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Callbacks in arrival order, with errors as "error <code>"; assertions compare whole lists,
     * so an extra or reordered callback fails a test.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * All ads built in a test share this listener, so in the error test the three ads' errors land
     * in one list, one after another.
     */
    private final UnionAdListener listener = new UnionAdListener() {
        public void onAdLoaded(UnionAd ad) { events.add("loaded"); }
        public void onAdError(AdError error) { events.add("error " + error.getErrorCode()); }
        public void onAdShow() { events.add("show"); }
        public void onAdClosed() { events.add("closed"); }
        public void onAdClicked() { events.add("clicked"); }
    };
    /**
     * Each test must assign this before finishing, because stopServer dereferences it in teardown.
     */
    private AdServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Fetches the placement's config as the SDK does, then loads its first advertiser's banner. */
    private UnionBannerAd load(String placement) throws Exception {
        final ConfigFetcher fetcher = new ConfigFetcher(placement);
        fetcher.needsRefresh();
        // Set on success and on failure alike, so the await below ends either way; after a failure
        // the store has no entry, the "[]" default applies, and getJSONObject(0) throws
        // JSONException.
        final AtomicBoolean fetched = new AtomicBoolean();
        new HttpClient().newCall(fetcher.buildRequest()).enqueue(new HttpCallback() {
            public void onResponse(HttpResponse response) { fetcher.handleResponse(response); fetched.set(true); }
            public void onFailure(HttpRequest request, SdkException e) { fetched.set(true); }
        });
        TestSupport.await(fetched::get);
        // The store keeps the placement's advertisers as a JSON array string, keyed by placement
        // id.
        final JSONArray advertisers = new JSONArray(ClassConfig.get(ConfigStore.class).getString(placement, "[]"));
        final UnionBannerAd ad = new UnionBannerAd(new ConfigSource.AdConfig2(advertisers.getJSONObject(0)), listener);
        // Returns before any callback arrives, so callers wait on events or creative afterwards.
        ad.loader.load();
        return ad;
    }

    private String nextOpenedUrl(Application app) {
        // Takes the oldest not yet consumed started intent, so successive calls see successive
        // opens; if no activity was started this is null and the next line throws.
        final Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /** True once the channel holds a line with all these key, value pairs. */
    private static boolean logged(Class<? extends LogChannel> channel, String... pairs) {
        // Scans a copy, so the loop walks a fixed snapshot of the channel's lines.
        for (String line : new ArrayList<>(ClassConfig.get(channel).messages)) {
            boolean all = true;
            for (int i = 0; i < pairs.length; i += 2) {
                // Each pair must appear as quoted JSON text, e.g. ("pub", "banner_html") needs
                // "pub":"banner_html" somewhere in the line; order does not matter, an unquoted
                // value never matches, and an odd count of pairs throws.
                all &= line.contains(JSONObject.quote(pairs[i]) + ":" + JSONObject.quote(pairs[i + 1]));
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void imageAdLoadsShowsOnScreenAndOpensClickUrl() throws Exception {
        final Application app = TestSupport.startSdk();
        server = TestSupport.startServer();
        final UnionBannerAd ad = load("banner_image");
        // Waits for the first callback, then checks that it was exactly one "loaded".
        TestSupport.await(() -> !events.isEmpty());
        assertEquals(List.of("loaded"), events);

        ad.show();
        ShadowLooper.idleMainLooper();
        // show() alone reports nothing while the view is unattached; the impression waits until
        // the view is on screen.
        assertEquals("not on screen yet", List.of("loaded"), events);
        // Setting adView as the content view of a set-up Activity attaches it, after which one
        // "show" and exactly one /imp/1 hit are expected.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(ad.adView);
        TestSupport.await(() -> events.contains("show") && server.received("/imp/1").size() == 1);

        // Child 0 of adView is the creative's view; its click opens the ad's click URL through an
        // ACTION_VIEW intent.
        ad.adView.getChildAt(0).performClick();
        assertEquals(server.url("/click/1"), nextOpenedUrl(app));
        assertEquals(List.of("loaded", "show", "clicked"), events);
    }

    @Test
    public void htmlAdReportsPageLoadResourcesClicksNavigationsAndPopups() throws Exception {
        final Application app = TestSupport.startSdk();
        server = TestSupport.startServer();
        final UnionBannerAd ad = load("banner_html");
        // Waits on the creative instead of events, since the "loaded" callback is checked only
        // later.
        TestSupport.await(() -> ad.creative != null);
        ad.show();
        // The view tree is adView, then the creative view at child 0, then the container at its
        // child 0, which holds the WebView.
        final ViewGroup container = (ViewGroup) ((ViewGroup) ad.adView.getChildAt(0)).getChildAt(0);
        final WebView webView = (WebView) container.getChildAt(0);
        final WebViewClient client = shadowOf(webView).getWebViewClient();
        // The page reaches loadData Base64-encoded; decoding it lets the test check that text
        // after "color:#" and the image URL both came through, so the '#' did not cut the page
        // short.
        final String page = new String(Base64.decode(shadowOf(webView).getLastLoadData().data, Base64.DEFAULT), UTF_8);
        assertTrue("the page goes on past its '#'", page.contains("color:#00f") && page.contains(server.url("/img/2.png")));
        // Calling getView again must return the instance already attached, not a new one.
        assertSame("a second getView keeps the view shown", ad.adView.getChildAt(0), ad.creative.getView());

        container.performClick();
        // A click before the page reports its size produces no callback.
        assertTrue("no click before the page reports its size", events.isEmpty());
        client.onLoadResource(webView, server.url("/img/2.png"));
        client.onLoadResource(webView, "data:image/png;base64,AAAA");
        client.onPageFinished(webView, "about:blank");
        // Resource loads, including a data: URL, and page finish add nothing beyond "loaded".
        assertEquals(List.of("loaded"), events);

        ((WebViewComponent.ResourcesLoadStateWatcher) shadowOf(webView)
                .getJavascriptInterface("resourcesLoadStateWatcher")).onLoaded(320, 50);
        // The JavaScript interface reports 320 by 50, and the product log line must then show
        // real_size "320X50" and a res_list exactly equal to the server image URL plus "||||", so
        // the data: URL is not listed.
        TestSupport.await(() -> logged(ProductChannel.class, "action", "ad_html_size_check", "pub", "banner_html",
                "campaign_id", "2", "real_size", "320X50", "res_list", server.url("/img/2.png") + "||||"));
        // Once the size is known, a click opens /click/2 and reports "clicked".
        container.performClick();
        assertEquals(server.url("/click/2"), nextOpenedUrl(app));
        assertEquals(List.of("loaded", "clicked"), events);

        // A navigation with no touch before it is intercepted, opens nothing, and is logged with
        // new_window "false".
        assertTrue(client.shouldOverrideUrlLoading(webView, server.url("/click/untouched")));
        assertNull(shadowOf(app).getNextStartedActivity());
        TestSupport.await(() -> logged(BusinessChannel.class, "action", "ad_html_open_new_window",
                "url", server.url("/click/untouched"), "new_window", "false"));
        final long now = SystemClock.uptimeMillis();
        // An ACTION_DOWN at (1, 1) counts as a user touch, so the next navigation is opened in a
        // new activity.
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(client.shouldOverrideUrlLoading(webView, server.url("/click/touched")));
        assertEquals(server.url("/click/touched"), nextOpenedUrl(app));

        final Message open = Message.obtain(new Handler(Looper.getMainLooper()));
        // onCreateWindow fills the message's WebViewTransport with the popup WebView, which the
        // test reads back.
        open.obj = webView.new WebViewTransport();
        assertTrue(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, open));
        final WebView popup = ((WebView.WebViewTransport) open.obj).getWebView();
        final WebViewClient popupClient = shadowOf(popup).getWebViewClient();
        assertTrue(popupClient.shouldOverrideUrlLoading(popup, server.url("/click/popup")));
        assertEquals(server.url("/click/popup"), nextOpenedUrl(app));
        // The popup intercepts its second URL too, but opens no activity for it.
        assertTrue(popupClient.shouldOverrideUrlLoading(popup, server.url("/click/again")));
        assertNull("a popup opens its first URL only", shadowOf(app).getNextStartedActivity());

        final List<Boolean> answers = new ArrayList<>();
        // The alert's listener records whether it was confirmed or cancelled; the confirm gets no
        // listener, since only its cancelled flag is read.
        final JsResult alert = new JsResult(result -> answers.add(result.getResult())), confirm = new JsResult(null);
        final JsPromptResult prompt = ShadowJsPromptResult.newInstance();
        final WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        assertTrue(chrome.onJsAlert(webView, "", "alert", alert) && chrome.onJsConfirm(webView, "", "confirm", confirm)
                && chrome.onJsPrompt(webView, "", "prompt", "", prompt));
        // Expected answers: the alert is confirmed once (true), and the confirm and the prompt are
        // cancelled.
        assertTrue("each dialog is answered", answers.equals(List.of(true)) && shadowOf(confirm).wasCancelled()
                && shadowOf(prompt).wasCancelled());
        ad.destroy();
        // Destroying the ad must also destroy its WebView.
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void slotWithoutAdsFailedImageAndEmptyHtmlReportErrors() throws Exception {
        TestSupport.startSdk();
        final File data = folder.newFile("data.json");
        // AdServer replaces ${server} with its own base URL before parsing this file.
        Files.writeString(data.toPath(), """
                {"placements": {
                  "bad_image": {"advertisers": [{"advertiser": "union", "placement_id": "bad_image"}],
                    "ads": {"banner": [{"ad_id": "5", "creative_type": 1, "image_url": "${server}/nothing.png"}]}},
                  "empty_html": {"advertisers": [{"advertiser": "union", "placement_id": "empty_html"}],
                    "ads": {"banner": [{"ad_id": "6", "creative_type": 2, "html": ""}]}}}}""");
        server = AdServer.start(data);

        // Saves a slot URL for placement "unknown" directly, skipping the config fetch; the server
        // has no such placement, so the slot answers with an empty ads list.
        ClassConfig.get(UnionDataStore.class).saveString("slot_unknown", server.url("/slot"));
        new UnionBannerAd(new ConfigSource.AdConfig2(new JSONObject().put("placement_id", "unknown")), listener)
                .loader.load();
        TestSupport.await(() -> !events.isEmpty());
        // The empty slot reply is expected to cost exactly one request, with no retry.
        assertEquals(1, server.received("/slot").size());
        // The server answers only paths under /img/ with images, so /nothing.png gets a 404, which
        // is expected as error 1000.
        load("bad_image");
        TestSupport.await(() -> events.size() == 2);
        // An empty html creative is expected to fail with error 1002.
        load("empty_html");
        TestSupport.await(() -> events.size() == 3);
        // The three errors arrive in load order: no fill, then the failed image, then the empty
        // page.
        assertEquals(List.of("error " + AdError.NO_FILL.getErrorCode(), "error 1000", "error 1002"), events);
    }
}
