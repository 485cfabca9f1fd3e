/*
 * Shows an ad as a single image downloaded from the creative's image URL, reporting success once
 * the drawable is set and failure if the download fails or no URL is given. For style 2 it sizes
 * the view to a 480 by 720 shape scaled to fit within 80 percent of both screen sides.
 */
package com.ucweb.union.ads.union.creative;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.ucweb.union.ads.AdError;
import com.ucweb.union.ads.BannerAdListener;
import com.ucweb.union.ads.ImageDownloader;
import com.ucweb.union.base.config.ClassConfig;
import com.ucweb.union.density.DensityUtil;
import com.ucweb.union.display.density.LayoutHelper;
import com.ucweb.union.screen.ScreenInfo;

public class ImageCreative extends AdCreative {
  private static final String TAG = ImageCreative.class.getSimpleName();
  private ImageView           imageView;

  public ImageCreative(final CreativeData data, final AdCreative.Callback callback) {
    super(data, callback);
    // Without an image URL no view is created, so getView returns null after error 1002 is
    // reported.
    if (data.getImageUrl() != null) {
      this.imageView = new ImageView(BannerAdListener.applicationContext);
      this.imageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(final View view) {
          callback.click();
        }
      });

      ImageDownloader.downloadImage(data.getImageUrl(), new ImageDownloader.Delegate() {
        @Override
        public final void onSuccess(final Drawable drawable) {
          // The drawable is set before success is reported, so the view already holds the image
          // when the listener hears of the load.
          ImageCreative.this.imageView.setImageDrawable(drawable);
          callback.success();
        }

        @Override
        public final void onFail() {
          callback.fail(new AdError(1000, "Image download fail " + data.getAdId()));
        }
      });
    } else {
      callback.fail(new AdError(1002, "No image " + data.getAdId()));
    }
  }

  @Override
  public final View getView() {
    switch (this.data.getStyle()) {
      case 2: {
        int w = ClassConfig.get(ScreenInfo.class).getWidth();
        int h = ClassConfig.get(ScreenInfo.class).getHeight();
        final ScreenInfo screenInfo = ClassConfig.get(ScreenInfo.class);
        // Writes the current orientation into the shared ScreenInfo before it is checked.
        screenInfo.orientation = BannerAdListener.config().orientation;
        // landscape: swap width and height
        if (screenInfo.orientation == Configuration.ORIENTATION_LANDSCAPE) {
          h = ClassConfig.get(ScreenInfo.class).getWidth();
          w = ClassConfig.get(ScreenInfo.class).getHeight();
        }
        // The smaller of the two scales keeps the 480 by 720 shape inside 80 percent of both
        // sides. Example: a 1080 by 1920 screen gives 1.8 and about 2.13, so 1.8 is used and 864
        // by 1296 reach scaleBy.
        final float scaleX = (float) (w * 0.8) / 480.0f;
        float scale = (float) (h * 0.8) / 720.0f;
        // Keeps scaleX when it is not larger, so scale ends as the minimum of the two.
        if (!(scaleX > scale)) {
          scale = scaleX;
        }
        final Pair<Integer, Integer> targetSize =
            Pair.create(DensityUtil.scaleBy(480.0f, scale), DensityUtil.scaleBy(720.0f, scale));
        LayoutHelper.applySize(this.imageView, targetSize.first, targetSize.second,
            Gravity.CENTER);
        break;
      }

      default:
        break;
    }

    return this.imageView;
  }
}
