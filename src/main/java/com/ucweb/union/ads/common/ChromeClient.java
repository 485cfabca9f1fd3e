/*
 * Chrome callbacks for the ad WebView. When the owner has a navigation handler, popup windows are
 * redirected into a throwaway WebView; page dialogs and console output are answered without
 * showing any UI.
 */
package com.ucweb.union.ads.common;

import android.os.Message;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ChromeClient extends WebChromeClient {

    final WebViewComponent owner;

    ChromeClient(WebViewComponent webViewComponent) {
        owner = webViewComponent;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        boolean consumed = false;
        if (owner.listener != null) {
            consumed = true;
            final WebView newWindow = new WebView(view.getContext());
            final WebView.WebViewTransport webViewTransport = (WebView.WebViewTransport) resultMsg.obj;
            webViewTransport.setWebView(newWindow);
            resultMsg.sendToTarget();
            newWindow.setWebViewClient(new PopupWebViewClient(this, isUserGesture));
        } else {
            consumed = super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        return consumed;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning true marks the message as handled, so it is not written to the log.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // The dialog is not shown; answering it lets the page's script go on.
        result.confirm();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Cancelling makes the page's prompt() and confirm() calls see a refusal without any
        // dialog.
        result.cancel();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        result.cancel();
        return true;
    }
}
