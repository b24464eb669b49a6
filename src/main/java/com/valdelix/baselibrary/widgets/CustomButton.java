/*
 * Every constructor funnels to the three-argument one, so an image button built in code and one
 * inflated from XML both end up clickable.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image used as a button. It is clickable from the start, so click listeners and the pressed
 * state work without extra XML attributes.
 */
public class CustomButton extends ImageView {

    public CustomButton(Context context) {
        this(context, null);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set after super, so it overrides a clickable attribute given in the layout.
        setClickable(true);
    }
}
