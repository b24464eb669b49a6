/*
 * Builds every screen on a black FrameLayout whose first child is an ImageView for the drone's
 * video, and places the subclass layout above it through an overridden setContentView.
 * StreamDataCallBack keeps each frame as the latest one, hands it to the recorder when one is set,
 * decodes it to a Bitmap and posts that with runOnUiThread, so it may be called off the UI thread.
 * FunctionHelper reads the latest frame for photos and sets the recorder for recordings.
 */
package com.valdelix.baselibrary.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.fh.lib.Define;
import com.fh.lib.StreamCallback;
import com.fh.lib.StreamPlayer;
import com.valdelix.baselibrary.helper.MjpegAviWriter;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.IOException;
import java.net.InetAddress;

/**
 * A screen over the drone's video. mLayout is the root: its child 0 shows the video, and the
 * layout given to setContentView (contentView) lies above it. setOutputVideo opens and closes the
 * link to the drone and its video.
 */
public class BaseFilterActivity extends BaseActivity implements StreamCallback {

    protected FrameLayout mLayout;
    protected View contentView;

    private ImageView mVideoView;
    private final StreamPlayer mPlayer = new StreamPlayer();
    /**
     * The stream callback writes these and FunctionHelper reads them, possibly on other threads,
     * so they are volatile.
     */
    private volatile byte[] mFrame;
    private volatile MjpegAviWriter mRecorder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout = new FrameLayout(this);
        mLayout.setBackgroundColor(Color.BLACK);
        mVideoView = new ImageView(this);
        mVideoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mLayout.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Calls super, so the root becomes the window content instead of going through the
        // override below.
        super.setContentView(mLayout);
    }

    /**
     * The layout goes above the video.
     */
    @Override
    public void setContentView(int layoutResID) {
        // Inflated with mLayout as parent only for its layout params, then added after the video
        // view, so it draws on top. It must be called after onCreate has made mLayout.
        contentView = getLayoutInflater().inflate(layoutResID, mLayout, false);
        mLayout.addView(contentView);
    }

    /**
     * On: the link to the drone (the Wi-Fi gateway) and its video; off: both closed.
     */
    public void setOutputVideo(boolean output) {
        BaseApplication application = BaseApplication.getInstance();
        if (output) {
            application.openLink();
            // Asks for the gateway again; when there is none, openLink has done nothing either,
            // and no video starts.
            InetAddress drone = application.getDroneAddress();
            if (drone != null) {
                mPlayer.start(drone, ConfigureInfo.VIDEO_PORT, this);
            }
        } else {
            // Stops the player before the link closes, the reverse of the start order.
            mPlayer.stop();
            application.closeLink();
        }
    }

    @Override
    public void onCbData(int devIdx, byte[] data, int outlen) {
    }

    /**
     * Keeps the frame for photos and the recording, and shows it.
     */
    @Override
    public void StreamDataCallBack(int frameId, int streamType, Define.FrameHead frameInfo, byte[] data, int length) {
        // Stored before decoding, so a photo gets the received JPEG bytes, not a re-encoded
        // bitmap.
        mFrame = data;
        MjpegAviWriter recorder = mRecorder;
        if (recorder != null) {
            try {
                // A write error is logged, the frame still shows, and the next frame is offered to
                // the recorder again.
                recorder.addFrame(data);
            } catch (IOException e) {
                LogUtils.e("record", e);
            }
        }
        // The decode is bounded by length, not by data.length. A frame that does not decode leaves
        // the previous picture on screen.
        final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, length);
        if (bitmap != null) {
            runOnUiThread(() -> mVideoView.setImageBitmap(bitmap));
        }
    }

    @Override
    public void onUpdateFrame(byte[] yuvData, int width, int height) {
    }

    /**
     * The frame on screen (a JPEG), or null before the first.
     */
    public byte[] getCurrentFrame() {
        return mFrame;
    }

    /**
     * Frames received from now on go to the recorder; null stops.
     */
    public void setRecorder(MjpegAviWriter recorder) {
        mRecorder = recorder;
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
