package com.ucweb.union;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ucweb.union.ads.BannerAdListener;
import com.ucweb.union.ads.common.log.LogStartupTask;
import com.ucweb.union.base.app.StartupRunner;
import com.ucweb.union.base.config.ClassConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import adserver.AdServer;

/** What the tests share: the SDK's start on this test's application, the stand-in server, and waiting. */
public final class TestSupport {
    private TestSupport() {}

    /**
     * Starts the SDK as an app does, from a fresh start: what an earlier test in the sandbox left in the statics
     * (the runner, ClassConfig's instances such as the logger and its channels, the files path) is dropped first.
     */
    public static Application startSdk() {
        // Otherwise a second start would return null or, in a debug build, throw "Duplicate
        // start!".
        StartupRunner.instance = null;
        try {
            // The field is private, hence reflection. A renamed field fails the test as an
            // AssertionError.
            final Field instances = ClassConfig.class.getDeclaredField("instances");
            instances.setAccessible(true);
            ((Map<?, ?>) instances.get(null)).clear();
            final Field internalPath = BannerAdListener.class.getDeclaredField("internalPath");
            internalPath.setAccessible(true);
            internalPath.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        final Application app = RuntimeEnvironment.getApplication();
        BannerAdListener.initializeStartupRunner(app, new LogStartupTask());
        return app;
    }

    public static AdServer startServer() throws Exception {
        return AdServer.start(new File("stubs/adserver/placements.json"));
    }

    /** Runs the paused main looper until the condition holds, failing after ten seconds. */
    public static void await(final BooleanSupplier condition) throws InterruptedException {
        // Fixed deadline of ten seconds from now.
        final long end = System.currentTimeMillis() + 10000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            // The pause gives background threads time to progress between looper passes.
            Thread.sleep(5);
        }
        // Checked once more, so a condition that turns true right at the deadline still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
