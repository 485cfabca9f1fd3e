/*
 * Ties a union ad to its creative: parseAds keeps the first ad of a JSON array, and loadCreative
 * turns it into a creative through the shared callback. Errors, shows and closes are reported to
 * the listener. parseAds must have filled adData before loadCreative, or error 1002 is reported.
 */
package com.ucweb.union.ads.union.creative;

import android.view.View;

import com.ucweb.union.ads.AdError;
import com.ucweb.union.ads.BannerAdListener;
import com.ucweb.union.ads.mediation.config.ConfigSource;
import com.ucweb.union.ads.union.AbstractUnionAd;
import com.ucweb.union.ads.union.AdTracker;
import com.ucweb.union.ads.union.UnionAdListener;
import com.ucweb.union.ads.union.UnionCallback;
import com.ucweb.union.ads.union.track.ImpressionTracker;

import org.json.JSONArray;

public abstract class UnionCreativeAd extends AbstractUnionAd implements UnionCallback {
  private final AdCreative.Callback callback;
  public final   AdTracker  tracker;
  public         CreativeData       adData;
  public         AdCreative creative;

  public UnionCreativeAd(final ConfigSource.AdConfig2 config, final UnionAdListener delegate) {
    super(delegate, config);
    // One callback per ad is passed to the creative it builds and routes creative events back to
    // this ad's listener.
    this.callback = new AdCreative.Callback(this);
    this.tracker = new AdTracker(this);
  }

  public final View getView() {
    return creative != null ? creative.getView() : null;
  }

  @Override
  public void loadCreative() {
    if (this.adData == null) {
      this.onError(new AdError(1002, "No ad data"));
      return;
    }

    BannerAdListener.log("ClassicAd", "AdLoaded[%s]", this.adData.getAdId());
    this.creative = BannerAdListener.createCreative(this.adData, this.callback);

    // A null from createCreative is reported as an invalid creative type, error 1002.
    if (this.creative == null) {
      this.onError(new AdError(1002, "Invalid creative type"));
    }
  }

  @Override
  public final void onError(final AdError error) {
    this.listener.onAdError(error);
  }

  @Override
  public final boolean parseAds(final JSONArray ja) {
    // Only the first object is parsed; an empty array leaves adData unchanged and returns false.
    if (ja.length() > 0) {
      this.adData = CreativeDataParser.parse(ja.optJSONObject(0));
      return true;
    }
    return false;
  }

  @Override
  public void onAdShown() {
    // Without ad data no impression is sent and no show is reported.
    if (this.adData != null) {
      ImpressionTracker.send(this.adData.getImpressionUrl());
      this.listener.onAdShow();
    }
  }

  public void destroy() {
    // The close is reported before the creative is destroyed.
    this.listener.onAdClosed();
    if (this.creative != null) {
      this.creative.onDestroy();
    }
  }

}
