/*
 * Holds log lines per channel and drives each LogChannel by posting state events on that channel's
 * own bus. append works on the thread pool: for an opened channel it adds the line to the
 * channel's messages and asks for a write unless one is running; otherwise it keeps the line in
 * pendingMessages and asks the channel to open. WriterEvents that the channels post come back on
 * the main thread: -100 sends the held lines through append, -102 schedules a one-minute alarm
 * whose TickReceiver asks every waiting channel to flush, and -101 and -100 post an Entry on the
 * shared bus so AdLogger can decide on an upload. The maps are filled by AdLogger.register.
 */
package com.ucweb.union.ads.common.log;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ucweb.union.ads.BannerAdListener;
import com.ucweb.union.ads.common.log.channel.LogChannel;
import com.ucweb.union.base.component.AlarmTicker.AbstractAlarmReceiver;
import com.ucweb.union.base.event.MessageBus;
import com.ucweb.union.base.event.message.StateEvent;
import com.ucweb.union.base.thread.ThreadPool;
import com.ucweb.union.base.util.StringUtils;
import com.ucweb.union.writer.WriterEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

class LogBuffer {
    private final static String TAG = LogBuffer.class.getSimpleName();
    private final MessageBus bus;
    private final static String writeTickAction = LogBuffer.class.getName() + ".WriteTick";
    /**
     * Holds this buffer so onAlarm can reach pendingWrites and ads.
     */
    private final AbstractAlarmReceiver tickReceiver = new TickReceiver(this, writeTickAction);
    /**
     * Makes sure tickReceiver is registered with the application context at most once.
     */
    private boolean tickRegistered;

    final Map<String, LogChannel> ads;
    final Map<String, List<String>> pendingMessages;
    /**
     * Channel keys waiting for the next alarm tick; emptied by onAlarm and by codes -101 and -100.
     */
    final Set<String> pendingWrites;

    public LogBuffer(final MessageBus bus) {
        this.bus = bus;
        this.ads = new HashMap<String, LogChannel>();
        this.pendingMessages = new HashMap<String, List<String>>();
        this.pendingWrites = new HashSet<String>();
    }

    /**
     * A line for an unregistered channel is dropped without notice.
     */
    public final void append(final String channel, final String content, final boolean isImportant) {
        if (this.ads.containsKey(channel)) {
            ThreadPool.executor.execute(new Runnable() {
                @Override
                public final void run() {
                    LogChannel ad = ads.get(channel);
                    if (ad.opened) {
                        ad.messages.add(content);
                        // flushPending only goes from false to true here, so a later ordinary line
                        // never clears a request set by an important one.
                        if (!ad.flushPending) {
                            ad.flushPending = isImportant;
                        }
                        // While a write is running the line just waits in messages; no extra write
                        // request is posted.
                        if (!ad.writing) {
                            ad.getBus().post(new StateEvent(ad, 4, 0));
                        }
                    } else {
                        // Keep the message until the channel is open
                        pendingMessages.get(channel).add(content);
                        // An important line asks for a write as soon as the channel is open
                        if (!ad.flushPending) {
                            ad.flushPending = isImportant;
                        }
                        // The opening check keeps a burst of lines from posting one open request
                        // each.
                        if (!ad.opening && !ad.opened) {
                            ad.getBus().post(new StateEvent(ad, 1, 0));
                        }
                    }
                }
            });
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(WriterEvent event) {
        LogChannel ad = null;
        if (event.source instanceof LogChannel) {
            ad = (LogChannel) event.source;
        }
        String channel = null;
        if (ad != null) {
            // The channel key is found by identity in ads; if one LogChannel sits under several
            // keys, the first in the map's iteration order is used.
            for (Map.Entry<String, LogChannel> p : ads.entrySet()) {
                if (p.getValue() == ad) {
                    channel = p.getKey();
                    break;
                }
            }
        }

        // Events from other sources or from channels not in ads are ignored.
        if (StringUtils.isEmpty(channel)) {
            return;
        }

        switch (event.code) {
        case -102:
            // Mark the channel as pending and schedule a write tick in one minute
            pendingWrites.add(channel);

            Intent intent = new Intent();
            intent.setAction(writeTickAction);
            // The receiver is registered the first time this case runs, before the alarm that fires
            // it; registered again, it would get each tick once more.
            if (!tickRegistered) {
                BannerAdListener.applicationContext.registerReceiver(tickReceiver, tickReceiver.intentFilter);
                tickRegistered = true;
            }

            PendingIntent pendingIntent = PendingIntent.getBroadcast(BannerAdListener.applicationContext
                    , 0
                    , intent
                    , PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarm = (AlarmManager) BannerAdListener.applicationContext.getSystemService(Context.ALARM_SERVICE);
            // Cancelling first moves the tick to one minute after the latest -102, so events at 0
            // s and 40 s give one tick near 100 s; ELAPSED_REALTIME does not wake a sleeping
            // device.
            alarm.cancel(pendingIntent);
            alarm.set(AlarmManager.ELAPSED_REALTIME
                    , SystemClock.elapsedRealtime() + TimeUnit.MINUTES.toMillis(1)
                    , pendingIntent);
            break;
        case -101:
            // The alarm stays set, but this channel no longer takes part when it fires.
            pendingWrites.remove(channel);
            this.bus.post(new Entry(channel, ad));
            break;
        // Messages buffered before opening are joined into one string with no separator and
        // appended as a single entry. Each already ends with a line separator when
        // it comes from AdLogger.log.
        case -100:
            if (pendingMessages.containsKey(channel) && !pendingMessages.get(channel).isEmpty()) {
                List<String> l = pendingMessages.get(channel);
                StringBuilder sb = new StringBuilder();
                // Taken and cleared at once, so an open that comes again does not send them twice.
                synchronized (l) {
                    for (String msg : l) {
                        sb.append(msg);
                    }
                    l.clear();
                }

                // The joined text goes through append again, as an ordinary line, so it follows
                // the opened check there; an important flag set while it was held is already in
                // flushPending.
                this.append(channel, sb.toString(), false);
            }
            pendingWrites.remove(channel);
            this.bus.post(new Entry(channel, ad));
            break;
        default:
            break;
        }
    }

    static final class TickReceiver extends AbstractAlarmReceiver {
        private LogBuffer owner;

        TickReceiver(LogBuffer owner, String... action) {
            super(action);
            this.owner = owner;
        }

        @Override
        protected final void onAlarm() {
            // Each waiting channel is forced to flush and, unless already writing, asked for a
            // write; the set is emptied after the loop.
            for (String channel : this.owner.pendingWrites) {
                if (this.owner.ads.containsKey(channel)) {
                    LogChannel ad = this.owner.ads.get(channel);
                    ad.flushPending = true;
                    if (!ad.writing) {
                        ad.getBus().post(new StateEvent(ad, 8, 0));
                    }
                }
            }
            this.owner.pendingWrites.clear();
        }
    }

    /**
     * Carries the channel key and its LogChannel from a finished write to AdLogger.onEvent.
     */
    public static final class Entry {
        public final String key;
        public final LogChannel ad;

        public Entry(String key, LogChannel ad) {
            this.key = key;
            this.ad = ad;
        }
    }
}
