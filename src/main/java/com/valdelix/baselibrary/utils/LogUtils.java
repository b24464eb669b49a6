/*
 * A thin front to android.util.Log and standard output that turns any number of values into one
 * space-separated line; info and error lines always go out, debug lines only when the tag allows
 * it.
 */
package com.valdelix.baselibrary.utils;

import android.util.Log;

import java.util.Arrays;

/**
 * Logs any values, joined by spaces, under one tag. Debug lines are written only where the tag
 * is loggable at DEBUG (adb shell setprop log.tag.FPV DEBUG).
 */
public class LogUtils {

    private static final String TAG = "FPV";

    public static void d(Object... values) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, join(values));
        }
    }

    public static void i(Object... values) {
        Log.i(TAG, join(values));
    }

    public static void e(Object... values) {
        Log.e(TAG, join(values));
    }

    public static void print(Object... values) {
        System.out.println(join(values));
    }

    private static String join(Object[] values) {
        StringBuilder builder = new StringBuilder();
        for (Object value : values) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            // An Object array given among other values prints element by element, e.g. "ids [1,
            // 2]"; primitive arrays are not Object[] and fall to String.valueOf, and null prints
            // as "null".
            builder.append(value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value));
        }
        return builder.toString();
    }
}
