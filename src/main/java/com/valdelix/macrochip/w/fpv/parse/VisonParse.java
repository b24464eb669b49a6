/*
 * Splits an incoming packet into a 4-byte header and a payload that leaves out the last byte. It
 * then picks fields from the payload according to header byte 3 and passes each one to the
 * listener under one of the TYPE_ codes. Byte 3 value 0 yields two 2-byte values, 0x16 yields two
 * 1-byte values, and 1 and 0x10 to 0x15 yield one byte each. Any other value reports nothing. A
 * packet too short for its case is dropped without notice, and a null listener means the packet is
 * read and ignored.
 */
package com.valdelix.macrochip.w.fpv.parse;

import com.valdelix.baselibrary.listeners.AnalysisListener;

public class VisonParse {

    /**
     * Type codes passed to AnalysisListener.data; each code tells the listener which payload field
     * the byte array holds.
     */
    public static final int TYPE_PLANE_V = 4000;
    public static final int TYPE_CONTROL_V = 4001;
    public static final int TYPE_PHOTO_VIDEO = 4002;

    public static final int TYPE_360_AROUND = 4003;
    public static final int TYPE_BACK_HOME = 4004;
    public static final int TYPE_KEY_FAR = 4005;
    public static final int TYPE_KEY_SOAR = 4006;
    public static final int TYPE_360_ROTATION = 4007;
    public static final int TYPE_SETTING_STATE = 4008;
    public static final int TYPE_DRONE_MODE = 4009;
    public static final int TYPE_DRONE_STATE = 4010;

    public static void parse(AnalysisListener analysisListener, byte[] buffer) {
        // payload starts after the 4-byte header and excludes the trailing byte
        if (buffer == null || buffer.length < 4 + 1) {
            return;
        }
        // Example: a 9-byte buffer gives dataLen 9 - 4 - 1 = 4, so the payload is buffer bytes 4
        // to 7.
        int dataLen = buffer.length - 4 - 1;
        byte[] data = new byte[dataLen];
        System.arraycopy(buffer, 4, data, 0, data.length);

        // The minimum payload length is chosen from byte 3 before any field is read, so the second
        // switch can index data without its own bounds checks. The default of 1 also covers
        // unlisted values, which then match no case.
        byte header3 = buffer[3];
        int required;
        switch (header3) {
            case 0:
                required = 4;
                break;
            case 0x16:
                required = 2;
                break;
            default:
                required = 1;
                break;
        }
        if (data.length < required) {
            return;
        }
        switch (header3) {
            case 0:
                if (analysisListener != null) {
                    // The two byte pairs are passed on as raw 2-byte arrays, and the listener
                    // decides their byte order.
                    analysisListener.data(TYPE_PLANE_V, new byte[]{data[0], data[1]});//报飞翼参数
                    analysisListener.data(TYPE_CONTROL_V, new byte[]{data[2], data[3]});//操作参数
                }
                break;
            case 1:
                if (analysisListener != null) {
                    analysisListener.data(TYPE_PHOTO_VIDEO, new byte[]{data[0]});//视频拍照状态
                }
                break;
            case 0x10:
                if (analysisListener != null) {
                    analysisListener.data(TYPE_360_AROUND, new byte[]{data[0]});
                }
                break;
            case 0x11:
                if (analysisListener != null) {
                    analysisListener.data(TYPE_BACK_HOME, new byte[]{data[0]});
                }
                break;
            case 0x12:
                if (analysisListener != null) {
                    analysisListener.data(TYPE_KEY_FAR, new byte[]{data[0]});
                }
                break;
            case 0x13:
                if (analysisListener != null) {
                    analysisListener.data(TYPE_KEY_SOAR, new byte[]{data[0]});
                }
                break;
            case 0x14:
                if (analysisListener != null) {
                    analysisListener.data(TYPE_360_ROTATION, new byte[]{data[0]});
                }
                break;
            case 0x15:
                if (analysisListener != null) {
                    analysisListener.data(TYPE_SETTING_STATE, new byte[]{data[0]});
                }
                break;
            case 0x16:
                if (analysisListener != null) {
                    // Mode and state come from two consecutive payload bytes, which is why this
                    // case requires 2 bytes above.
                    analysisListener.data(TYPE_DRONE_MODE, new byte[]{data[0]});
                    analysisListener.data(TYPE_DRONE_STATE, new byte[]{data[1]});
                }
                break;
        }
    }
}
