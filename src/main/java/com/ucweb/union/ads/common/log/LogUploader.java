/*
 * Uploads the log files of queued LogUpload jobs one at a time, through a state machine driven by
 * StateEvents on the bus shared with AdLogger. AdLogger queues a job and, if this object is not
 * registered, registers it and posts state 1. The handler runs quick states in place and stops
 * when a state hands work to the thread pool or the HTTP client, whose code posts the next state
 * when done. scanTask lists the job's files, uploadTask joins files into one POST body of about
 * 512 KiB, and the callback deletes sent files on success and moves on to the next batch or ends
 * the job. A finished job posts a Payload so AdLogger records its upload time, and an empty queue
 * or a failure unregisters this object.
 */
package com.ucweb.union.ads.common.log;

import com.ucweb.union.ads.BannerAdListener;
import com.ucweb.union.ads.common.log.model.LogUpload;
import com.ucweb.union.base.app.AppRuntime;
import com.ucweb.union.base.event.MessageBus;
import com.ucweb.union.base.event.message.StateEvent;
import com.ucweb.union.base.io.BufferSink;
import com.ucweb.union.base.io.DataBuffer;
import com.ucweb.union.base.io.IoStreams;
import com.ucweb.union.base.io.ReadableSource;
import com.ucweb.union.base.thread.ThreadPool;
import com.ucweb.union.net.BufferRequestBody;
import com.ucweb.union.net.ContentType;
import com.ucweb.union.net.HttpCallback;
import com.ucweb.union.net.HttpClient;
import com.ucweb.union.net.HttpRequest;
import com.ucweb.union.net.HttpResponse;
import com.ucweb.union.net.SdkException;
import com.ucweb.union.writer.LogWriter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

class LogUploader {
    final MessageBus bus;
    private final HttpClient httpClient;
    private final static String TAG = LogUploader.class.getSimpleName();

    /**
     * Offered to from AdLogger.onEvent and polled by state 1.
     */
    final Queue<LogUpload> queue;
	final Map<String, String> channelNames;
	final Map<String, Class<? extends LogUpload>> channelClasses;

    public LogUploader(MessageBus bus) {
        this.bus = bus;
        this.httpClient = new HttpClient();

        this.queue = new ConcurrentLinkedQueue<LogUpload>();
        this.channelNames = new HashMap<String, String>();
        this.channelClasses = new HashMap<String, Class<? extends LogUpload>>();
    }

    private int state;
    private LogUpload current;

