/*
 * Wraps an HTML ad snippet in a generated page, loads it into a configured WebView, and reports
 * back through the NavigationHandler's creative callbacks. createWithHead builds the page and sets
 * the handler before loading. The WebViewClient then collects loaded resource URLs and signals
 * success when the page finishes. Meanwhile a script in the page measures the content after load
 * and calls ResourcesLoadStateWatcher, which stores the size and reports it together with the
 * collected URLs. Navigations are routed by userTouched: touched ones open through UrlOpener,
 * while untouched ones are only reported.
 */
package com.ucweb.union.ads.common;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ucweb.union.ads.BannerAdListener;
import com.ucweb.union.ads.union.browser.UrlOpener;
import com.ucweb.union.ads.union.creative.HtmlCreative;
import com.ucweb.union.base.annotation.KeepAll;
import com.ucweb.union.base.util.StringUtils;
import com.ucweb.union.net.client.ClientInfo;

public class WebViewComponent {
    static final String TAG = WebViewComponent.class.getSimpleName();

    public static final class NavigationHandler {
        public HtmlCreative info;

        public NavigationHandler(HtmlCreative info) {
            this.info = info;
        }

        /**
         * Called by the popup client and always returns true, so the popup never loads the URL
         * itself. An untouched view only produces an event, whose last flag is true here while the
         * main-frame path passes false.
         */
        public final boolean openUrl(boolean isTouched, String url) {
            if (isTouched)
                UrlOpener.open(url);
            else
                info.callback.reportEvent(
                    "EVCoreBusinessMediation",
                    BannerAdListener.buildProductActionHtmlAdOpenNewWindow(info.data.getAdId(), url, true)
                );
            return true;
        }
    }

    public WebView webView;
    /**
     * Set by TouchWebView on any touch; decides whether a navigation opens the URL or only reports
     * it.
     */
    public boolean userTouched = false;
    /**
     * Content size in pixels as measured by the page script; stays 0 until onLoaded runs.
     */
    public int contentWidth = 0;
    public int contentHeight = 0;
    /**
     * Null unless passed to createWithHead; each callback checks it and falls back to default
     * WebView behavior when it is absent.
     */
    NavigationHandler listener;

