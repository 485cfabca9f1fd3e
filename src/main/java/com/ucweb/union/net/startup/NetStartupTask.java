/*
 * Runs as a startup task with the app context; ClientInfo's static User-Agent is the only state it
 * touches.
 */
package com.ucweb.union.net.startup;

import android.content.Context;
import android.webkit.WebSettings;

import com.ucweb.union.base.app.StartupTask;
import com.ucweb.union.net.client.ClientInfo;

/**
 * Fills ClientInfo's User-Agent once, from the WebView default.
 */
public final class NetStartupTask implements StartupTask {
    @Override
    public void run(final Context context) {
        // A value already set is kept, so a repeat run changes nothing.
        if (ClientInfo.userAgent() != null) {
            return;
        }
        ClientInfo.setUserAgent(WebSettings.getDefaultUserAgent(context));
    }
}
