/*
 * Adds a close callback to the mediation listener that banner adapters use.
 */
package com.ucweb.union.ads.mediation.api;

public interface AdListener3 extends AdListener2 {

    void onClosed(AdInfo adInfo);
}
