/*
 * Checks the once-only start of BannerAdListener.initializeStartupRunner: the first call keeps the
 * application context, returns a runner and runs the net task before the caller's tasks, in order;
 * later calls run nothing, returning null normally and throwing when the app is debuggable.
 */
package com.ucweb.union.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.ucweb.union.base.app.StartupRunner;
import com.ucweb.union.base.app.StartupTask;
import com.ucweb.union.net.client.ClientInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void startRunsNetTaskFirstThenCallerTasksOnce() {
        // Clearing the runner and the User-Agent makes this the first start, so first:true can
        // only come from the net task.
        StartupRunner.instance = null;
        ClientInfo.setUserAgent(null);
        final Application app = RuntimeEnvironment.getApplication();
        final List<String> ran = new ArrayList<>();
        final StartupTask first = context -> ran.add("first:" + (ClientInfo.userAgent() != null));
        final StartupTask second = context -> ran.add("second");

        assertNotNull(BannerAdListener.initializeStartupRunner(app, first, second));
        assertSame(app, BannerAdListener.applicationContext);
        assertEquals(List.of("first:true", "second"), ran);

        assertNull(BannerAdListener.initializeStartupRunner(app, first));
        // Marking the app debuggable switches a repeat start from returning null to failing.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        try {
            BannerAdListener.initializeStartupRunner(app, first);
            fail("a debug build refuses a second start");
        } catch (AssertionError expected) {
            assertEquals("Duplicate start!", expected.getMessage());
        }
        // Neither refused start ran a task.
        assertEquals(2, ran.size());
    }
}
