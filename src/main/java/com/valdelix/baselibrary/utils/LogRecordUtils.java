/*
 * Collects timestamped log lines in one shared list, guarded by the list's own lock so writers and
 * the reader may be on different threads.
 */
package com.valdelix.baselibrary.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the app's log entries, each with its time, for the log list screen.
 */
public class LogRecordUtils {

    private static final List<String> LOGS = new ArrayList<>();

    public static void addLog(String log) {
        // The stamp has millisecond precision and goes before the message, e.g. 14:05:09.042 and
        // then the text.
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
        synchronized (LOGS) {
            LOGS.add(time + " " + log);
        }
    }

    /**
     * A copy of the entries, oldest first.
     */
    public static List<String> getLogs() {
        synchronized (LOGS) {
            return new ArrayList<>(LOGS);
        }
    }
}
