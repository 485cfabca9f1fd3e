/*
 * Finds the interstitial by the id in its launch intent and finishes at once when none is
 * registered. A missing extra reads as 0, and ids start at 1, so it finishes then too. Otherwise
 * it stacks the ad's view and a Close button at the top end in a FrameLayout. onStart marks the ad
 * shown and starts visibility tracking, and onDestroy destroys the ad, so the ad lasts only as
 * long as this activity.
 */
package com.ucweb.union.ads.union;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Shows the UnionInterstitialAd named by the extra "interstitial_id" with a Close button; closing
 * destroys the ad.
 */
public class InterstitialActivity extends Activity {
    private UnionInterstitialAd ad;
    private View adView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = UnionInterstitialAd.find(getIntent().getIntExtra("interstitial_id", 0));
        if (ad == null) {
            finish();
            return;
        }
        final FrameLayout layout = new FrameLayout(this);
        adView = ad.getView();
        layout.addView(adView);
        final Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                finish();
            }
        });
        layout.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is set before tracking starts, so it is already true when onAdShown is
        // reported.
        if (ad != null) {
            ad.shown = true;
            ad.tracker.track(adView);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onDestroy still runs after the early finish, when ad is null, so the check is needed.
        if (ad != null) {
            ad.destroy();
        }
    }
}
