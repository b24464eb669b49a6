/*
 * A touch joystick made of a frame and one inner RockerView that holds all the state; the frame's
 * methods read and write that view's private fields directly. A finger moves the knob through
 * onTouchEvent and moveTo, which turn its offset from the base centre into values, and release
 * puts both values back at valueMax / 2. Code can set the values too. There are two separate touch
 * switches: the frame's one stops dispatch, and the inner one also turns the knob orange.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A joystick: a frame holding one {@link RockerView}. Values run from 0 to the maximum on each
 * axis and rest at maximum / 2. X grows to the right and Y grows downward, as on the screen.
 */
public class MyRockerGroupView extends FrameLayout {

    private final RockerView mRockerView;
    /**
     * Checked in dispatchTouchEvent; volatile so that a write made on another thread is seen by
     * the UI thread.
     */
    private volatile boolean canTouch = true;

    public MyRockerGroupView(Context context) {
        this(context, null);
    }

    public MyRockerGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRockerGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRockerView = new RockerView(context);
        // The inner view fills the frame, so the frame's size sets the stick's size.
        addView(mRockerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets the value range and puts both values back at the centre.
     */
    public void setValueMax(int valueMax) {
        // A negative maximum becomes 0; e.g. 255 gives a centre of 127 on both axes.
        int max = Math.max(0, valueMax);
        mRockerView.valueMax = max;
        mRockerView.valueX = max / 2;
        mRockerView.valueY = max / 2;
        mRockerView.postInvalidate();
    }

    public int getValueMax() {
        return mRockerView.valueMax;
    }

    public void setValueX(int valueX) {
        // Values outside 0..valueMax are clamped, e.g. 300 becomes 255 with the default maximum;
        // postInvalidate lets this be called from any thread.
        mRockerView.valueX = mRockerView.clamp(valueX);
        mRockerView.postInvalidate();
    }

    public void setValueY(int valueY) {
        mRockerView.valueY = mRockerView.clamp(valueY);
        mRockerView.postInvalidate();
    }

    public int getValueX() {
        return mRockerView.valueX;
    }

    public int getValueY() {
        return mRockerView.valueY;
    }

    /**
     * When true, the base jumps to where the finger lands and returns to the centre on release.
     */
    public void setCanMove(boolean canMove) {
        mRockerView.canMove = canMove;
    }

    /**
     * Whether an arrow at the top of the base shows which way is forward.
     */
    public void showRockerUp(boolean show) {
        mRockerView.showUp = show;
        mRockerView.invalidate();
    }

    /**
     * When false, touches are not passed on, so the stick cannot be moved by hand.
     */
    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public RockerView getRockerView() {
        return mRockerView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false also means the frame does not consume the gesture, so the touch can go
        // to views behind it.
        return canTouch && super.dispatchTouchEvent(ev);
    }

    /**
     * The stick itself: a round base and a knob. The knob is always drawn from the values, so
     * values set by the finger and values set from code look the same.
     */
    public static class RockerView extends View {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mArrow = new Path();

        /**
         * Volatile so that values written by touch on the UI thread are seen by readers on other
         * threads, and setter writes made elsewhere are seen by onDraw.
         */
        private volatile int valueMax = 255;
        private volatile int valueX = 127;
        private volatile int valueY = 127;
        /**
         * Unlike the frame's switch, this one still lets events arrive, but onTouchEvent refuses
         * them; it also turns the knob orange.
         */
        private volatile boolean canTouch = true;
        private boolean canMove;
        private boolean showUp;
        private boolean touching;
        /**
         * The id of the finger that began the gesture; -1 when no finger drives the stick.
         */
        private int pointerId = -1;
        // centre of the base; NaN means the centre of the view
        private float baseX = Float.NaN;
        private float baseY = Float.NaN;

        public RockerView(Context context) {
            this(context, null);
        }

        public RockerView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public RockerView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public void setCanTouch(boolean canTouch) {
            this.canTouch = canTouch;
            postInvalidate();
        }

        private int clamp(int value) {
            return Math.max(0, Math.min(valueMax, value));
        }

        private float half() {
            // Half the shorter side, so the stick stays round in a non-square view; the base and
            // knob radii both scale from it.
            return Math.min(getWidth(), getHeight()) / 2f;
        }

        // The knob centre moves up to this distance from the base centre.
        private float baseRadius() {
            return half() * 0.68f;
        }

        private float centreX() {
            return Float.isNaN(baseX) ? getWidth() / 2f : baseX;
        }

        private float centreY() {
            return Float.isNaN(baseY) ? getHeight() / 2f : baseY;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false on a down event means no later events of that gesture arrive here.
            if (!canTouch || !isEnabled()) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Only the first finger's id is kept; other fingers are ignored by the move
                    // case.
                    pointerId = event.getPointerId(0);
                    touching = true;
                    if (canMove) {
                        // With canMove the base centre jumps to the touch point, so the first
                        // moveTo lands on the centre values, e.g. 127 for a maximum of 255.
                        baseX = event.getX();
                        baseY = event.getY();
                    }
                    moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    // findPointerIndex gives -1 when the tracked finger is gone, and pointerId is
                    // -1 after release, so such moves are dropped until the next down.
                    int index = pointerId < 0 ? -1 : event.findPointerIndex(pointerId);
                    if (index >= 0) {
                        moveTo(event.getX(index), event.getY(index));
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // only the finger that started the gesture drives the stick
                    if (event.getPointerId(event.getActionIndex()) == pointerId) {
                        release();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    release();
                    break;
                default:
                    break;
            }
            // Consuming every event keeps the rest of the gesture coming to this view.
            return true;
        }

        /**
         * The knob is kept inside the base circle; its edge maps to 0 and valueMax.
         */
        private void moveTo(float x, float y) {
            float r = baseRadius();
            // A view not yet laid out has radius 0, so a touch then is ignored rather than
            // dividing by zero.
            if (r <= 0) {
                return;
            }
            float dx = x - centreX();
            float dy = y - centreY();
            float len = (float) Math.hypot(dx, dy);
            // An offset past the rim is scaled back onto it, keeping its direction: a finger twice
            // the radius to the right still maps to the full x value.
            if (len > r) {
                dx = dx * r / len;
                dy = dy * r / len;
            }
            int max = valueMax;
            // Maps -r..r to 0..max: with max 255 and r 100, dx 50 gives (0.5 + 1) × 127.5 =
            // 191.25, cut to 191, and dx 0 gives 127.
            valueX = clamp((int) ((dx / r + 1f) * max / 2f));
            valueY = clamp((int) ((dy / r + 1f) * max / 2f));
            invalidate();
        }

        private void release() {
            touching = false;
            // Cleared so that moves after the driving finger's pointer-up are ignored.
            pointerId = -1;
            valueX = valueMax / 2;
            valueY = valueMax / 2;
            if (canMove) {
                baseX = Float.NaN;
                baseY = Float.NaN;
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = centreX();
            float cy = centreY();
            float r = baseRadius();
            // The knob radius is 0.3 of half the shorter side, and the base radius 0.68 of it.
            float knob = half() * 0.3f;
            float density = getResources().getDisplayMetrics().density;

            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0x40FFFFFF);
            canvas.drawCircle(cx, cy, r, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2 * density);
            mPaint.setColor(0xB3FFFFFF);
            canvas.drawCircle(cx, cy, r, mPaint);

            if (showUp) {
                mArrow.reset();
                mArrow.moveTo(cx, cy - r * 0.95f);
                mArrow.lineTo(cx - r * 0.16f, cy - r * 0.72f);
                mArrow.lineTo(cx + r * 0.16f, cy - r * 0.72f);
                mArrow.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(0xFFFFEB3B);
                canvas.drawPath(mArrow, mPaint);
            }

            // Values set from code may point at a corner of the square range; draw them on the rim.
            int max = valueMax;
            // Values map back to -1..1: valueX 255 of 255 gives 1, and 127 gives about -0.004.
            float fx = max > 0 ? valueX * 2f / max - 1f : 0f;
            float fy = max > 0 ? valueY * 2f / max - 1f : 0f;
            float len = (float) Math.hypot(fx, fy);
            // E.g. both values at 255 give (1, 1), length 1.414, drawn at (0.707, 0.707) of the
            // radius, on the rim.
            if (len > 1f) {
                fx /= len;
                fy /= len;
            }
            // orange: driven from code only, blue: held by a finger, white: idle
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(!canTouch ? 0xFFFF9800 : touching ? 0xFF03A9F4 : 0xFFEEEEEE);
            canvas.drawCircle(cx + fx * r, cy + fy * r, knob, mPaint);
        }
    }
}
