/*
 * Runs frame tracking off the caller's thread. The setters queue YUV or JPEG frames, and the loop
 * hands each one to JNIManage together with the follow data, then posts the resulting rectangle
 * and the time taken to the Handler. The queue carries frames between threads, but the format flag
 * and YUV size are plain fields that the latest setter call overwrites and that apply to whichever
 * frame is polled next.
 */
package com.valdelix.macrochip.w.fpv.track;

import android.os.Handler;
import android.os.Message;

import com.valdelix.macrochip.sdk.JNIManage;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TrackThread extends Thread {

    private int[] resultRect = new int[4];
    private int[] followData = new int[4];

    private volatile boolean run = true;

    private final Queue<byte[]> dataQueue = new ConcurrentLinkedQueue<>();

    private Handler mHandler;

    public TrackThread(Handler handler) {
        this.mHandler = handler;
    }

    @Override
    public void run() {
        super.run();

        // The loop does not wait when the queue is empty; it checks again at once until cancel
        // clears run.
        while (run) {
            if (!dataQueue.isEmpty()) {
                long time = System.currentTimeMillis();
                boolean isTarget;
                if (isJpg) {
                    isTarget = JNIManage.setJpegData(dataQueue.poll(), resultRect, isResetFollow, followData);
                } else {
                    isTarget = JNIManage.setYUVData(dataQueue.poll(), yuvWidth, yuvHeight, resultRect, isResetFollow, followData);
                }
                // A true result from the native call consumes the reset request, and TRACK_LOSE is
                // posted before the rectangle message.
                if (isTarget) {
                    isResetFollow = false;
                    mHandler.sendEmptyMessage(TRACK_LOSE);
                }
                Message msg = new Message();
                // msg.obj is a copy, as the next frame overwrites resultRect.
                msg.obj = resultRect.clone();
                msg.what = TRACK_RESULT;
                mHandler.sendMessage(msg);
                // Covers the native call and posting of the results, in milliseconds, sent as a
                // Long in msg.obj.
                long totalTime = System.currentTimeMillis() - time;
                Message msg2 = new Message();
                msg2.obj = totalTime;
                msg2.what = TRACK_TIME;
                mHandler.sendMessage(msg2);
            }
        }
    }

    private volatile boolean isResetFollow;

    public static final int TRACK_LOSE = 180600;
    public static final int TRACK_RESULT = 180601;
    public static final int TRACK_TIME = 180602;
    private boolean isJpg = false;

    private int yuvWidth, yuvHeight;

    public void setYuvInfo(byte[] data, int width, int height) {
        isJpg = false;
        this.yuvWidth = width;
        this.yuvHeight = height;
        synchronized (dataQueue) {
            // Drops the oldest frames until at most 10 remain before adding, so the queue holds at
            // most 11 and the tracker stays on recent frames.
            while (dataQueue.size() > 10) {
                dataQueue.poll();
            }
            dataQueue.offer(data);
        }
    }

    public void setJpgData(byte[] data) {
        isJpg = true;
        synchronized (dataQueue) {
            while (dataQueue.size() > 10) {
                dataQueue.poll();
            }
            dataQueue.offer(data);
        }
    }

    /**
     * Keeps the caller's array, not a copy, and makes the next native call reset following with
     * it.
     */
    public void setFollowData(int[] followData) {
        this.followData = followData;
        isResetFollow = true;
    }

    public void setResetFollow(boolean resetFollow) {
        isResetFollow = resetFollow;
    }

    public void cancel() {
        run = false;
    }
}
