/*
 * Extends the mediation listener with a callback for when a full-screen ad closes.
 */
package com.ucweb.union.ads.mediation.api;

public interface FullScreenAdListener extends AdListener2 {

    void onAdClosed(AdInfo adInfo);
}
