/*
 * A tap-driven trim control that holds one integer step between 0 and MAX. Each finger-down on one
 * half of the view moves the step by one and redraws. onDraw maps the step onto a horizontal
 * track, and for the upright form it first rotates the canvas. The vertical flag is fixed at
 * construction, and only the package-private constructor can set it, so the three public
 * constructors always build the horizontal form.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Trim in steps from 0 to 32, starting at 16 (neutral). A tap on the left half moves one step
 * down and a tap on the right half one step up. {@link VerticalTrimView} uses the top and bottom
 * halves instead.
 */
public class TrimView extends View {

    /**
     * Upper bound of position. MAX / 2, which is 16, is both the starting step and the step that
     * picks the neutral knob colour.
     */
    private static final int MAX = 32;

    private final boolean vertical;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Written in onTouchEvent on the UI thread. It is volatile so that a getPosition call from
     * another thread sees the latest step.
     */
    private volatile int position = MAX / 2;

    public TrimView(Context context) {
        this(context, null);
    }

    public TrimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrimView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, false);
    }

    TrimView(Context context, AttributeSet attrs, int defStyleAttr, boolean vertical) {
        super(context, attrs, defStyleAttr);
        this.vertical = vertical;
    }

    public int getPosition() {
        return position;
    }

    public int getMax() {
        return MAX;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The halves split at the exact centre. In a 200 px wide view, a tap at x 99.9 counts
            // as the first half and x 100 as the second. Vertically the first half is the top,
            // which is where position 0 is drawn.
            boolean firstHalf = vertical ? event.getY() < getHeight() / 2f : event.getX() < getWidth() / 2f;
            // Clamped to 0..MAX, so taps past either end change nothing. For example, at 32 a
            // right-half tap gives min(32, 33) = 32.
            position = Math.max(0, Math.min(MAX, position + (firstHalf ? -1 : 1)));
            invalidate();
        } else if (action == MotionEvent.ACTION_UP) {
            // The step already changed on ACTION_DOWN, so the release only reports the click, once
            // per tap.
            performClick();
        }
        // Every event is consumed while enabled, so the ACTION_UP of the same gesture is still
        // delivered here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // length is the axis the knob travels along and thick is the cross axis. They swap for the
        // vertical form, so the drawing below works unchanged after the rotation.
        float length = vertical ? getHeight() : getWidth();
        float thick = vertical ? getWidth() : getHeight();
        float density = getResources().getDisplayMetrics().density;
        canvas.save();
        if (vertical) {
            // Draw as if horizontal: x now runs down the view, so position 0 is at the top.
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
        }
        // The knob radius is 30% of the thickness, and the track is inset by that radius at both
        // ends so the knob at 0 or MAX stays inside the view.
        float radius = thick * 0.3f;
        float mid = thick / 2f;
        float start = radius;
        float end = length - radius;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(3 * density);
        mPaint.setColor(0x99FFFFFF);
        canvas.drawLine(start, mid, end, mid, mPaint);

        float centre = (start + end) / 2f;
        mPaint.setStrokeWidth(2 * density);
        mPaint.setColor(0xFFFFFFFF);
        canvas.drawLine(centre, thick * 0.15f, centre, thick * 0.85f, mPaint);

        // green at neutral, orange when trimmed
        int pos = position;
        mPaint.setStyle(Paint.Style.FILL);
        // pos is read once, so the colour and the knob place agree even if a tap lands mid-draw.
        mPaint.setColor(pos == MAX / 2 ? 0xFF4CAF50 : 0xFFFF9800);
        // Linear map of the step onto the track. With length 300 and thick 40: radius 12, start
        // 12, end 288, so step 8 lands at 12 + 276 * 8 / 32 = 81.
        canvas.drawCircle(start + (end - start) * pos / MAX, mid, radius, mPaint);
        // Pairs with save above, so the rotation never affects later drawing on this canvas.
        canvas.restore();
    }
}
