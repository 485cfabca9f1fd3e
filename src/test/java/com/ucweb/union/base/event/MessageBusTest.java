/*
 * Checks that MessageBus calls onEvent on the posting thread, queues onEventMainThread to the main
 * looper, and calls neither after unregister.
 */
package com.ucweb.union.base.event;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MessageBusTest {

    /** Package-private, as LogBuffer and LogUploader are. */
    static class Subscriber {
        final List<String> calls = new ArrayList<>();

        public void onEvent(String event) {
            // The boolean records whether the thread check held, so "posting:a:true" means onEvent
            // ran off the main thread.
            calls.add("posting:" + event + ":" + (Looper.myLooper() != Looper.getMainLooper()));
        }

        public void onEventMainThread(String event) {
            calls.add("main:" + event + ":" + (Looper.myLooper() == Looper.getMainLooper()));
        }
    }

    @Test
    public void deliversInPostingAndMainThreadUntilUnregistered() throws Exception {
        final MessageBus bus = MessageBus.builder().build();
        final Subscriber subscriber = new Subscriber();
        bus.register(subscriber);
        final Thread poster = new Thread(() -> bus.post("a"));
        poster.start();
        // Joining first means onEvent has already run on the poster thread before the assert.
        poster.join();
        assertEquals(List.of("posting:a:true"), subscriber.calls);
        // The main-thread call stays queued until the main looper is idled.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("posting:a:true", "main:a:true"), subscriber.calls);

        bus.unregister(subscriber);
        bus.post("b");
        ShadowLooper.idleMainLooper();
        // Still two entries, so neither method ran for "b".
        assertEquals(2, subscriber.calls.size());
    }
}
