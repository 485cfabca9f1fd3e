/*
 * Drives BannerAdView inside a Robolectric activity against the test ad server, recording each
 * listener callback as a word in heard and then checking the stats lines the loads left in the
 * business and product channels. Each test starts the SDK afresh offline, then the server, which
 * stopServer shuts after the test. startOffline and pegged are public so MediationRequestTest can
 * reuse the same setup and check.
 */
package com.ucweb.union.ads;

import static com.ucweb.union.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;

import com.ucweb.union.TestSupport;
import com.ucweb.union.ads.common.log.channel.BusinessChannel;
import com.ucweb.union.ads.common.log.channel.LogChannel;
import com.ucweb.union.ads.common.log.channel.ProductChannel;
import com.ucweb.union.base.config.ClassConfig;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class BannerAdViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AdServer server;
    private final List<String> heard = new ArrayList<>();

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the SDK offline, so stats lines stay on the device for pegged(). */
    public static Application startOffline() {
        final Application app = TestSupport.startSdk();
        // A null active network is how the test takes the connection away from the freshly started
        // SDK.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        return app;
    }

    /** Whether each action has a stats line for pub and src in a channel's buffer or files. */
    public static boolean pegged(String pub, String src, String... actions) {
        final StringBuilder text = new StringBuilder();
        // Both channels are searched, so an action passes wherever it was logged.
        for (LogChannel channel : new LogChannel[] {ClassConfig.get(BusinessChannel.class), ClassConfig.get(ProductChannel.class)}) {
            // Buffered lines not yet written are copied, then joined with no separator.
            text.append(String.join("", List.copyOf(channel.messages)));
            // listFiles gives null when the directory does not exist yet, which counts as no
            // files.
            final File[] files = new File(channel.getWriter().directory).listFiles();
            for (File file : files == null ? new File[0] : files) {
                try {
                    text.append(Files.readString(file.toPath()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        // Each action needs its own JSON prefix somewhere in the text; for example pegged("dry",
        // "union", "banner_fail") looks for {"action":"banner_fail","pub":"dry","src":"union" so
        // key order matters, and passing no actions at all gives true.
        return Arrays.stream(actions).allMatch(action -> text.toString()
                .contains("{\"action\":\"" + action + "\",\"pub\":\"" + pub + "\",\"src\":\"" + src + "\""));
    }

    private BannerAdView bannerInActivity() {
        final Activity activity = Robolectric.setupActivity(Activity.class);
        final BannerAdView banner = new BannerAdView(activity);
        activity.setContentView(banner);
        // Each callback appends one entry, so the tests compare both which events came and their
        // order.
        banner.setAdListener(new AdListener() {
            public void onAdLoaded(BannerAdView view) { heard.add("loaded"); }
            public void onAdShowed(BannerAdView view) { heard.add("showed"); }
            public void onAdClicked(BannerAdView view) { heard.add("clicked"); }
            public void onAdError(BannerAdView view, AdError error) { heard.add("error " + error.getErrorCode()); }
            public void onAdClosed(BannerAdView view) { heard.add("closed"); }
        });
        return banner;
    }

    @Test
    public void bannerLoadsShowsAndCountsAClick() throws Exception {
        startOffline();
        server = TestSupport.startServer();
        final BannerAdView banner = bannerInActivity();
        banner.loadAd("banner_image");
        // Waiting for showed also covers loaded, since the list check below expects loaded first.
        await(() -> heard.contains("showed"));
        banner.adView.getChildAt(0).performClick();
        assertEquals(List.of("loaded", "showed", "clicked"), heard);
        // The stats lines are checked with await because they may be logged after the callbacks.
        await(() -> pegged("banner_image", "union", "banner_success", "ad_send", "ad_receive", "ad_show", "user_click"));
    }

    @Test
    public void failedAdvertiserRetriesTheNextAndErrorsWhenNoneIsLeft() throws Exception {
        final File data = folder.newFile();
        // Three placements: dry's one advertiser has no ads, retry tries that same advertiser and
        // then one with a banner ad, and empty has no advertisers.
        Files.writeString(data.toPath(), "{placements: {dry: {advertisers: [{advertiser: 'union', placement_id: 'dry'}]},"
                + " retry: {advertisers: [{advertiser: 'union', placement_id: 'dry'}, {advertiser: 'union', placement_id: 'retry'}],"
                + " ads: {banner: [{ad_id: '5', creative_type: 1, image_url: '${server}/img/5.png'}]}}, empty: {advertisers: []}}}");
        startOffline();
        server = AdServer.start(data);
        final BannerAdView banner = bannerInActivity();
        // dry's only advertiser has no ads; its fetch stores the slot that "retry" also uses
        banner.loadAd("dry");
        await(() -> !heard.isEmpty());
        // The only advertiser failing ends the load with error 1001 and no loaded callback.
        assertEquals(List.of("error 1001"), heard);
        await(() -> pegged("dry", "union", "banner_fail"));

        // Cleared so the next check sees only the retry load.
        heard.clear();
        banner.loadAd("retry");
        await(() -> heard.contains("showed"));
        assertEquals(List.of("loaded", "showed"), heard);
        // The first advertiser's failure is logged under retry as well, beside the second one's
        // success.
        await(() -> pegged("retry", "union", "banner_fail", "banner_success"));

        heard.clear();
        banner.loadAd("empty");
        await(() -> !heard.isEmpty());
        // No advertisers at all gives the same 1001 as one that fails.
        assertEquals(List.of("error 1001"), heard);
    }
}
