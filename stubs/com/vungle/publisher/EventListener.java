/*
 * Stand-in for the Vungle Publisher SDK's EventListener: the two methods VungleAdapter overrides,
 * and the start and end calls that VunglePub.playAd() makes.
 */
package com.vungle.publisher;

public interface EventListener {

    void onAdStart();

    void onAdEnd(boolean wasCallToActionClicked);

    void onAdUnavailable(String reason);

    void onCachedAdAvailable();
}
