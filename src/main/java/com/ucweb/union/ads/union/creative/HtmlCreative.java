/*
 * Shows an ad from an HTML string in a WebView, adding CSS chosen by the creative style and
 * wrapping the WebView in a clickable frame sized by style. Clicks reach the callback only after
 * the loaded flag is set through markLoaded. The navigation handler receives this instance, and
 * the static accessors expose its pending URL list and loaded flag. onDestroy detaches the WebView
 * before destroying it.
 */
package com.ucweb.union.ads.union.creative;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ucweb.union.ads.AdError;
import com.ucweb.union.ads.BannerAdListener;
import com.ucweb.union.ads.common.WebViewComponent;
import com.ucweb.union.ads.union.ui.ClickableParentFrameLayout;
import com.ucweb.union.base.util.StringUtils;
import com.ucweb.union.density.DensityUtil;
import com.ucweb.union.display.density.LayoutHelper;

import java.util.Vector;

public class HtmlCreative extends AdCreative {
  private static final String     TAG      = HtmlCreative.class.getSimpleName();
  private WebViewComponent        webView  = null;
  private FrameLayout             container = null;
  private FrameLayout             wrapper  = null;
  private boolean                 loaded   = false;
  /**
   * URL list exposed through getPendingUrls; Vector synchronizes its own methods.
   */
  private Vector<String>          pendingUrls = new Vector<>();
  private final WebViewComponent.NavigationHandler webListener =
      new WebViewComponent.NavigationHandler(this);

  public static String getTag() {
    return TAG;
  }

  public static Vector getPendingUrls(final HtmlCreative creative) {
    return creative.pendingUrls;
  }

  public static boolean markLoaded(final HtmlCreative creative) {
    creative.loaded = true;
    return true;
  }

  public HtmlCreative(final CreativeData data, final AdCreative.Callback callback) {
    super(data, callback);
    final String html = data.getHtml();
    // Empty HTML builds no WebView and reports error 1002 at once, so getView later returns null.
    if (!StringUtils.isEmpty(html)) {
      String cssContent;
      // Style 1 centres text with no margins, style 2 centres the ad's div in the page, and any
      // other style adds no CSS.
      switch (data.getStyle()) {
        case 1: {
          cssContent = "<style> #main_body { margin: 0px 0px 0px 0px; text-align:center } </style>";
          break;
        }
        case 2: {
          cssContent =
              "<style> #main_body { position: relative; } #union_ads_unique_div { position:absolute; top: 50%; left: 50%; transform: translate(-50%, -50%); -webkit-transform: translate(-50%, -50%);} </style>";
          break;
        }

        default: {
          cssContent = "";
          break;
        }
      }
      this.webView = WebViewComponent.createWithHead(html, this.webListener, cssContent);
    } else {
      callback.fail(new AdError(1002, "No html content!"));
    }
  }

  @Override
  public final View getView() {
    if (this.webView == null) {
      return null;
    }
    // The container is built once and reused on later getView calls.
    if (this.container == null) {
      this.container = new ClickableParentFrameLayout(BannerAdListener.applicationContext);
      this.container.addView(this.webView.webView);
    }

    // The listener is replaced on each call; clicks made before loading finishes are dropped.
    this.container.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(final View view) {
        if (HtmlCreative.this.loaded) {
          HtmlCreative.this.callback.click();
        }
      }
    });

    switch (this.data.getStyle()) {
      case 1: {
        // For style 1 the container is shown in its 320x60 dp wrapper, which is also built once.
        if (this.wrapper == null) {
          this.wrapper = new FrameLayout(BannerAdListener.applicationContext);
          this.wrapper.addView(this.container,
              new FrameLayout.LayoutParams(DensityUtil.scale(320.0f), DensityUtil.scale(60.0f), Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
        return this.wrapper;
      }

      // Style 2 sizes the container to 330 by 500 dp, centred, and returns it without a wrapper.
      case 2: {
        LayoutHelper.applySize(this.container, DensityUtil.scale(330.0f),
            DensityUtil.scale(500.0f), Gravity.CENTER);
        break;
      }

      default:
        break;
    }

    return this.container;
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    // The WebView is destroyed only once it is detached, so it is first taken out of its click
    // container. Errors from destroy are ignored.
    if (this.container != null) {
      this.container.removeView(this.webView.webView);
    }
    if (this.webView != null && this.webView.webView.getParent() == null) {
      try {
        this.webView.webView.destroy();
      } catch (final Throwable e) {
      }
    }
  }

  /**
   * Rounds half up to a multiple of ten, for example 14 becomes 10 and 15 becomes 20. The
   * remainder is never negative, so -14 gives -10 and -16 gives -20.
   */
  public static int roundToNearestTen(final int value) {
    final int remainder = Math.floorMod(value, 10);
    return (remainder < 5 ? 0 : 10) + (value - remainder);
  }

  /**
   * Divides by the display density and rounds; for example 301 px at density 2.0 gives 150.5,
   * which rounds to 151 dp.
   */
  public static int pxToDp(final int px) {
    return Math.round(px / getDensity());
  }

  public static float getDensity() {
    return BannerAdListener.resources().getDisplayMetrics().density;
  }

}
