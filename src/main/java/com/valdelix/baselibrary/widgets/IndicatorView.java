/*
 * Draws size dots centred in the padded area and highlights the one at index current. The count
 * comes from setSize and the index from the bound ViewPager: binding reads its current item, and
 * the page listener updates the index and redraws on each selection. Measuring and drawing both
 * use contentWidth, so the measured width and the drawn row agree.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots. The dot of the current page is bigger and blue, the others grey.
 */
public class IndicatorView extends View {

    private static final float RADIUS_DP = 3;
    private static final float RADIUS_SELECTED_DP = 4;
    private static final float GAP_DP = 8;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int size;
    private int current;
    private ViewPager mPager;
    private final ViewPager.OnPageChangeListener mListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            current = position;
            invalidate();
        }
    };

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSize(int size) {
        // Negative counts become zero; a new count changes the measured width, hence requestLayout
        // as well as invalidate.
        this.size = Math.max(0, size);
        requestLayout();
        invalidate();
    }

    /**
     * Marks the pager's current page and follows later page changes. A pager bound before is
     * released.
     */
    public void bindViewPager(ViewPager viewPager) {
        if (mPager != null) {
            mPager.removeOnPageChangeListener(mListener);
        }
        mPager = viewPager;
        current = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(mListener);
        invalidate();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    // every dot gets the room of a selected one, so the row does not shift
    private float contentWidth() {
        // Example: 3 dots at density 2 take 3 × 16 px plus 2 gaps of 16 px, 80 px in all; zero
        // dots take none.
        return size == 0 ? 0 : size * 2 * dp(RADIUS_SELECTED_DP) + (size - 1) * dp(GAP_DP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(contentWidth()) + getPaddingLeft() + getPaddingRight();
        // The height fits one selected dot, e.g. 16 px at density 2, plus the vertical padding.
        int height = (int) Math.ceil(2 * dp(RADIUS_SELECTED_DP)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = dp(RADIUS_SELECTED_DP);
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Starts at the left edge of the centred row, moved one slot radius to the first dot's
        // centre.
        float x = getPaddingLeft() + (innerWidth - contentWidth()) / 2f + slot;
        float y = getPaddingTop() + innerHeight / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < size; i++) {
            // An index that is not below size selects no dot.
            boolean selected = i == current;
            mPaint.setColor(selected ? 0xFF2196F3 : 0xFFBDBDBD);
            canvas.drawCircle(x, y, selected ? slot : dp(RADIUS_DP), mPaint);
            // Each step is a full slot plus a gap, whichever dot was drawn, matching contentWidth.
            x += 2 * slot + dp(GAP_DP);
        }
    }
}