    /*
     * States: 1 take the next upload, 2 scan its files, 3 upload a batch,
     * 4 finish the current upload, 5 stop listening.
     * A result of 1 means background work was started and will post the next state.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(StateEvent event) {
        // All users share one bus, so only events aimed at this uploader are handled.
        if (!event.isFor(this)) {
            return;
        }

        this.state = event.type;
        int result = event.result;
        do {
            int step = this.state;
            // Each step starts from 0; a step that sets no next state ends the loop. Example:
            // state 1 polls a job and sets 2, then state 2 starts scanTask with result 1 and the
            // loop exits.
            this.state = 0;
            switch (step) {
            case 1:
                this.current = queue.poll();
                this.state = 2;
                result = 0;
                break;
            case 2:
                this.pendingFiles = null;
                ThreadPool.executor.execute(this.scanTask);
                result = 1;
                break;
            case 3:
                ThreadPool.executor.execute(this.uploadTask);
                result = 1;
                break;
            case 4:
                // Result 0 finishes the job; any other result stops the run with no Payload and no
                // further jobs.
                switch (result) {
                case 0:
                    this.bus.post(new Payload(this.current.getChannel()));
                    this.state = this.queue.isEmpty() ? 5 : 1;
                    break;
                default:
                    this.state = 5;
                    break;
                }

                this.current = null;
                break;
            case 5:
                // Jobs still queued wait until AdLogger registers this object again.
                this.bus.unregister(this);
                break;
            default:
                break;
            }
        } while (result != 1 && this.state != 0);
    }

    private Queue<File> pendingFiles;
    private List<File> filesToUpload;
    /**
     * Checked after a file is added, so a batch may pass it: files of 400 KiB and 300 KiB give one
     * 700 KiB body.
     */
    private final static int CEILING = 1024 * 512;
    private final Runnable scanTask = new Runnable() {
        @Override
        public final void run() {
            LogWriter writer = current.getWriter();
            AppRuntime.ensureReady();
            // A missing or unreadable directory gives a null array, handled like no files: state 4
            // with result 0, so the job still counts as done.
            File[] files = new File(writer.directory).listFiles(new LogWriter.NameFilter(writer.fileName));
            List<File> list = files != null ?
                    Arrays.asList(files) :
                    null;

            boolean hasPending = list != null && !list.isEmpty();
            if (hasPending) {
                pendingFiles = new ArrayDeque<File>(list);
            }
            bus.post(new StateEvent(LogUploader.this, hasPending ? 3 : 4, 0));
        }
    };
    private final Runnable uploadTask = new Runnable() {
        @Override
        public final void run() {
            DataBuffer buffer = new DataBuffer();
            BufferSink sink = new BufferSink(buffer);
            filesToUpload = new ArrayList<File>();

            long fileSize = 0L;
            while (!pendingFiles.isEmpty()) {
                File file = pendingFiles.poll();
                // Missing or unreadable files are taken off pendingFiles and not tried again in
                // this job.
                if (file.exists() && file.canRead()) {
                    ReadableSource source = null;
                    try {
                        source = IoStreams.buffered(IoStreams.fileSource(file));
                        // fileSize adds up the amount readAll reports for every file in this
                        // batch.
                        fileSize += source.readAll(sink);

                        filesToUpload.add(file);
                        if (fileSize > CEILING) {
                            break;
                        }
                    } catch (IOException e) {
                        // A file that cannot be read is left out of this upload
                    } finally {
                        if (source != null) {
                            BannerAdListener.closeQuietly(source);
                        }
                    }
                }
            }

            if (!filesToUpload.isEmpty()) {
            	// The sink is closed before its buffer becomes the request body.
            	BannerAdListener.closeQuietly(sink);
                String url = current.getUrl();
                BannerAdListener.log(TAG, "Final logging url[%s]", url);

                ContentType contentType = ContentType.parse("application/octet-stream");
                BufferRequestBody requestBody = new BufferRequestBody(contentType, buffer);
                HttpRequest request = HttpRequest.newBuilder()
                        .url(url)
                        .method("POST", requestBody)
                        .build();
                httpClient.newCall(request).enqueue(callback);
            } else {
                // With no readable file in this batch, state 5 ends the whole run without a
                // Payload.
                bus.post(new StateEvent(LogUploader.this, 5, 0));
            }
        }
    };

    private final HttpCallback callback = new HttpCallback() {
        @Override
        public final void onResponse(HttpResponse response) {
            handleResult(response);
        }

        @Override
        public final void onFailure(HttpRequest request, SdkException e) {
            // A failed call passes null, so the job's isSuccess decides how a failure counts.
            handleResult(null);
        }

        private void handleResult(HttpResponse response) {
            BannerAdListener.log(TAG, "Response[%d][%s]", response != null ? response.code : -1, response != null ? response.message : "null resp");
            if (current.isSuccess(response)) {
                // Only on success are the sent files deleted; otherwise they stay on disk for a
                // later job.
                for (File each : filesToUpload) {
                    each.delete();
                }
            }
            // Batches continue after a failed call too; only when pendingFiles is empty does the
            // job finish with state 4.
            bus.post(new StateEvent(LogUploader.this, pendingFiles.isEmpty() ? 4 : 3, 0));
        }
    };

    /**
     * data is the current job's getChannel(), which AdLogger uses as the preference key for the
     * upload time.
     */
    public static final class Payload {
        public final String data;

        public Payload(String data) {
            this.data = data;
        }
    }
}
