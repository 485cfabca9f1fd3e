/*
 * Watches one view and reports to its creative ad the first time the view is shown. It checks at
 * once, and otherwise checks on each pre-draw pass until the view appears.
 */
package com.ucweb.union.ads.union;

import android.view.View;
import android.view.ViewTreeObserver;

import com.ucweb.union.ads.union.creative.UnionCreativeAd;

/**
 * Tells its ad once, through onAdShown, that the tracked view is on screen.
 */
public final class AdTracker {
    private final UnionCreativeAd owner;
    /**
     * Makes report run onAdShown at most once, even across repeated track calls.
     */
    private boolean reported;

    public AdTracker(final UnionCreativeAd owner) {
        this.owner = owner;
    }

    public void track(final View view) {
        if (view.isShown()) {
            report();
            return;
        }
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (view.isShown()) {
                    // The listener removes itself once it has reported, so later draws skip it. It
                    // always returns true, so the draw goes ahead.
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    report();
                }
                return true;
            }
        });
    }

    private void report() {
        if (!reported) {
            reported = true;
            owner.onAdShown();
        }
    }
}
