package com.ucweb.union.ads.common.log.channel;

/**
 * Business events (loads, shows, clicks); uploaded after every write.
 */
public class BusinessChannel extends LogChannel {
    public static final String NAME = "EVCoreBusinessMediation";

    private BusinessChannel() {
        // 1024 uploads after every write, per LogChannel.uploadPolicy.
        super(NAME, 1024);
    }
}
