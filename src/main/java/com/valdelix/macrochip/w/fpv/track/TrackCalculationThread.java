/*
 * Turns the latest tracking measurements into three control values on a background loop. Every 50
 * ms it reads the scale factors and the rectangle centre that the setters stored, and writes
 * distance, vertical and rotate-trim results centred on 127, which the getters return. Inputs and
 * outputs are volatile fields shared with the calling threads, so each pass uses whatever values
 * were set last. cancelCalculation puts inputs and outputs back to neutral, and cancel ends the
 * loop after its current pass.
 */
package com.valdelix.macrochip.w.fpv.track;

import com.valdelix.baselibrary.utils.LogUtils;

public class TrackCalculationThread extends Thread {

    /**
     * Evaluates to 640; the rotate trim measures horizontal error from this point.
     */
    private static final int CENTER_WIDTH = 1280 / 2;
    private volatile float nowRectWidthCenter = CENTER_WIDTH;// 当前识别目标矩形的中心X坐标
    private volatile int targetRectHeight;// 目标矩形的高
    private volatile int nowRectHeight; // 当前识别目标矩形的高
    private volatile float nowRectHeightCenter = 360;

    private float ROTATE_TRIM_PID_KP = 0.02f;
    private float ROTATE_TRIM_PID_KI = 0.1f;

    /**
     * Field initialisers run before this body, so these gains replace the declared values:
     * distance KP becomes 180, rotate KP 0.1 and vertical KP 0.18.
     */
    public TrackCalculationThread() {
        DISTANCE_PID_KP = 180.0f;
        ROTATE_TRIM_PID_KP = 0.1f;
        VERTICAL_PID_KP = 0.18f;
    }

    private volatile int rotateTrimResult = 127;

    private float DISTANCE_PID_KP = 0.075f;
    private float DISTANCE_PID_KI = 0.0075f;
    private float DISTANCE_PID_KD = DISTANCE_PID_KI;

    private float distancePidLastErr = 0;
    private float distancePidI = 0;

    private volatile int distanceResult = 127;

    private int VERTICAL_TARGET = 360;
    private float VERTICAL_PID_KP = 0.13f;

    private volatile int verticalResult = 127;

    private volatile float targetScaleFactor;// 放大因子
    private volatile float nowScaleFactor;

    private volatile boolean run = true;

    @Override
    public void run() {
        super.run();
        while (run) {
            // Errors smaller than 0.08 in either direction count as zero, so small scale jitter
            // leaves distance at 127.
            float scaleErr = (targetScaleFactor - nowScaleFactor);
            if (Math.abs(scaleErr) < 0.08f) {
                scaleErr = 0;
            }
            // Example with KP 180: target 1.5 and current 1.0 give an error of 0.5, and 127 - 90 =
            // 37, which the clamp below raises to 48.
            distanceResult = 127 - (int) (scaleErr * DISTANCE_PID_KP);

            // Distance is kept in 48..210, a narrower band than the 0..255 used for the other two
            // outputs.
            if (distanceResult < 48) {
                distanceResult = 48;
            } else if (distanceResult > 210) {
                distanceResult = 210;
            }

            // Example with KP 0.18: a centre of 460 gives an error of -100 and 127 - (int)(-18.0)
            // = 145, while a centre of 360 gives 127.
            float heightErr = VERTICAL_TARGET - nowRectHeightCenter;
            verticalResult = 127 - (int) (heightErr * VERTICAL_PID_KP);

            if (verticalResult < 0) {
                verticalResult = 0;
            } else if (verticalResult > 255) {
                verticalResult = 255;
            }

            float widthErr;
            // Between 500 and 780 the error is zero. Outside that band, 40 is moved toward zero: a
            // centre of 400 gives 240 - 40 = 200, and with KP 0.1 a result of 127 - 20 = 107.
            if (nowRectWidthCenter < 500 || nowRectWidthCenter > 780) {
                if (CENTER_WIDTH - nowRectWidthCenter > 0) {
                    widthErr = (CENTER_WIDTH - nowRectWidthCenter) - 40;
                } else {
                    widthErr = (CENTER_WIDTH - nowRectWidthCenter) + 40;
                }
            } else {
                widthErr = 0;
            }

            rotateTrimResult = 127 - (int) (widthErr * ROTATE_TRIM_PID_KP);

            if (rotateTrimResult < 0) {
                rotateTrimResult = 0;
            } else if (rotateTrimResult > 255) {
                rotateTrimResult = 255;
            }

            LogUtils.d("distanceResult", CENTER_WIDTH, nowRectWidthCenter, widthErr, rotateTrimResult);
            // Each pass waits 50 ms. An interrupt is only printed, so the loop keeps running until
            // cancel clears run.
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void setNowRectWidthCenter(float nowRectWidthCenter) {
        this.nowRectWidthCenter = nowRectWidthCenter;
    }

    public void setTargetRectHeight(int targetRectHeight) {
        this.targetRectHeight = targetRectHeight;
    }

    public void setNowRectHeight(int nowRectHeight) {
        this.nowRectHeight = nowRectHeight;
    }

    public void setNowRectHeightCenter(float nowRectHeightCenter) {
        this.nowRectHeightCenter = nowRectHeightCenter;
    }

    public int getRotateTrim() {
        return rotateTrimResult;
    }

    public int getDistance() {
        return distanceResult;
    }

    public int getVertical() {
        return verticalResult;
    }

    public int getTargetRectHeight() {
        return targetRectHeight;
    }

    public int getNowRectHeight() {
        return nowRectHeight;
    }

    public void setTargetScaleFactor(float targetScaleFactor) {
        this.targetScaleFactor = targetScaleFactor;
    }

    public void setNowScaleFactor(float nowScaleFactor) {
        this.nowScaleFactor = nowScaleFactor;
    }

    public float getTargetScaleFactor() {
        return targetScaleFactor;
    }

    public float getNowScaleFactor() {
        return nowScaleFactor;
    }

    /**
     * Sets inputs where every error is zero (centre 640, height centre 360, both scale factors 0)
     * and outputs to 127, so later passes keep producing neutral values until new input arrives;
     * the loop itself keeps running.
     */
    public void cancelCalculation() {
        nowRectWidthCenter = CENTER_WIDTH;
        nowRectHeightCenter = VERTICAL_TARGET;
        targetRectHeight = 0;
        nowRectHeight = 0;
        distancePidI = 0;
        distancePidLastErr = 0;
        targetScaleFactor = 0;
        nowScaleFactor = 0;


        rotateTrimResult = 127;
        verticalResult = 127;
        distanceResult = 127;
    }

    /**
     * Only clears the flag; the loop stops after its current pass and sleep.
     */
    public void cancel() {
        run = false;
    }
}
