/*
 * A full-screen mediation adapter. loadAd fetches the ad for one advertiser entry and reports
 * through the listener, and show displays it.
 */
package com.ucweb.union.ads.mediation.api;

import android.content.Context;

import com.ucweb.union.ads.mediation.config.ConfigSource;
import com.ucweb.union.base.data.ComponentRegistry;

public interface FullScreenAdapter extends AdInfo {

    void loadAd(FullScreenAdListener listener, Context context, ConfigSource.AdConfig2 params, ComponentRegistry info);

    void show();
}
