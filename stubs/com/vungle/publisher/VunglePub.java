/*
 * Stand-in for the Vungle Publisher SDK's VunglePub: only the members that VungleAdapter calls.
 * After init with a non-empty id an ad is playable; playAd() plays it at once.
 */
package com.vungle.publisher;

import android.content.Context;

public class VunglePub {

    private static final VunglePub INSTANCE = new VunglePub();

    private final AdConfig globalAdConfig = new AdConfig();
    private EventListener[] eventListeners = new EventListener[0];
    private boolean playable;

    private VunglePub() {
    }

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
        playable = appId != null && !appId.isEmpty();
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    /** Replaces the listeners set before. */
    public void setEventListeners(EventListener... listeners) {
        eventListeners = listeners;
    }

    public boolean isAdPlayable() {
        return playable;
    }

    /**
     * Each listener hears onAdStart() then onAdEnd(false) before this returns.
     */
    public void playAd() {
        if (!playable) {
            return;
        }
        for (EventListener listener : eventListeners) {
            listener.onAdStart();
            listener.onAdEnd(false);
        }
    }
}
