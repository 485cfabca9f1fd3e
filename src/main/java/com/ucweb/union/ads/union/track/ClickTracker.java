/*
 * Turns an ad click into opening its click URL through UrlOpener, and skips null or empty URLs.
 */
package com.ucweb.union.ads.union.track;

import com.ucweb.union.ads.union.browser.UrlOpener;
import com.ucweb.union.base.util.StringUtils;

/**
 * A click opens the ad's click URL.
 */
public final class ClickTracker {
    private ClickTracker() {
    }

    public static void send(final String url) {
        if (!StringUtils.isEmpty(url)) {
            UrlOpener.open(url);
        }
    }
}
