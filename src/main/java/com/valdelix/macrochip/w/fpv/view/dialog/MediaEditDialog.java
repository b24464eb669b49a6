/*
 * A bottom-docked dialog whose three buttons, and whose own dismissal, are forwarded to a single
 * OnMediaEditListener. The constructor inflates the layout, routes the buttons to this class's
 * onClick, then reshapes the window. Until a listener is set, clicks and dismissal do nothing, and
 * a later setOnMediaEditListener replaces the earlier listener.
 */
package com.valdelix.macrochip.w.fpv.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.valdelix.macrochip.w.fpv.R;

/**
 * Delete, select all and share bar shown at the bottom while the album is in edit mode. It does
 * not block the screen: touches outside it go to the activity and nothing behind it is dimmed.
 */
public class MediaEditDialog extends Dialog implements View.OnClickListener {
    private OnMediaEditListener mListener;

    public MediaEditDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_media_edit);
        // A touch outside does not cancel the dialog, so the bar stays up while the album behind
        // it is used.
        setCanceledOnTouchOutside(false);
        findViewById(R.id.btn_media_delete).setOnClickListener(this);
        findViewById(R.id.btn_media_all).setOnClickListener(this);
        findViewById(R.id.btn_media_share).setOnClickListener(this);

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // The window spans the full width but is only as tall as its content, so it covers
            // just a strip at the bottom.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every dismissal, including one from the back key, reaches the listener, so the
                // owner can leave edit mode in one place.
                if (mListener != null) mListener.onDismiss();
            }
        });
    }

    public void setOnMediaEditListener(OnMediaEditListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener the buttons are inert. A view id other than the three buttons is
        // ignored.
        if (mListener == null) return;
        int id = v.getId();
        if (id == R.id.btn_media_delete) {
            mListener.onDelete();
        } else if (id == R.id.btn_media_all) {
            mListener.onAll();
        } else if (id == R.id.btn_media_share) {
            mListener.onShare();
        }
    }

    public interface OnMediaEditListener {
        void onDelete();

        void onAll();

        void onShare();

        void onDismiss();
    }
}
