/*
 * Accepts stats events for named channels and passes each as one text line, tagged with a random
 * log_id, to LogBuffer, which feeds the channel's LogChannel. register links a channel key to a
 * LogChannel from ClassConfig and records that channel's name and upload class for LogUploader, so
 * a channel must be registered before log has any effect. LogBuffer and LogUploader share this
 * object's bus: LogBuffer.Entry events arrive here and, under the channel's upload policy and
 * stored last-upload time, may queue a LogUpload and start the uploader. LogUploader.Payload
 * events then store the time of a finished upload.
 */
package com.ucweb.union.ads.common.log;

import android.content.SharedPreferences;

import com.ucweb.union.ads.BannerAdListener;
import com.ucweb.union.ads.common.log.channel.LogChannel;
import com.ucweb.union.ads.common.log.channel.Resources;
import com.ucweb.union.ads.common.log.event.StatsEvent;
import com.ucweb.union.ads.common.log.model.LogUpload;
import com.ucweb.union.base.config.ClassConfig;
import com.ucweb.union.base.event.MessageBus;
import com.ucweb.union.base.event.MessageBusBuilder;
import com.ucweb.union.base.event.message.StateEvent;
import com.ucweb.union.base.util.StringUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class AdLogger {
    private final MessageBus bus;
    private final LogBuffer cache;
	private final LogUploader uploader;

    private AdLogger() {
        MessageBusBuilder builder = MessageBus.builder();
        builder.verbose = false;
        this.bus = builder.build();
        // Registered on its own bus so the two onEvent methods receive the Entry and Payload
        // events that the buffer and uploader post on it.
        this.bus.register(this);

        this.cache = new LogBuffer(this.bus);
        this.uploader = new LogUploader(this.bus);
    }

    public final void log(String channel, StatsEvent event) {
        // Added before toString so the id is part of the written line.
        event.put("log_id", UUID.randomUUID().toString());
        this.cache.append(channel
                , event.toString() + System.getProperty("line.separator")
                , event.important);
    }

    public final void register(String channel, Class<? extends LogChannel> ad) {
        LogChannel logChannel = ClassConfig.get(ad);

        // A channel key that is empty or already known keeps its first LogChannel and pending
        // list, and the buffer is not subscribed twice.
        if (!StringUtils.isEmpty(channel) && !cache.ads.containsKey(channel)) {
            cache.ads.put(channel, logChannel);
            cache.pendingMessages.put(channel, Collections.synchronizedList(new ArrayList<String>()));
            logChannel.getBus().register(cache);
        }

        String channelName = logChannel.getChannelName();
        Class<? extends LogUpload> uploadClass = logChannel.getUploadClass();
        // Unlike the maps above, name and upload class are overwritten on each call with a
        // non-empty key.
        if (!StringUtils.isEmpty(channel)) {
            uploader.channelNames.put(channel, channelName);
            uploader.channelClasses.put(channel, uploadClass);
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(LogBuffer.Entry entry) {
        Resources resources = ClassConfig.get(Resources.class);
        SharedPreferences sp = resources.getPreferences();
        String key = entry.key;
        // A key never stored reads as 0, so the first check under the daily or hourly policy
        // always passes.
        long lastUpdates = sp.getLong(key, 0L);

        // Upload policy: 1024 always, 2048 at most once a day, 4096 at most once an hour
        boolean canLog;
        switch (entry.ad.uploadPolicy) {
        case 2048:
            // Example: a last upload 5,400,000 ms ago passes the hourly limit of 3,600,000 ms but
            // not the daily limit of 86,400,000 ms; Math.abs also makes a stored time in the
            // future count by its distance.
            canLog = Math.abs(System.currentTimeMillis() - lastUpdates) > TimeUnit.DAYS.toMillis(1L);
            break;
        case 4096:
            canLog = Math.abs(System.currentTimeMillis() - lastUpdates) > TimeUnit.HOURS.toMillis(1L);
            break;
        case 1024:
            canLog = true;
            break;
        default:
            canLog = false;
            break;
        }

        if (canLog) {
            if (BannerAdListener.isNetworkAvailable(BannerAdListener.applicationContext)
                    && uploader.channelClasses.containsKey(key) && uploader.channelNames.containsKey(key)) {
                LogUpload upload = null;
                try {
                    // The upload class must declare a (String, String, LogChannel) constructor;
                    // setAccessible lets it be non-public.
                    Constructor<? extends LogUpload> constructor = uploader.channelClasses.get(key)
                            .getDeclaredConstructor(String.class, String.class, LogChannel.class);
                    constructor.setAccessible(true);
                    upload = constructor.newInstance(key, uploader.channelNames.get(key), entry.ad);
                } catch (Throwable e) {
                    // The upload class cannot be created; nothing is queued
                }
                if (upload != null) {
                    uploader.queue.offer(upload);
                    // The uploader is registered only while idle, and it unregisters itself when
                    // done, so this starts its state machine at state 1; while it runs, new
                    // uploads only join the queue.
                    if (!uploader.bus.isRegistered(uploader)) {
                        uploader.bus.register(uploader);
                        uploader.bus.post(new StateEvent(uploader, 1, 0));
                    }
                }
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(LogUploader.Payload payload) {
        Resources resources = ClassConfig.get(Resources.class);
        // Stores now under the key that onEvent(Entry) reads as the last upload time.
        resources.putLong(payload.data, System.currentTimeMillis());
    }
}
