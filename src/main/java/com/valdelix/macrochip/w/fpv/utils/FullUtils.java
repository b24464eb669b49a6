/*
 * Hides the status and navigation bars of an activity for full-screen display. Only a true flag on
 * API 21 or later has any effect; false leaves the current flags unchanged.
 */
package com.valdelix.macrochip.w.fpv.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

public class FullUtils {


    public static void setFull(boolean isFull, Activity activity) {
        // 隐藏状态栏和导航栏
        if (isFull) {//全屏
            if (Build.VERSION.SDK_INT >= 21) {
                View decorView = activity.getWindow().getDecorView();
                // Immersive sticky keeps the bars hidden after a swipe briefly shows them, and the
                // layout flags let content draw where the bars were.
                int option = View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                decorView.setSystemUiVisibility(option);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }

    }

}
