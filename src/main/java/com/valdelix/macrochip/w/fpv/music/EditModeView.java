/*
 * Builds a black panel in code with a single close button pinned to the top end corner. The owner
 * connects that button through setOnCloseListener; a later call replaces the earlier listener,
 * because the button holds only one click listener.
 */
package com.valdelix.macrochip.w.fpv.music;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.valdelix.macrochip.w.fpv.R;

/**
 * The edit mode panel over the control screen; its close control hands back to the screen.
 */
public class EditModeView extends FrameLayout {

    private final Button btnClose;

    public EditModeView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        btnClose = new Button(context);
        btnClose.setText(R.string.close);
        // Gravity.END rather than RIGHT, so the button follows the layout direction in
        // right-to-left locales.
        addView(btnClose, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        btnClose.setOnClickListener(listener);
    }
}
