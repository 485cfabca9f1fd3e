package com.ucweb.union.ads.common.log.channel;

/**
 * Product events (fills, failures, creative checks); uploaded at most once an hour.
 */
public class ProductChannel extends LogChannel {
    public static final String NAME = "EVCoreProductMediation";

    private ProductChannel() {
        // 4096 uploads at most once an hour, per LogChannel.uploadPolicy.
        super(NAME, 4096);
    }
}
