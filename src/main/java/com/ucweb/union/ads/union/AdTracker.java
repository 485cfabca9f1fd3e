package com.ucweb.union.ads.union;

import android.view.View;
import android.view.ViewTreeObserver;

import com.ucweb.union.ads.union.creative.UnionAd2;

/**
 * Tells its ad once, through onAdShown, that the tracked view is on screen.
 */
public final class AdTracker {
    private final UnionAd2 owner;
    private boolean reported;

    public AdTracker(final UnionAd2 owner) {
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
