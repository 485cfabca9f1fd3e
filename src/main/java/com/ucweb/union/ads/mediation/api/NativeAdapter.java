/*
 * A native mediation adapter. loadAd may throw AdException, registerViewForInteraction binds the
 * ad to its root layout and clickable views, and startTracking and stopTracking switch tracking on
 * and off.
 */
package com.ucweb.union.ads.mediation.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ucweb.union.ads.AdException;
import com.ucweb.union.ads.mediation.config.ConfigSource;
import com.ucweb.union.base.data.ComponentRegistry;

public interface NativeAdapter extends AdInfo {

    void loadAd(NativeAdListener listener, Context context, ConfigSource.AdConfig2 params, ComponentRegistry info) throws AdException;

    void registerViewForInteraction(ViewGroup rootLayout, View... clickableViews);

    void startTracking();

    void stopTracking();
}
