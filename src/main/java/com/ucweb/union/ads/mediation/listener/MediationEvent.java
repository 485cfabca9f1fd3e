package com.ucweb.union.ads.mediation.listener;

import com.ucweb.union.ads.common.log.event.StatsEvent;

/**
 * A mediation stats event: an action, and for business and product events the placement ("pub")
 * and the request or network ("src") it is about.
 */
public class MediationEvent extends StatsEvent {

    public MediationEvent(String action) {
        put("action", action);
    }

    /**
     * Fields are written in put order: action, pub, src, then any put later.
     */
    public MediationEvent(String action, String pub, String src) {
        this(action);
        put("pub", pub);
        put("src", src);
    }
}
