package com.ucweb.union.ads.union.creative;

import android.view.View;

import com.ucweb.union.ads.AdError;
import com.ucweb.union.ads.common.log.AdLogger;
import com.ucweb.union.ads.common.log.event.StatsEvent;
import com.ucweb.union.ads.union.track.ClickTracker;
import com.ucweb.union.base.config.ClassConfig;

/**
 * Base class for the view of one ad. It holds the parsed data and the callback back to its
 * UnionCreativeAd.
 */
public abstract class AdCreative {
  public CreativeData  data;
  public AdCreative.Callback callback;

  public AdCreative(final CreativeData data, final AdCreative.Callback callback) {
    this.data = data;
    this.callback = callback;
  }

  public abstract View getView();

  public void onDestroy() {
  }

  /**
   * Routes creative events to the owning ad's listener. It is built only by UnionCreativeAd, one per ad.
   */
  public static final class Callback {
    private UnionCreativeAd owner;

    Callback(final UnionCreativeAd owner) {
      this.owner = owner;
    }

    public final void fail(final AdError error) {
      this.owner.listener.onAdError(error);
    }

    public final void success() {
      this.owner.listener.onAdLoaded(this.owner);
    }

    public final void click() {
      final UnionCreativeAd unionAd = this.owner;
      // Clicks before adData is set are ignored. When it is set, the click URL is tracked before
      // the listener is told.
      if (unionAd.adData != null) {
        ClickTracker.send(unionAd.adData.getClickUrl());
        unionAd.listener.onAdClicked();
      }
    }

    public final void reportEvent(final String type, final StatsEvent event) {
      // Every stats event is tagged with the placement id as "pub".
      event.put("pub", this.owner.config.getString("placement_id"));
      ClassConfig.get(AdLogger.class).log(type, event);
    }
  }
}
