package com.ucweb.union.display.density;

import android.view.View;
import android.widget.FrameLayout;

public final class LayoutHelper {

    /**
     * Gives the view a fixed size and gravity inside a FrameLayout.
     */
    public static void applySize(View view, int width, int height, int gravity) {
        // Width and height are pixels or MATCH_PARENT/WRAP_CONTENT. This replaces any earlier
        // layout params.
        view.setLayoutParams(new FrameLayout.LayoutParams(width, height, gravity));
    }
}
