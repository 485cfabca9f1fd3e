/*
 * Starts the SDK afresh and checks BannerAdListener's small helpers in one test: require, path
 * joining, reflective construction, alarm scheduling, the stored user id and JSON parse result
 * codes.
 */
package com.ucweb.union.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ucweb.union.TestSupport;
import com.ucweb.union.ads.common.storage.CommonDataStore;
import com.ucweb.union.base.component.AlarmTicker;
import com.ucweb.union.base.config.ClassConfig;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolkitTest {

    @Test
    public void helpersKeepTheirContract() {
        final Context app = TestSupport.startSdk();
        BannerAdListener.require(true);
        try {
            BannerAdListener.require(false);
            fail("require(false) throws");
        } catch (AssertionError expected) {
        }
        // Parts are joined with the platform separator and a trailing one is added, giving a/b/c/
        // on Unix.
        assertEquals("a/b/c/".replace('/', File.separatorChar), BannerAdListener.dirPath("a", "b", "c"));
        // The constructor is picked by its parameter types, so this builds new
        // StringBuilder("ab").
        assertEquals("ab", String.valueOf(BannerAdListener.construct("java.lang.StringBuilder", new Class<?>[] {String.class}, "ab")));

        BannerAdListener.scheduleForBroadcast(5000L, new Intent("toolkit.tick"),
                new AlarmTicker.AbstractAlarmReceiver("toolkit.tick") {
                    @Override
                    protected void onAlarm() {
                    }
                });
        final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm fires 5000 ms after the current elapsed realtime; exact equality needs the
        // clock not to move between scheduling and this check.
        assertEquals(SystemClock.elapsedRealtime() + 5000L, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

        final String userId = BannerAdListener.getUserId();
        // The id is persisted under union^uid, and the second call returns the same value.
        assertEquals(userId, ClassConfig.get(CommonDataStore.class).getString("union^uid", ""));
        assertEquals(userId, BannerAdListener.getUserId());

        assertEquals(-1, BannerAdListener.parseJsonObject("{}").first.code);
        assertEquals(3000, BannerAdListener.parseJsonObject("not json").first.code);
    }
}
