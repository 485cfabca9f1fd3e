package com.ucweb.union.ads.common.log.channel;

import com.ucweb.union.ads.BannerAdListener;
import com.ucweb.union.ads.common.log.model.LogUpload;
import com.ucweb.union.base.event.MessageBus;
import com.ucweb.union.base.event.message.StateEvent;
import com.ucweb.union.base.thread.ThreadPool;
import com.ucweb.union.writer.LogWriter;
import com.ucweb.union.writer.WriterEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One stats channel: the lines LogBuffer hands it, the files its writer makes of them, and its own
 * bus. On the bus it takes StateEvent 1 (open), 4 (write now if a flush is pending, otherwise
 * defer) and 8 (write), and answers with WriterEvent -100 (opened), -102 (deferred) and -101
 * (written).
 */
public abstract class LogChannel {
    private final static String TAG = LogChannel.class.getSimpleName();

    /**
     * Volatile so that states set on the worker thread are seen by other threads.
     */
    public volatile boolean opened;
    public volatile boolean opening;
    public volatile boolean writing;
    public volatile boolean flushPending;
    /**
     * write() also locks this list while it copies and clears it, so a line added meanwhile is
     * neither lost nor written twice.
     */
    public final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    /** 1024 uploads after every write, 2048 at most once a day, 4096 at most once an hour. */
    public int uploadPolicy;

    private final String channelName;
    private final MessageBus bus = MessageBus.builder().build();
    private LogWriter writer;

    protected LogChannel(String channelName, int uploadPolicy) {
        this.channelName = channelName;
        this.uploadPolicy = uploadPolicy;
        // Registered in the constructor, so the bus can deliver to onEvent as soon as the channel
        // exists.
        this.bus.register(this);
    }

    public MessageBus getBus() {
        return this.bus;
    }

    public String getChannelName() {
        return this.channelName;
    }

    public Class<? extends LogUpload> getUploadClass() {
        return LogUpload.class;
    }

    /** Made on first use, since its folder needs the app's files directory. */
    public synchronized LogWriter getWriter() {
        if (this.writer == null) {
            this.writer = new LogWriter(BannerAdListener.dirPath(BannerAdListener.getInternalPath(), "union_logs", this.channelName)
                    , this.channelName);
        }
        return this.writer;
    }

    @SuppressWarnings("unused")
    public void onEvent(StateEvent event) {
        // Ignores events addressed to another channel.
        if (!event.isFor(this)) {
            return;
        }

        switch (event.type) {
        case 1:
            // opening is true only while the folder is made. opened stays true afterwards.
            this.opening = true;
            BannerAdListener.ensureDir(getWriter().directory);
            this.opened = true;
            this.opening = false;
            this.bus.post(new WriterEvent(this, -100));
            break;
        case 4:
            // State 4 writes only if a flush was asked for. Otherwise -102 tells the sender the
            // write was deferred.
            if (this.flushPending) {
                write();
            } else {
                this.bus.post(new WriterEvent(this, -102));
            }
            break;
        case 8:
            // The tick posts this on the main thread, inside LogBuffer's loop over pendingWrites,
            // which the -101 answer changes: write on the stats thread, as for states 1 and 4.
            ThreadPool.executor.execute(new Runnable() {
                @Override
                public void run() {
                    write();
                }
            });
            break;
        default:
            break;
        }
    }

    private void write() {
        this.writing = true;
        final List<String> lines;
        synchronized (this.messages) {
            // Copied and cleared under the list's lock, so the slow file write runs without
            // holding it.
            lines = new ArrayList<String>(this.messages);
            this.messages.clear();
        }
        try {
            getWriter().write(lines);
        } catch (IOException e) {
            // The batch is lost; later lines go to new files
            BannerAdListener.log(TAG, "Write failed[%s]", e);
        }
        // Cleared even after a failed write, so the failed batch is not retried.
        this.flushPending = false;
        this.writing = false;
        // Posted after failures too, so every write gets its -101 answer.
        this.bus.post(new WriterEvent(this, -101));
    }
}
