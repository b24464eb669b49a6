/*
 * Records a finger path as points spaced at least MIN_STEP_DP apart, then on release freezes a
 * copy and plays it back by the clock. Touch handling fills mPoints and mPath; ACTION_UP publishes
 * mStartTime and mPlayback, which getXV, getYV and onDraw read through segment to find the segment
 * due now. A new ACTION_DOWN drops the playback, so the values go straight back to the centre.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

/**
 * A pad on which one finger draws a path. On release the path is played back one segment per
 * {@link #STEP_MS} ms: the values give the direction of the current segment around the centre
 * (max / 2). Moving right gives a larger X and moving up gives a larger Y. Without a path, or
 * once playback ends, both values are at the centre.
 */
public class TrackView extends View {

    private static final long STEP_MS = 50;
    // a minimum segment length, so each segment has a clear direction
    private static final float MIN_STEP_DP = 6;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    /**
     * Flat x, y pairs; mCount counts floats, two per point, so 64 floats hold 32 points before the
     * array grows.
     */
    private float[] mPoints = new float[64];
    private int mCount;
    private boolean mRecording;

    /**
     * The default 127 gives a centre of 63, with values from 0 to 126 around it.
     */
    private volatile int maxX = 127;
    private volatile int maxY = 127;
    // finished path as x, y pairs and the time it was released; null while drawing
    private volatile float[] mPlayback;
    private volatile long mStartTime;

    public TrackView(Context context) {
        this(context, null);
    }

    public TrackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    public int getXV() {
        return value(true, maxX);
    }

    public int getYV() {
        return value(false, maxY);
    }

    /**
     * Index of the segment being played, or -1 when nothing is playing.
     */
    private int segment(float[] pts) {
        if (pts == null) {
            return -1;
        }
        // Example: 5 points make 4 segments, so playback lasts 200 ms; 120 ms after release gives
        // segment 2, and 200 ms gives -1.
        long index = (SystemClock.uptimeMillis() - mStartTime) / STEP_MS;
        // A single tapped point has no segment, so it plays nothing.
        return index >= 0 && index < pts.length / 2 - 1 ? (int) index : -1;
    }

    private int value(boolean xAxis, int max) {
        int centre = max / 2;
        // Read once into a local, so a concurrent ACTION_DOWN that sets the field to null cannot
        // change the array mid-calculation.
        float[] pts = mPlayback;
        int i = segment(pts);
        if (i < 0) {
            return centre;
        }
        float dx = pts[2 * i + 2] - pts[2 * i];
        float dy = pts[2 * i + 3] - pts[2 * i + 1];
        float len = (float) Math.hypot(dx, dy);
        if (len == 0) {
            return centre;
        }
        // screen y grows downward, so it is negated: moving up means forward
        float d = xAxis ? dx / len : -dy / len;
        // With max 127, a segment straight up gives 63 + 63 = 126 for Y; one at 45° up and to the
        // right gives 63 + 44.5, rounded to 108, on both axes.
        return Math.round(centre + d * centre);
    }

    private void addPoint(float x, float y) {
        if (mCount + 2 > mPoints.length) {
            mPoints = Arrays.copyOf(mPoints, mPoints.length * 2);
        }
        mPoints[mCount++] = x;
        mPoints[mCount++] = y;
    }

    // Points closer than MIN_STEP_DP to the previous one are skipped.
    private void lineTo(float x, float y) {
        float minStep = MIN_STEP_DP * getResources().getDisplayMetrics().density;
        // The previous point always exists here, because ACTION_DOWN adds one before recording
        // starts; at density 3 the minimum step is 18 px.
        if (Math.hypot(x - mPoints[mCount - 2], y - mPoints[mCount - 1]) >= minStep) {
            addPoint(x, y);
            mPath.lineTo(x, y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Clearing playback first makes getXV and getYV return the centre as soon as a new
                // path starts.
                mPlayback = null;
                mCount = 0;
                addPoint(x, y);
                mPath.reset();
                mPath.moveTo(x, y);
                mRecording = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mRecording) {
                    lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mRecording) {
                    // The release point is added too, subject to the same minimum step.
                    lineTo(x, y);
                    mRecording = false;
                    // the time is written before the array, so a reader that sees the array sees it
                    mStartTime = SystemClock.uptimeMillis();
                    mPlayback = Arrays.copyOf(mPoints, mCount);
                    // Lets an attached click listener know that a new path is ready.
                    performClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture discards the path; playback is already null from the down
                // event, so the values stay at the centre.
                mRecording = false;
                mCount = 0;
                mPath.reset();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float corner = 8 * density;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x26FFFFFF);
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), corner, corner, mPaint);

        float[] pts = mPlayback;
        int i = segment(pts);
        // blue while drawing, green while playing, grey once played
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4 * density);
        mPaint.setColor(mRecording ? 0xFF03A9F4 : i >= 0 ? 0xFF4CAF50 : 0x99FFFFFF);
        canvas.drawPath(mPath, mPaint);

        if (i >= 0) {
            // f is the fraction of the current step that has elapsed, e.g. 120 ms after release
            // gives segment 2 with f 0.4, so the dot sits 40% along it.
            float f = ((SystemClock.uptimeMillis() - mStartTime) % STEP_MS) / (float) STEP_MS;
            float x = pts[2 * i] + (pts[2 * i + 2] - pts[2 * i]) * f;
            float y = pts[2 * i + 1] + (pts[2 * i + 3] - pts[2 * i + 1]) * f;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xFFFF5722);
            canvas.drawCircle(x, y, 7 * density, mPaint);
            // The next frame is requested only while a segment is playing, so the animation stops
            // by itself when playback ends.
            postInvalidateOnAnimation();
        }
    }
}
