/*
 * A button that repeats a held-state callback while pressed. A press starts a Handler loop that
 * checks the pressed state on each tick. While the button is pressed, each tick reports type 0 and
 * reschedules itself in 100 ms; once released, the next tick reports type 1 and stops. Release is
 * therefore reported up to 100 ms after the finger lifts, not from the up event itself.
 */
package com.valdelix.macrochip.w.fpv.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.valdelix.baselibrary.widgets.CustomButton;

public class PressButton extends CustomButton {

    private OnLongPressListener onLongPressListener;
    /**
     * Uses the looper of the thread that constructs the button.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // Without a listener, the loop ends here and is not rescheduled.
                if (onLongPressListener == null) return true;
                if (isPressed()) {
                    onLongPressListener.onLongPress(0);
                    // The first report comes immediately on press, then one every 100 ms.
                    mHandler.sendEmptyMessageDelayed(1, 100);
                } else {
                    onLongPressListener.onLongPress(1);
                    mHandler.removeMessages(1);
                }
            }
            return true;
        }
    });

    public PressButton(Context context) {
        this(context, null);
    }

    public PressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData();
    }

    private void initData() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                // A repeat still queued from the last press is dropped, so only one loop runs.
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessage(1);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setPressed(false);
                break;
            default:
                break;
        }
        // Every event is consumed so that up and cancel arrive to clear the pressed state; the
        // CustomButton touch handling is not called.
        return true;
    }


    public void setOnLongPressListener(OnLongPressListener onLongPressListener) {
        this.onLongPressListener = onLongPressListener;
    }

    public interface OnLongPressListener {
        void onLongPress(int type);//type : 0正在按住 ； 1松开
    }
}