    public WebViewComponent() {
        webView = new TouchWebView(this, BannerAdListener.applicationContext);

        // clearCache(true) also removes files on disk, and together with LOAD_NO_CACHE below, each
        // ad load fetches fresh resources.
        webView.clearCache(true);
        webView.setBackgroundColor(Color.TRANSPARENT); // 背景透明
        webView.setHorizontalFadingEdgeEnabled(false);
        webView.setVerticalFadingEdgeEnabled(false);
        webView.setScrollbarFadingEnabled(false);
        webView.setFadingEdgeLength(0);

        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        final WebSettings settings = webView.getSettings();

        // JavaScript must be on for the measuring script and the bridge. Multiple-window support
        // makes window.open go through ChromeClient.onCreateWindow instead of loading in the
        // current view. Any failure here is swallowed so the component is still built.
        try {
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setJavaScriptEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setSupportMultipleWindows(true);
            settings.setUserAgentString(ClientInfo.userAgent());
            settings.setDisplayZoomControls(false);
            settings.setBuiltInZoomControls(false);
            settings.setSupportZoom(false);
        } catch (Throwable e) {
        }
        // This name must match the object the generated script calls,
        // resourcesLoadStateWatcher.onLoaded.
        webView.addJavascriptInterface(new ResourcesLoadStateWatcher(), "resourcesLoadStateWatcher");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {}

            @Override
            public void onLoadResource(WebView view, String url) {
                if (listener != null) {
                    // 记录加载过的资源，跳过 data: 和内联的 html
                    if (!url.startsWith("data:") && !url.contains("<html")) {
                        HtmlCreative.getPendingUrls(listener.info).add(url);
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) {
                    // Success is reported when the page finishes, separately from the size report
                    // that the page script sends.
                    listener.info.callback.success();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With a handler, a main-frame navigation is not followed. A touched view opens
                // the URL through UrlOpener, an untouched one only reports the attempt, and
                // returning true keeps the ad page loaded.
                if (listener == null) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    final NavigationHandler handler = listener;
                    if (userTouched) {
                        UrlOpener.open(url);
                    } else {
                        handler.info.callback.reportEvent(
                            "EVCoreBusinessMediation",
                            BannerAdListener.buildProductActionHtmlAdOpenNewWindow(handler.info.data.getAdId(), url, false)
                        );
                    }
                    return true;
                }
            }

            @Deprecated
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Returning null lets the WebView load the resource itself, so requests are
                // observed through onLoadResource rather than replaced.
                if (listener == null) {
                    return super.shouldInterceptRequest(view, url);
                } else {
                    return null;
                }
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (listener == null) {
                    return super.shouldInterceptRequest(view, request);
                } else {
                    return null;
                }
            }
        });

        webView.setWebChromeClient(new ChromeClient(this));
    }

    public static WebViewComponent create(String htmlContent) {
        // No handler is set, so nothing is reported and navigation uses WebView defaults.
        return createWithHead(htmlContent, null, null);
    }

    /**
     * The page takes the form <html><head><title>…</title>[header]<script>…</script></head><body
     * onload='union_ads_ol()'><div id="union_ads_unique_div">[content]</div></body></html>.
     * Returns null when htmlContent is empty or when anything throws while building or loading.
     */
    public static WebViewComponent createWithHead(String htmlContent, NavigationHandler listener, String htmlHeader) {
        try {
            final String UNIQUE_DIV_ID = "union_ads_unique_div";
            final StringBuilder pageBuilder = new StringBuilder();
            pageBuilder.append("<html lang=\"en\" >");
            pageBuilder.append("<head><title>Union webView content</title>");

            if (!StringUtils.isEmpty(htmlHeader)) {
                pageBuilder.append(htmlHeader);
            }

            /*---------- 尝试获取 div 的宽高 ----------*/
            // 资源加载完后，2秒种后取下大小
            final String SCRIPT_OL = "union_ads_ol";
            // The div wraps exactly the ad content, so its clientWidth and clientHeight measure
            // the content. Body onload waits for all resources before it starts the 2000 ms timer.
            pageBuilder.append("<script>");
            {
                pageBuilder.append("function ");
                pageBuilder.append(SCRIPT_OL);
                pageBuilder.append("() {");
                pageBuilder.append("setTimeout(function(){");
                pageBuilder.append("var ele = document.getElementById('");
                pageBuilder.append(UNIQUE_DIV_ID);
                pageBuilder.append("');");
                pageBuilder.append("resourcesLoadStateWatcher.onLoaded(ele.clientWidth, ele.clientHeight)");
                pageBuilder.append(";},2000)");
                pageBuilder.append(";}");
            }
            pageBuilder.append("</script>");

            pageBuilder.append("</head>");
            pageBuilder.append("<body id=\"main_body\" onload='");
            pageBuilder.append(SCRIPT_OL);
            pageBuilder.append("()'>");
            pageBuilder.append("<div id=\"");
            pageBuilder.append(UNIQUE_DIV_ID);
            pageBuilder.append("\">");

            if (!StringUtils.isEmpty(htmlContent)) {
                WebViewComponent webViewComponent = new WebViewComponent();
                // The handler is set before loadData so the callbacks triggered by the load see
                // it.
                webViewComponent.listener = listener;

                pageBuilder.append(htmlContent);
                pageBuilder.append("</div>");
                pageBuilder.append("</body>");
                pageBuilder.append("</html>");

                // Always true, since the header text was appended above.
                // Base64, or the data URL would cut the page at a '#' and decode '%' sequences.
                if (pageBuilder.length() > 0) {
                    webViewComponent.webView.loadData(Base64.encodeToString(pageBuilder.toString().getBytes("UTF-8"),
                            Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
                }

                return webViewComponent;
            }
        } catch (Throwable ignored) {
        }

        return null;
    }

    @KeepAll
    public class ResourcesLoadStateWatcher {
        /**
         * Called from page JavaScript, which Android runs on a bridge thread rather than the main
         * thread. The size is stored even without a handler; with one, the creative is marked
         * loaded and the size is reported in both dp and px along with the URLs gathered by
         * onLoadResource.
         */
        @JavascriptInterface
        public void onLoaded(int width, int height) {
            contentWidth = width;
            contentHeight = height;
            if (listener != null) {
                // The listener is read once so every step below uses the same handler.
                final NavigationHandler handler = listener;
                HtmlCreative.markLoaded(handler.info);
                final int pxWidth = contentWidth;
                final int pxHeight = contentHeight;
                final int dpWidth = HtmlCreative.pxToDp(pxWidth);
                final int dpHeight = HtmlCreative.pxToDp(pxHeight);
                handler.info.callback.reportEvent(
                    "EVCoreProductMediation",
                    BannerAdListener.buildProductActionHtmlAdSizeCheck(handler.info.data.getAdId(), dpWidth, dpHeight,
                            pxWidth, pxHeight, HtmlCreative.getPendingUrls(handler.info))
                );
                // The list is cleared after the report so a later call reports only URLs loaded
                // since then.
                HtmlCreative.getPendingUrls(handler.info).clear();
            }
        }
    }
}
