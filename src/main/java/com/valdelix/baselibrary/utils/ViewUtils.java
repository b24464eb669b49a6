/*
 * Small view helpers: the enabled state is shown through alpha, plus a visibility test.
 */
package com.valdelix.baselibrary.utils;

import android.view.View;

public class ViewUtils {

    /**
     * A disabled view is drawn half transparent.
     */
    public static void setEnabledByAlpha(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1.0f : 0.5f);
    }

    public static boolean isVisible(View view) {
        // INVISIBLE and GONE both count as not visible.
        return view.getVisibility() == View.VISIBLE;
    }
}
