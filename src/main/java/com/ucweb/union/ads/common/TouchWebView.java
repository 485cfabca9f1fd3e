/*
 * A WebView that sets its owning component's userTouched flag on every touch event before default
 * handling runs, so later navigations can tell whether the user has interacted with it.
 */
package com.ucweb.union.ads.common;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

// 记录用户是否触摸过这个 WebView
final class TouchWebView extends WebView {
    private WebViewComponent component;

    TouchWebView(WebViewComponent webViewComponent, Context context) {
        super(context);
        component = webViewComponent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        component.userTouched = true;
        return super.onTouchEvent(event);
    }
}
