package com.ucweb.union.ads.mediation.request;

import com.ucweb.union.ads.mediation.config.ConfigSource;

/**
 * One adapter load; run() starts it.
 */
public interface MediationRequest extends Runnable {

    /**
     * The advertiser entry this request loads.
     */
    ConfigSource.AdConfig2 getConfig();
}
