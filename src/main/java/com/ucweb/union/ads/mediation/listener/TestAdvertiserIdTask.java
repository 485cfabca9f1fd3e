package com.ucweb.union.ads.mediation.listener;

import com.ucweb.union.ads.BannerAdListener;

/**
 * Records the user id as a business event. It runs off the main thread, since making the id the
 * first time reads the stores.
 */
public class TestAdvertiserIdTask implements Runnable {

    @Override
    public void run() {
        final MediationEvent event = new MediationEvent("test_advertiser_id");
        event.put("uid", BannerAdListener.getUserId());
        // The channel name is written out and must match BusinessChannel.NAME.
        BannerAdListener.pegCoreSdk("EVCoreBusinessMediation", event);
    }
}
