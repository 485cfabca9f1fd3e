/*
 * Holds one shared FrameLayout.LayoutParams that makes a view fill its parent's width and height.
 */
package com.ucweb.union.ui.density;

import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class ViewParams {
    public static final FrameLayout.LayoutParams DEFAULT_PARAMS =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
}
