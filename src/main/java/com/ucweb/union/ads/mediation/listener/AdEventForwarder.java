/*
 * Wraps another AdListener2, passing each event to it when it is present and then, for loads,
 * shows and clicks, recording a business event tagged with pubId and sourceId.
 */
package com.ucweb.union.ads.mediation.listener;

import com.ucweb.union.ads.AdError;
import com.ucweb.union.ads.BannerAdListener;
import com.ucweb.union.ads.mediation.api.AdInfo;
import com.ucweb.union.ads.mediation.api.AdListener2;

public class AdEventForwarder implements AdListener2 {
  private final AdListener2 delegate;
  /**
   * pubId and sourceId are public and set by callers; they are read at each event, so they need to
   * be set before the first one.
   */
  public String              pubId;
  public String              sourceId;

  public AdEventForwarder(AdListener2 delegate) {
    this.delegate = delegate;
  }

  @Override // AdListener2
  public final void onAdLoaded(final AdInfo adInfo) {
    if (this.delegate != null) {
      this.delegate.onAdLoaded(adInfo);
    }
    BannerAdListener.pegBusiness("ad_receive", this.pubId, this.sourceId);
  }

  @Override // AdListener2
  public final void onAdShow(final AdInfo adInfo) {
    if (this.delegate != null) {
      this.delegate.onAdShow(adInfo);
    }
    BannerAdListener.pegBusiness("ad_show", this.pubId, this.sourceId);
  }

  @Override // AdListener2
  public final void onClicked(final AdInfo adInfo) {
    if (this.delegate != null) {
      this.delegate.onClicked(adInfo);
    }
    BannerAdListener.pegBusiness("user_click", this.pubId, this.sourceId);
  }

  @Override // AdListener2
  public final void onAdError(final AdInfo adInfo, final AdError error) {
    // Errors are forwarded only; no business event is recorded for them.
    if (this.delegate != null) {
      this.delegate.onAdError(adInfo, error);
    }
  }
}
