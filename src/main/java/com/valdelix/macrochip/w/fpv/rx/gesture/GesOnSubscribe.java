/*
 * Runs a polling loop that passes the latest camera frame, either YUV with its size or JPEG, to
 * the native hand detector, and emits a hand code when the same code is detected twice in a row.
 * Frames arrive from another thread through the synchronized setters, and the loop consumes each
 * one by clearing the field after a detection. After an emission, isAction stays false and
 * detection pauses until reset is called. setGestures(true) must be called before subscribing, or
 * the loop exits at once.
 */
package com.valdelix.macrochip.w.fpv.rx.gesture;

import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.sdk.JNIManage;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Loops on the subscribing thread until setGestures(false) or disposal. A hand code is emitted
 * only when two consecutive detections give the same code.
 */
public class GesOnSubscribe implements ObservableOnSubscribe<Integer> {

    private byte[] data;
    private int width, height;
    private volatile boolean isGestures;
    private volatile boolean isRecording;
    /**
     * A value of -1 means no previous code; reset puts both codes back to -1 so the next detection
     * cannot match an old result.
     */
    private int curHand = -1;
    private int lastHand = -1;
    private volatile boolean isAction = true;
    private boolean isJpg = false;

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) {
        while (isGestures && !emitter.isDisposed()) {

            LogUtils.d("手势检测 isAction =" + isAction, "手势检测 data =" + this.data);
            // local copies, taken together: the frame fields may be replaced from another thread
            byte[] data;
            int width, height;
            boolean isJpg;
            synchronized (this) {
                data = this.data;
                width = this.width;
                height = this.height;
                isJpg = this.isJpg;
            }
            if (data != null && isAction) {
                if (isJpg) {
                    this.curHand = JNIManage.detectorHandByJpeg(data, false);
                } else {
                    this.curHand = JNIManage.detectorHand(width, height, data, false);
                }
                LogUtils.d("手势检测 curHand =" + this.curHand);
                // While recording, any nonzero result is skipped after a 400 ms pause. The frame
                // is kept and lastHand is not updated, so the same frame is checked again.
                if (isRecording && this.curHand != 0) {
                    LogUtils.d("录像中，跳过");
                    try {
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                int curHand = this.curHand;
                // A result of -2 waits 3 s and -1 waits 400 ms; these codes are never emitted, but
                // they still overwrite lastHand.
                if (-2 == curHand) {
                    LogUtils.d("curHand，-2");
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else if (-1 == curHand) {
                    LogUtils.d("curHand，-1");
                    try {
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // For example, codes 3 then 3 emit 3, while 3 then 5 emit nothing and store 5.
                    // A code of 0 can be emitted only when not recording.
                    if (curHand == lastHand) {
                        isAction = false;
                        emitter.onNext(curHand);
                    }
                }
                lastHand = this.curHand;
                // Clearing the field marks the frame as used, so the next detection waits for a
                // setter to supply a new frame.
                this.data = null;
            }
        }
    }

    public synchronized void setYuvData(byte[] data, int width, int height) {
        isJpg = false;
        this.data = data;
        this.width = width;
        this.height = height;
    }

    /**
     * Keeps the width and height from the last YUV frame; the JPEG path does not read them.
     */
    public synchronized void setJpgData(byte[] data) {
        isJpg = true;
        this.data = data;
    }

    public void setRecording(boolean isRecording) {
        this.isRecording = isRecording;
    }

    public void setGestures(boolean isGestures) {
        this.isGestures = isGestures;
    }

    public void reset() {
        isAction = true;
        curHand = -1;
        lastHand = -1;
    }
}
