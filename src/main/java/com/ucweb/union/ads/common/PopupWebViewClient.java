/*
 * Catches the first URL a popup window tries to load and passes it to the owner's
 * NavigationHandler, then answers every later request with an empty HTML page. The handled flag is
 * shared by all three callbacks, so whichever one fires first for a URL wins. It is set before the
 * handler check, so without a handler only that first call gets default WebView behavior.
 */
package com.ucweb.union.ads.common;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;

final class PopupWebViewClient extends WebViewClient {

    private ChromeClient chromeClient;
    private boolean isUserGesture;
    private boolean handled = false;

    PopupWebViewClient(ChromeClient client, boolean isUserGesture) {
        chromeClient = client;
        this.isUserGesture = isUserGesture;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Later navigations are swallowed; returning true keeps the popup where it is.
        if (handled) {
            return true;
        } else {
            handled = true;
            if (chromeClient.owner.listener != null) {
                return chromeClient.owner.listener.openUrl(isUserGesture, url);
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        final String url = request.getUrl().toString();
        if (handled) {
            // An empty page answers the request without going to the network.
            return new WebResourceResponse("text/html", "utf-8", new ByteArrayInputStream("<html></html>".getBytes()));
        } else {
            handled = true;
            if (chromeClient.owner.listener != null) {
                // The handler's return value is ignored here; the empty page is returned either
                // way.
                chromeClient.owner.listener.openUrl(isUserGesture, url);
                return new WebResourceResponse("text/html", "utf-8", new ByteArrayInputStream("<html></html>".getBytes()));
            } else {
                return super.shouldInterceptRequest(view, request);
            }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (handled) {
            return new WebResourceResponse("text/html", "utf-8", new ByteArrayInputStream("<html></html>".getBytes()));
        } else {
            handled = true;
            if (chromeClient.owner.listener != null) {
                chromeClient.owner.listener.openUrl(isUserGesture, url);
                return new WebResourceResponse("text/html", "utf-8", new ByteArrayInputStream("<html></html>".getBytes()));
            } else {
                return super.shouldInterceptRequest(view, url);
            }
        }
    }
}
