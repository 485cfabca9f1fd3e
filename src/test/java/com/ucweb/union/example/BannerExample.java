/*
 * Runs the SDK's public banner flow the way an app would and prints each callback to standard
 * output. The test waits until a show or an error is heard, and it stops the server even if the
 * flow fails.
 */
package com.ucweb.union.example;

import android.app.Activity;

import com.ucweb.union.TestSupport;
import com.ucweb.union.ads.AdError;
import com.ucweb.union.ads.AdListener;
import com.ucweb.union.ads.BannerAdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;

/**
 * The example (README): an app starts the SDK, puts a banner in its Activity and loads a placement from the
 * stand-in ad server, printing each callback it hears. Run it with the README's second command.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerExample {

    @Test
    public void showBanner() throws Exception {
        // Started before the try, so the finally block only stops a server that actually exists.
        final AdServer server = TestSupport.startServer();
        try {
            TestSupport.startSdk();
            final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            final BannerAdView banner = new BannerAdView(activity);
            // The banner is attached to a set-up Activity, so it is on screen when the ad arrives.
            activity.setContentView(banner);
            // Collects each callback so that the wait below can see what has arrived.
            final List<String> heard = new ArrayList<>();
            banner.setAdListener(new AdListener() {
                public void onAdLoaded(BannerAdView view) { print("loaded"); }
                public void onAdShowed(BannerAdView view) { print("showed"); }
                public void onAdClicked(BannerAdView view) { print("clicked"); }
                public void onAdClosed(BannerAdView view) { print("closed"); }
                public void onAdError(BannerAdView view, AdError error) {
                    print("error " + error.getErrorCode() + " " + error.getErrorMessage());
                }

                private void print(String what) {
                    heard.add(what);
                    System.out.println("[example] banner " + what);
                }
            });
            System.out.println("[example] loading placement banner_image from " + server.url("/"));
            banner.loadAd("banner_image");
            // The wait ends on the first "showed" or on any error, whichever comes first.
            TestSupport.await(() -> heard.contains("showed") || heard.stream().anyMatch(h -> h.startsWith("error")));
        } finally {
            server.stop();
        }
    }
}
