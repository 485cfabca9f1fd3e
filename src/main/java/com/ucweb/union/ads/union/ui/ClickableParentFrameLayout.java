package com.ucweb.union.ads.union.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A tap that ends on a child also clicks this layout; the child still gets the touch.
 */
public class ClickableParentFrameLayout extends FrameLayout {
    public ClickableParentFrameLayout(final Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // Only ACTION_UP clicks, so one tap clicks once and a cancelled gesture does not click.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        // False keeps the gesture with the child.
        return false;
    }
}
