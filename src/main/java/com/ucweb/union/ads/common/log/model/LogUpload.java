/*
 * Ties one upload to its channel: the key it was made with, the channel's writer that holds the
 * files to send, the address to send them to, and the check for whether the server accepted them.
 */
package com.ucweb.union.ads.common.log.model;

import com.ucweb.union.ads.common.log.channel.LogChannel;
import com.ucweb.union.net.HttpResponse;
import com.ucweb.union.writer.LogWriter;

/**
 * One upload of a channel's files. The address is the property union.stats.url, or the default,
 * followed by the channel name.
 */
public class LogUpload {
    private final static String DEFAULT_URL = "https://stats.adserver.example/stats/";

    private final String key;
    private final String channelName;
    private final LogChannel channel;

    public LogUpload(String key, String channelName, LogChannel channel) {
        this.key = key;
        this.channelName = channelName;
        this.channel = channel;
    }

    public String getChannel() {
        return this.key;
    }

    public LogWriter getWriter() {
        return this.channel.getWriter();
    }

    public String getUrl() {
        // The property is read on every call, so a change takes effect on the next upload. For
        // channel name X, the address is the base followed directly by X.
        return System.getProperty("union.stats.url", DEFAULT_URL) + this.channelName;
    }

    public boolean isSuccess(HttpResponse response) {
        return response != null && response.isSuccessful();
    }
}
