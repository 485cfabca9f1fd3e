/*
 * At startup, gets the shared AdLogger from ClassConfig and registers the business and product
 * channel classes, each under its own channel name.
 */
package com.ucweb.union.ads.common.log;

import android.content.Context;

import com.ucweb.union.ads.common.log.channel.BusinessChannel;
import com.ucweb.union.ads.common.log.channel.ProductChannel;
import com.ucweb.union.base.app.StartupTask;
import com.ucweb.union.base.config.ClassConfig;

/**
 * Registers the stats channels with the logger.
 */
public class LogStartupTask implements StartupTask {

    @Override
    public void run(Context context) {
        final AdLogger logger = ClassConfig.get(AdLogger.class);
        logger.register(BusinessChannel.NAME, BusinessChannel.class);
        logger.register(ProductChannel.NAME, ProductChannel.class);
    }
}
