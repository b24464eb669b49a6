/*
 * Shows toasts of string resources against the application context. An optional position is kept
 * in static fields, and every later toast reuses it until it is set again. A gravity of -1 means
 * no position was set, so the toast keeps the system's default place.
 */
package com.valdelix.macrochip.w.fpv.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.valdelix.macrochip.w.fpv.app.MyApplication;

/**
 * Toasts of string resources. A gravity that is set stays for the toasts that follow.
 */
public class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static int gravity = -1;
    private static int xOffset;
    private static int yOffset;

    public static void setGravity(int gravity, int xOffset, int yOffset) {
        ToastUtils.gravity = gravity;
        ToastUtils.xOffset = xOffset;
        ToastUtils.yOffset = yOffset;
    }

    public static void showShort(int resId) {
        show(resId, Toast.LENGTH_SHORT);
    }

    /**
     * Safe from any thread: the toast is shown on the main thread.
     */
    public static void showLongSafe(final int resId) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(resId, Toast.LENGTH_LONG);
        } else {
            // Off the main thread the toast is posted to the main looper, so it appears after the
            // caller has already returned.
            MAIN.post(() -> show(resId, Toast.LENGTH_LONG));
        }
    }

    private static void show(int resId, int duration) {
        Toast toast = Toast.makeText(MyApplication.getInstance(), resId, duration);
        if (gravity != -1) {
            toast.setGravity(gravity, xOffset, yOffset);
        }
        toast.show();
    }
}
