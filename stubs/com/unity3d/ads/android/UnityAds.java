/*
 * Stand-in for the Unity Ads SDK (com.unity3d.ads.android.UnityAds): only the members that
 * UnityAdapter calls. After init with a non-empty game id an ad is ready; show() plays it at once.
 */
package com.unity3d.ads.android;

import android.app.Activity;

public class UnityAds {

    private static IUnityAdsListener listener;
    private static boolean ready;

    public interface IUnityAdsListener {
        void onFetchCompleted();

        void onFetchFailed();

        void onShow();

        void onHide();

        void onVideoStarted();

        void onVideoCompleted(String rewardItemKey, boolean skipped);
    }

    public static void changeActivity(Activity activity) {
    }

    /**
     * Never calls onFetchCompleted, which the real SDK calls once ads are fetched.
     */
    public static void init(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
        ready = gameId != null && !gameId.isEmpty();
    }

    public static boolean canShow() {
        return ready;
    }

    public static boolean setZone(String zoneId) {
        return zoneId != null && !zoneId.isEmpty();
    }

    /**
     * Reports show, start, completion (not skipped) and hide, in that order, before it returns.
     */
    public static void show() {
        if (!ready) {
            return;
        }
        listener.onShow();
        listener.onVideoStarted();
        listener.onVideoCompleted("", false);
        listener.onHide();
    }
}
