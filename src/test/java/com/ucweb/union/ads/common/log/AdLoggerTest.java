/*
 * Tests the two stats channels against the test ad server with Wi-Fi connected. Business events
 * are posted as soon as they are logged, the upload time is stored per channel, and a failed post
 * leaves its file for later; product events wait for the one-minute alarm, which writes them to a
 * file and posts the pending files only when the last upload is over an hour old. settled and tick
 * keep the stats executor and the paused main looper in step, so each assertion sees finished
 * work.
 */
package com.ucweb.union.ads.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ucweb.union.TestSupport;
import com.ucweb.union.ads.BannerAdListener;
import com.ucweb.union.ads.common.log.channel.BusinessChannel;
import com.ucweb.union.ads.common.log.channel.LogChannel;
import com.ucweb.union.ads.common.log.channel.ProductChannel;
import com.ucweb.union.ads.common.log.channel.Resources;
import com.ucweb.union.base.config.ClassConfig;
import com.ucweb.union.base.thread.ThreadPool;
import com.ucweb.union.writer.WriterEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdLoggerTest {
    private AdServer server;
    private ShadowAlarmManager alarms;
    private LogChannel business;
    private LogChannel product;

    @Before
    public void setUp() throws Exception {
        final Application app = TestSupport.startSdk();
        server = TestSupport.startServer();
        // A connected Wi-Fi network is reported so the channels attempt uploads.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        business = ClassConfig.get(BusinessChannel.class);
        product = ClassConfig.get(ProductChannel.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void importantEventIsUploadedAtOnceAndAFailedUploadKeepsItsFile() throws Exception {
        final long start = System.currentTimeMillis();
        BannerAdListener.pegBusiness("ad_show", "pub1", "req1");
        TestSupport.await(AdLoggerTest::settled);
        // The URL is the stats base followed by the business channel's suffix.
        final List<AdServer.Request> sent = server.received("/stats/EVCoreBusinessMediation");
        assertEquals(1, sent.size());
        assertEquals("POST", sent.get(0).method);
        assertTrue(sent.get(0).body, sent.get(0).body.contains("\"action\":\"ad_show\",\"pub\":\"pub1\""));
        // A successful upload leaves no file in the channel's directory.
        assertEquals(0, files(business).length);
        // The channel stores its last upload time in milliseconds under its NAME, so it must be no
        // earlier than the test start.
        assertTrue(ClassConfig.get(Resources.class).getPreferences().getLong(BusinessChannel.NAME, 0L) >= start);

        // 1024 uploads again right away; a 404 keeps the file
        System.setProperty("union.stats.url", server.url("/missing/"));
        // An empty third argument is accepted and the event is still posted at once.
        BannerAdListener.pegBusiness("ad_close", "pub2", "");
        TestSupport.await(AdLoggerTest::settled);
        // The property replaces only the base URL; the channel suffix is appended, reaching
        // /missing/EVCoreBusinessMediation.
        assertTrue(server.received("/missing/EVCoreBusinessMediation").get(0).body.contains("pub2"));
        // The 404 answer means the written file is kept for a later upload.
        assertEquals(1, files(business).length);
        assertTrue(read(files(business)[0]).contains("\"action\":\"ad_close\""));

        // an open that comes again sends no buffered line twice
        business.getBus().post(new WriterEvent(business, -100));
        TestSupport.await(AdLoggerTest::settled);
        assertTrue(business.messages.isEmpty());
    }

    @Test
    public void productEventIsWrittenOnTheTickAndUploadedAtMostHourly() throws Exception {
        BannerAdListener.pegProduct("banner_fail", "pub3", "union", 3);
        // settled waits for the stats thread, yet the product line is only buffered.
        TestSupport.await(AdLoggerTest::settled);
        // Nothing written before the one-minute tick
        assertEquals(0, files(product).length);
        // The scheduled alarm is the channel's tick, fired by hand in tick().
        assertNotNull(alarms.peekNextScheduledAlarm());

        // 4096 after an upload half an hour ago: the tick writes the file but keeps it
        ClassConfig.get(Resources.class).putLong(ProductChannel.NAME,
                System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(30));
        tick();
        // Thirty minutes since the last upload is under the hour, so the tick writes one file and
        // uploads nothing.
        assertEquals(1, files(product).length);
        assertTrue(read(files(product)[0]).contains("pub3"));

        // Two hours later the next tick uploads both files in one POST
        ClassConfig.get(Resources.class).putLong(ProductChannel.NAME,
                System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2));
        BannerAdListener.pegProduct("banner_success", "pub4", "union", 0);
        // With the last upload two hours back, this tick writes pub4's line and posts it together
        // with the kept pub3 file.
        tick();
        final List<AdServer.Request> sent = server.received("/stats/EVCoreProductMediation");
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).body.contains("pub3") && sent.get(0).body.contains("pub4"));
        // Both files are deleted after the successful post.
        assertEquals(0, files(product).length);
    }

    /**
     * Settles first so the alarm is scheduled and earlier work is done, fires its PendingIntent,
     * then settles again for the write and upload it starts.
     */
    private void tick() throws Exception {
        TestSupport.await(AdLoggerTest::settled);
        alarms.getNextScheduledAlarm().operation.send();
        TestSupport.await(AdLoggerTest::settled);
    }

    /**
     * True once the stats thread has nothing left to run and the main looper nothing due. Drains
     * twice, since a task on the stats thread may queue one more there (the upload's HTTP call).
     */
    private static boolean settled() {
        for (int i = 0; i < 2; i++) {
            try {
                // Blocks until an empty task submitted now has run, behind whatever the stats
                // executor already had queued.
                ThreadPool.executor.submit(() -> { }).get();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // Work still due on the main looper means not settled; await idles the looper and asks
            // again.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                return false;
            }
        }
        return true;
    }

    private static File[] files(LogChannel channel) {
        // A missing directory makes listFiles return null, treated as empty.
        final File[] files = new File(channel.getWriter().directory).listFiles();
        return files == null ? new File[0] : files;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
