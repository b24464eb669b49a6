/*
 * Forwards raw bytes unchanged to the listener, tagged TYPE_DRONE_INFO; with a null listener the
 * data is dropped.
 */
package com.valdelix.macrochip.w.fpv.utils;

import com.valdelix.baselibrary.listeners.AnalysisListener;

public class DataParse {

    public static void parse(AnalysisListener parseListener, byte[] data) {
        if (parseListener != null) {
            parseListener.data(TYPE_DRONE_INFO, data);
        }
    }

    public static final int TYPE_DRONE_INFO = 3001;

}
