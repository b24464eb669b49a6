/*
 * Draws a green selection box, an optional dashed yellow range box, and a text label under the
 * selection box. While touch is enabled, a press inside rangeRect starts a drag. Moves stretch the
 * box, clamped to that range. On release, the box is either reported through OnFollowListener or
 * cleared when it is too small or too narrow. Other code can also set the box, color and label
 * directly to show a tracked target. All drawing reads these fields, so setters that do not
 * invalidate show their change at the next redraw.
 */
package com.valdelix.macrochip.w.fpv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public class FollowView extends View {

    private Paint paint, paintFill,rangePaint;
    /**
     * Gates drag handling. onTouchEvent returns it, so touches pass through the view when it is
     * false.
     */
    private boolean touch = false;
    private boolean clean = false;
    private Rect rect;
    private Rect rangeRect;
    private Paint textPaint;
    private String text;
    /**
     * Start corner of the current drag; zero in both means no drag is in progress.
     */
    private int downX, downY;
    private OnFollowListener onFollowListener;
    /**
     * Smallest side a drawn box may have. It is computed on the first release from the view height
     * and then kept.
     */
    private int minSize = 0;

    public FollowView(Context context) {
        super(context);
        init(context);
    }

    public FollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FollowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setColor(Color.GREEN);

        rect = new Rect();

        paintFill = new Paint();
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(Color.GREEN);
        paintFill.setAlpha(50);

        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(50);
        textPaint.setColor(Color.GREEN);
        textPaint.setStyle(Paint.Style.FILL);

        rangePaint = new Paint();
        rangePaint.setColor(Color.YELLOW);
        rangePaint.setStyle(Paint.Style.STROKE);
        rangePaint.setStrokeWidth(3);
        rangePaint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 0));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touch) {
            // Any touch resets the color to green, overriding a color set through setColor.
            paint.setColor(Color.GREEN);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // With no range set, or with a press outside it, no drag starts and later
                    // moves are ignored.
                    if (rangeRect != null){
                        if (event.getX() >= rangeRect.left && event.getY() >= rangeRect.top
                                && event.getX() <= rangeRect.right && event.getY() <= rangeRect.bottom){
                            downX = (int) event.getX();
                            downY = (int) event.getY();
                            if (onFollowListener != null){
                                // Tells the listener that a new selection has begun.
                                onFollowListener.onRedraw();
                            }
                        }
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Checks for a recorded start; a press at an x or y of exactly 0 counts as no
                    // start.
                    if (downX != 0 && downY != 0) {
                        // Orders the corners so left is at most right and top at most bottom,
                        // whichever way the finger moves.
                        if (event.getX() > downX) {
                            rect.left = downX;
                            rect.right = (int) event.getX();
                        } else {
                            rect.left = (int) event.getX();
                            rect.right = downX;
                        }
                        if (event.getY() > downY) {
                            rect.top = downY;
                            rect.bottom = (int) event.getY();
                        } else {
                            rect.top = (int) event.getY();
                            rect.bottom = downY;
                        }
                        // Clamps the box to the range. rangeRect is non-null here, because a start
                        // is only recorded inside it.
                        if (rect.left < rangeRect.left){
                            rect.left = rangeRect.left;
                        }
                        if (rect.top < rangeRect.top){
                            rect.top = rangeRect.top;
                        }
                        if (rect.right > rangeRect.right){
                            rect.right = rangeRect.right;
                        }
                        if (rect.bottom > rangeRect.bottom){
                            rect.bottom = rangeRect.bottom;
                        }
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (minSize == 0) {
                        // Integer division steps the limit per 720 px of height. A height of 1080
                        // gives 1 * 80 = 80 and 1440 gives 160, while anything under 720 gives 0,
                        // which accepts any box with both sides above zero.
                        minSize = getHeight() / 720 * 80;
                    }
                    if ((rect.bottom - rect.top) > minSize && (rect.right - rect.left) > minSize) {
                        // Rejects boxes at least four times taller than wide. For example, a box
                        // 400 tall and 90 wide gives 400 / 4 = 100 >= 90, so it is cleared with a
                        // toast instead of reported.
                        if ((rect.bottom - rect.top) / 4 >= (rect.right - rect.left)) {
                            rect.left = 0;
                            rect.right = 0;
                            rect.top = 0;
                            rect.bottom = 0;
                            Toast.makeText(getContext(), "Error!", Toast.LENGTH_SHORT).show();
                        } else {
                            if (onFollowListener != null) {
                                // Reports position and size, not the right and bottom edges.
                                onFollowListener.onDrawComplete(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
                            }
                        }
                    } else {
                        rect.left = 0;
                        rect.right = 0;
                        rect.top = 0;
                        rect.bottom = 0;
                    }
                    // Clearing the start ends the drag, so further moves change nothing until the
                    // next valid press.
                    downX = 0;
                    downY = 0;
                    break;
            }
            invalidate();
        }
        return touch;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fill takes the stroke color at low alpha, so setColor changes both.
        paintFill.setColor(paint.getColor());
        paintFill.setAlpha(50);
        paint.setAlpha(220);
        canvas.drawRect(rect, paint);
        canvas.drawRect(rect, paintFill);
        if (showRangeRect && rangeRect != null){
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            canvas.drawRect(rangeRect,rangePaint);
        }
        if (text != null && !text.isEmpty()) {
            textPaint.setColor(paint.getColor());
            // The label is centered under the box, with its baseline 50 px below the bottom edge.
            canvas.drawText(text, rect.centerX(), rect.bottom + 50, textPaint);
        }
    }

    public void setOnFollowListener(OnFollowListener onFollowListener) {
        this.onFollowListener = onFollowListener;
    }

    public void setTouch(boolean touch) {
        this.touch = touch;
    }

    public void cleanView() {
        rect.set(0, 0, 0, 0);
        text = null;
        invalidate();
    }

    public void setFollowRect(int x, int y, int width, int height) {
        rect.left = x;
        rect.top = y;
        rect.right = x + width;
        rect.bottom = y + height;
        invalidate();
    }

    /**
     * Keeps the given Rect object itself, so later drags and setFollowRect calls write into the
     * caller's Rect.
     */
    public void setFollowRect(Rect rect) {
        this.rect = rect;
        invalidate();
    }

    /**
     * Shown at the next redraw, since this does not invalidate.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Applies at the next redraw, and the next touch resets it to green.
     */
    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setRangeRect(Rect rect){
        this.rangeRect = rect;
        invalidate();
    }

    /** 是否显示范围框*/
    private boolean showRangeRect = true;

    public void setShowRangeRect(boolean showRangeRect) {
        this.showRangeRect = showRangeRect;
    }

    public interface OnFollowListener {
        /**
         * x and y are the top-left corner of the accepted box.
         */
        void onDrawComplete(int x, int y, int width, int height);

        void onRedraw();
    }
}
