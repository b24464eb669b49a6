// Stand-in for the maker's native SDK (hand detector and tracker), which no registry serves. No
// vision is done: a run or test says which hand code is seen and when the target is lost.
package com.valdelix.macrochip.sdk;

import java.util.Arrays;

public class JNIManage {

    private static volatile String handFilePath;
    private static volatile int handCode = -1;
    private static volatile int[] box;
    private static volatile boolean lost;

    /**
     * Initialises the SDK with its model folder; the tracker and detector start afresh.
     */
    public static synchronized void initHandFilePath(String path) {
        handFilePath = path;
        handCode = -1;
        box = null;
        lost = false;
    }

    public static String getHandFilePath() {
        return handFilePath;
    }

    /**
     * The hand code that detection answers from now on (-1: no hand). For a run or test only.
     */
    public static void setHandCode(int code) {
        handCode = code;
    }

    /**
     * The next tracked frame answers that the target is lost, and the box is dropped. For a run or
     * test only.
     */
    public static void loseTarget() {
        lost = true;
    }

    public static int detectorHand(int width, int height, byte[] data, boolean isMirror) {
        return handCode;
    }

    public static int detectorHandByJpeg(byte[] data, boolean isMirror) {
        return handCode;
    }

    public static boolean setJpegData(byte[] data, int[] resultRect, boolean isReset, int[] followData) {
        return track(resultRect, isReset, followData);
    }

    public static boolean setYUVData(byte[] data, int width, int height, int[] resultRect, boolean isReset, int[] followData) {
        return track(resultRect, isReset, followData);
    }

    /**
     * A reset takes followData (left, top, width, height) as the box; each frame writes the box, or
     * zeros without one, to resultRect. True means lost.
     */
    private static synchronized boolean track(int[] resultRect, boolean isReset, int[] followData) {
        if (lost) {
            lost = false;
            box = null;
            Arrays.fill(resultRect, 0);
            return true;
        }
        if (isReset && followData != null) {
            box = followData.clone();
        }
        int[] current = box;
        for (int i = 0; i < resultRect.length; i++) {
            resultRect[i] = current == null ? 0 : current[i];
        }
        return false;
    }

    public static float getCurrentScaleFactor() {
        return 1;
    }
}
