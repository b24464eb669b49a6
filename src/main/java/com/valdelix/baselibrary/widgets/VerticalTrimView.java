/*
 * An upright TrimView. Every public constructor passes true for the vertical flag, so touches
 * split into top and bottom halves and the knob travels down the view as the step rises.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A {@link TrimView} standing upright: a tap on the top half moves one step down (towards 0) and
 * a tap on the bottom half one step up. Position 0 is drawn at the top.
 */
public class VerticalTrimView extends TrimView {

    public VerticalTrimView(Context context) {
        this(context, null);
    }

    public VerticalTrimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalTrimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, true);
    }
}
