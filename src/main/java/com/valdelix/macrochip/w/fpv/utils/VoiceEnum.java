/*
 * Commands that a recognized phrase can map to, as delivered by the speech result callback.
 */
package com.valdelix.macrochip.w.fpv.utils;

public enum VoiceEnum {
    FOR_WARD,
    BACK_WARD,
    LEFT,
    RIGHT,
    FLY,
    LAND,
    STOP,
    START
}
