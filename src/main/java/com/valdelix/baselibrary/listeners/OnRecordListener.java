/*
 * Two callbacks that bracket a recording: its actual start and its stop.
 */
package com.valdelix.baselibrary.listeners;

/**
 * Told when a recording really starts and when it has stopped.
 */
public interface OnRecordListener {
    void onStart();

    void onStop();
}
