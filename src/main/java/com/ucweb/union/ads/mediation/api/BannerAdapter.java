/*
 * A mediation adapter that loads a banner for one advertiser entry and placement registry and
 * reports through an AdListener3.
 */
package com.ucweb.union.ads.mediation.api;

import android.content.Context;

import com.ucweb.union.ads.mediation.config.ConfigSource;
import com.ucweb.union.base.data.ComponentRegistry;

public interface BannerAdapter extends AdInfo {

    void loadAd(AdListener3 listener, Context context, ConfigSource.AdConfig2 params, ComponentRegistry info);
}
