/*
 * Runs the manual flight control screen. Button taps, voice results, hand gestures and status
 * bytes from the device become control values on a shared ControlConsumer. While the rocker panel
 * is shown, a periodic RxManager observable drives that consumer. Video frames go to the gesture
 * source and to TrackThread. Tracking results come back through mHandler, are averaged over three
 * samples and passed to TrackCalculationThread. Every timed change goes through the one mHandler:
 * one-second command pulses, the photo countdown, the follow watchdog and the background fade.
 * onDestroy undoes what init set up.
 */
package com.valdelix.macrochip.w.fpv.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fh.lib.Define;
import com.jakewharton.rxbinding2.view.RxView;
import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.baselibrary.base.BaseFilterActivity;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.SoundPoolUtil;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.MyRockerGroupView;
import com.valdelix.baselibrary.widgets.TrackView;
import com.valdelix.baselibrary.widgets.TrimView;
import com.valdelix.baselibrary.widgets.VerticalTrimView;
import com.valdelix.macrochip.sdk.JNIManage;
import com.valdelix.macrochip.w.fpv.R;
import com.valdelix.macrochip.w.fpv.app.MyApplication;
import com.valdelix.macrochip.w.fpv.bean.TrackResultBean;
import com.valdelix.macrochip.w.fpv.music.EditModeView;
import com.valdelix.macrochip.w.fpv.rx.RxManager;
import com.valdelix.macrochip.w.fpv.rx.consumer.ControlConsumer;
import com.valdelix.macrochip.w.fpv.rx.gesture.GesOnSubscribe;
import com.valdelix.macrochip.w.fpv.track.TrackCalculationThread;
import com.valdelix.macrochip.w.fpv.track.TrackThread;
import com.valdelix.macrochip.w.fpv.utils.DataParse;
import com.valdelix.macrochip.w.fpv.utils.FullUtils;
import com.valdelix.macrochip.w.fpv.utils.GravityUtils;
import com.valdelix.macrochip.w.fpv.utils.LanguageUtils;
import com.valdelix.macrochip.w.fpv.utils.SpeechRecognizerUtils;
import com.valdelix.macrochip.w.fpv.utils.ToastUtils;
import com.valdelix.macrochip.w.fpv.utils.VoiceEnum;
import com.valdelix.macrochip.w.fpv.view.FollowView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements AnalysisListener so that MyApplication sends parsed device packets to data(). init
 * registers the activity and onDestroy clears it again.
 */
public class ControlActivity extends BaseFilterActivity implements AnalysisListener {

    @BindView(R.id.chronometer_record)
    Chronometer chronometerRecord;
    @BindView(R.id.rocker_right)
    MyRockerGroupView rockerRight;
    @BindView(R.id.btn_roll)
    CustomButton btnRoll;
    @BindView(R.id.btn_fly)
    CustomButton btnFly;
    @BindView(R.id.btn_land)
    CustomButton btnLand;
    @BindView(R.id.btn_headless)
    CustomButton btnHeadless;
    @BindView(R.id.btn_stop)
    CustomButton btnStop;
    @BindView(R.id.btn_calibration)
    CustomButton btnCalibration;
    @BindView(R.id.btn_speed)
    CustomButton btnSpeed;
    @BindView(R.id.btn_track)
    CustomButton btnTrack;
    @BindView(R.id.btn_shoot_photo)
    CustomButton btnShootPhoto;
    @BindView(R.id.btn_shoot_video)
    CustomButton btnShootVideo;
    @BindView(R.id.btn_gravity)
    CustomButton btnGravity;
    @BindView(R.id.btn_rocker)
    CustomButton btnRocker;
    @BindView(R.id.rocker_left)
    MyRockerGroupView rockerLeft;
    @BindView(R.id.trim_horizontal)
    TrimView trimHorizontal;
    @BindView(R.id.trim_vertical)
    VerticalTrimView trimVertical;
    @BindView(R.id.layout_rocker)
    LinearLayout layoutRocker;
    @BindView(R.id.track_view)
    TrackView trackView;
    @BindView(R.id.hint_text)
    TextView hintText;
    @BindView(R.id.tv_anim_photo)
    TextView tvAnimPhoto;

    /**
     * Starts true and is cleared by the first onCbData call for devIdx 5, so message 2004 is
     * posted only once per activity.
     */
    private boolean isFigure;
    /**
     * Photo bit from the previous drone info packet, kept so that data() can react to edges
     * instead of levels.
     */
    private int lastPhotoValue;
    /**
     * Record bit from the previous drone info packet, used by data() to spot a change of the bit.
     */
    private int lastVideoValue;

    /**
     * All message codes here share one switch with TrackThread.TRACK_RESULT,
     * TrackThread.TRACK_LOSE, ControlConsumer.HANDLER_WHAT_ROLL_END and 2004, so every value must
     * stay distinct from those.
     */
    private final int HANDLER_WHAT_PHOTO_START = 1004;
    private final int HANDLER_WHAT_PHOTO_ANIM = 1005;
    private final int HANDLER_WHAT_GESTURE_PHOTO = 1006;
    private final int HANDLER_WHAT_GESTURE_VIDEO = 1007;
    private final int HANDLER_WHAT_GESTURE_RESET = 1008;
    private final int HANDLER_WHAT_FOLLOW_STOP = 1009;
    private final int HANDLER_WHAT_FOLLOW_CLOSE = 1010;
    private final int HANDLER_WHAT_FLY = 1011;
    private final int HANDLER_WHAT_LAND = 1012;
    private final int HANDLER_WHAT_STOP = 1014;
    private final int HANDLER_WHAT_CALIBRATION = 1016;
    private final int HANDLER_WHAT_ROCKER_RESET = 1017;

    private boolean isHeadless = false;
    /**
     * Flipped by the video button consumer and by data(). Both paths pass the new value to
     * onShootVideo, and onDestroy reads it to stop a running recording.
     */
    private boolean isVideoRecord = false;
    /**
     * Step of the gesture photo countdown. The gesture consumer sets it to 0 and each
     * HANDLER_WHAT_GESTURE_PHOTO message raises it by one.
     */
    private int mPhotoCount = 0;
    private boolean isTrackShow = false;
    /**
     * Frame pixels per view pixel, set when a follow box is drawn. It stays 0 until the first box
     * is drawn.
     */
    private double mFollowScaleX = 0;
    private double mFollowScaleY = 0;
    /**
     * Frame size from the latest stream frame header, used to scale a drawn follow box into frame
     * pixels.
     */
    private int mFrameWidth;
    private int mFrameHeight;
    private boolean isFollowShow = false;
    /**
     * False until three track results have been averaged. The first average becomes the target,
     * and later averages are sent as current values.
     */
    private boolean isFollowStart = false;
    /**
     * Sliding window of recent track results. It is trimmed back to two entries each time it
     * reaches three.
     */
    private List<TrackResultBean> mFollowResultList = new ArrayList<>();
    private boolean isGravity = false;
    private boolean isRockerShow = false;
    /**
     * Cycles 0, 1, 2, 0 on each speed tap and is passed to the consumer each time.
     */
    private int mSpeed = 0;
    private boolean isRoll = false;
    private boolean isVoice = true;

    private GravityUtils mGravityUtils;
    private SpeechRecognizerUtils speechRecognizerUtils;
    private TrackThread mTrackThread;
    private TrackCalculationThread mTrackCalculationThread;
    private Disposable mControlDisposable;
    private Disposable mPhotoDisposable;
    private Disposable mVideoDisposable;
    private Disposable mGesturesDisposable;
    private Disposable mTFDisposable;

    private ControlConsumer mControlConsumer;
    private FollowView mFollowView;
    private View mGlLayout;
    private GesOnSubscribe mGesOnSubscribe;
    private EditModeView mEditModeView;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        FullUtils.setFull(hasFocus, this);
    }

    /**
     * Locale and fullscreen are set before super.onCreate. mLayout is used before setContentView,
     * so the base class must have created it by the end of super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LanguageUtils.setLocale(this);
        setFullscreen();
        super.onCreate(savedInstanceState);

        // The first child of mLayout gets a placeholder background that message 2004 later fades
        // out. init inserts the follow view at index 1, directly above this child.
        mGlLayout = mLayout.getChildAt(0);
        isFigure = true;
        mGlLayout.setBackgroundResource(R.drawable.ic_control_bg);

        setContentView(R.layout.activity_control);
        ButterKnife.bind(this);
        init();
    }

    /**
     * Builds the helpers, threads and subscriptions used by the rest of the screen. Both tracking
     * threads started here are cancelled in onDestroy.
     */
    private void init() {


        mGravityUtils = new GravityUtils(this);
        MyApplication.getInstance().setAnalysisListener(this);
        // Rocker axes run from 0 to 255. Elsewhere in this file the right rocker is re-centred at
        // 127 or 128.
        rockerLeft.setValueMax(255);
        rockerRight.setValueMax(255);
        rockerLeft.setCanMove(false);
        rockerRight.setCanMove(false);
        rockerLeft.showRockerUp(true);
        rockerRight.showRockerUp(true);
        // The track view axes are limited to 127.
        trackView.setMaxX(127);
        trackView.setMaxY(127);

        // Gravity and track stay disabled until the rocker panel is shown. The btn_rocker branch
        // of onClick turns them on and off together with the panel.
        ViewUtils.setEnabledByAlpha(btnGravity, false);
        ViewUtils.setEnabledByAlpha(btnTrack, false);

        // The consumer holds the control views and mHandler, so it can post
        // ControlConsumer.HANDLER_WHAT_ROLL_END back to this activity.
        mControlConsumer = new ControlConsumer(rockerLeft, rockerRight, trackView, trimVertical, trimHorizontal, mHandler);

        // throttleFirst passes only the first click in each one-second window. Taps at 0 ms, 400
        // ms and 1100 ms fire at 0 and 1100. Clicks made through callOnClick are throttled the
        // same way.
        mPhotoDisposable = RxView.clicks(btnShootPhoto).throttleFirst(1, TimeUnit.SECONDS).subscribe(mPhotoConsumer);
        mVideoDisposable = RxView.clicks(btnShootVideo).throttleFirst(1, TimeUnit.SECONDS).subscribe(mVideoConsumer);
        mGesOnSubscribe = new GesOnSubscribe();

        // Paired with setOutputVideo(false) in onDestroy.
        setOutputVideo(true);

        // The follow box is drawn over the video, under the controls, anywhere in its own bounds.
        mFollowView = new FollowView(this);
        mFollowView.setTouch(true);
        mFollowView.setOnFollowListener(mFollowListener);
        // The allowed drawing area is reset on every layout change, so it always matches the
        // view's current width and height.
        mFollowView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                mFollowView.setRangeRect(new Rect(0, 0, right - left, bottom - top)));
        mLayout.addView(mFollowView, 1);
        // TrackThread posts TRACK_RESULT and TRACK_LOSE to mHandler. The calculation thread is
        // shared with the consumer on the following lines.
        mTrackThread = new TrackThread(mHandler);
        mTrackThread.start();
        mTrackCalculationThread = new TrackCalculationThread();
        mTrackCalculationThread.start();
        mControlConsumer.setTrackCalculationThread(mTrackCalculationThread);

        // Gesture detection is on from the start. A detected gesture then starts the photo
        // countdown or toggles recording.
        onGesturePhotoStart();

        // If the recognizer throws IOException, speechRecognizerUtils stays null and voice control
        // is off. onDestroy checks for null before stopping it.
        try {
            speechRecognizerUtils = new SpeechRecognizerUtils(this);
            speechRecognizerUtils.setResultListener(resultListener);
        } catch (IOException e) {
            LogUtils.e("voice off", e);
        }

        mEditModeView = new EditModeView(this);
        // Closing the edit view hides it, shows contentView again and detaches the edit view from
        // mLayout.
        mEditModeView.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditModeView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                mLayout.removeView(mEditModeView);
            }
        });
    }

    /**
     * Only devIdx 5 is handled, and only the first time while isFigure is still true. That call
     * posts message 2004 to fade the placeholder background.
     */
    @Override
    public void onCbData(int devIdx, byte[] data, int outlen) {
        super.onCbData(devIdx, data, outlen);
        if (devIdx == 5) {
            if (isFigure) {
                isFigure = false;
                mHandler.sendEmptyMessage(2004);
            }
        }
    }

    /**
     * Each decoded frame goes to both consumers. The null checks skip any frame that arrives while
     * these objects are not set.
     */
    @Override
    public void onUpdateFrame(byte[] yuvData, int width, int height) {
        super.onUpdateFrame(yuvData, width, height);
        if (mGesOnSubscribe != null) {
            mGesOnSubscribe.setYuvData(yuvData, width, height);
            // The recording flag goes with every frame, so the gesture source always has the
            // current value.
            mGesOnSubscribe.setRecording(isVideoRecord);
        }
        if (mTrackThread != null) {
            mTrackThread.setYuvInfo(yuvData, width, height);
        }
    }

    @Override
    public void StreamDataCallBack(int frameId, int streamType, Define.FrameHead frameInfo, byte[] data, int length) {
        super.StreamDataCallBack(frameId, streamType, frameInfo, data, length);
        // These sizes are read later in onDrawComplete to scale the drawn box. frameInfo is used
        // without a null check.
        mFrameWidth = frameInfo.width;
        mFrameHeight = frameInfo.height;
        if (mGesOnSubscribe != null) {
            mGesOnSubscribe.setJpgData(data);
            mGesOnSubscribe.setRecording(isVideoRecord);
        }
        if (mTrackThread != null) {
            mTrackThread.setJpgData(data);
        }
    }

    @OnClick({R.id.btn_rocker, R.id.btn_gravity, R.id.btn_speed, R.id.btn_headless, R.id.btn_track, R.id.btn_roll, R.id.btn_calibration, R.id.btn_fly, R.id.btn_land, R.id.btn_stop, R.id.btn_ablum, R.id.btn_log})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_rocker:
                // Showing the rocker panel subscribes the consumer to a new periodic observable.
                // Hiding the panel disposes that subscription, so at most one is active from this
                // path.
                isRockerShow = !isRockerShow;
                if (isRockerShow) {
                    layoutRocker.setVisibility(View.VISIBLE);
                    btnRocker.setImageResource(R.drawable.ic_control_rocker_press);
                    mControlDisposable = RxManager.getInstance().getObservable(0, 30).subscribe(mControlConsumer);
                    ViewUtils.setEnabledByAlpha(btnGravity, true);
                    ViewUtils.setEnabledByAlpha(btnTrack, true);
                } else {
                    layoutRocker.setVisibility(View.INVISIBLE);
                    RxManager.getInstance().dispose(mControlDisposable);
                    btnRocker.setImageResource(R.drawable.ic_control_rocker_normal);
                    ViewUtils.setEnabledByAlpha(btnGravity, false);
                    ViewUtils.setEnabledByAlpha(btnTrack, false);
                }
                break;
            case R.id.btn_gravity:
                // If startGravityControl reports no sensor support, the flag is set back to false
                // and a toast is shown, so the state never says gravity is on without it being
                // active.
                isGravity = !isGravity;
                if (isGravity) {
                    if (mGravityUtils.startGravityControl(rockerRight)) {
                        // Touch is turned off on both the group and its inner rocker so that only
                        // the sensor moves the right stick while gravity is on.
                        rockerRight.setCanTouch(false);
                        rockerRight.getRockerView().setCanTouch(false);
                        btnGravity.setImageResource(R.drawable.ic_control_gravity_press);
                    } else {
                        isGravity = false;
                        ToastUtils.showShort(R.string.device_not_gravity);
                    }
                } else {
                    rockerRight.getRockerView().setCanTouch(true);
                    rockerRight.setCanTouch(true);
                    // When gravity ends, the stick is re-centred at 127 on both axes so it does
                    // not stay tilted.
                    rockerRight.setValueX(127);
                    rockerRight.setValueY(127);
                    mGravityUtils.closeGravityControl();
                    btnGravity.setImageResource(R.drawable.ic_control_gravity_normal);
                }
                break;
            case R.id.btn_speed:
                // Trace: 0 goes to 1 (speed_1 icon), 1 goes to 2, and any other value goes back to
                // 0. The new value is then sent to the consumer.
                if (mSpeed == 0) {
                    btnSpeed.setImageResource(R.drawable.ic_control_speed_1);
                    mSpeed = 1;
                } else if (mSpeed == 1) {
                    btnSpeed.setImageResource(R.drawable.ic_control_speed_2);
                    mSpeed = 2;
                } else {
                    btnSpeed.setImageResource(R.drawable.ic_control_speed_0);
                    mSpeed = 0;
                }
                if (mControlConsumer != null) {
                    mControlConsumer.setSpeedValue(mSpeed);
                }
                break;
            case R.id.btn_headless:
                isHeadless = !isHeadless;
                if (isHeadless) {
                    if (mControlConsumer != null) {
                        mControlConsumer.setHeadless(1);
                    }
                    btnHeadless.setImageResource(R.drawable.ic_control_headless_press);
                } else {
                    btnHeadless.setImageResource(R.drawable.ic_control_headless_normal);
                    if (mControlConsumer != null) {
                        mControlConsumer.setHeadless(0);
                    }
                }
                break;
            case R.id.btn_track:
                // The new state is taken from the track view's actual visibility, not from the old
                // flag. The track view and the right rocker are never shown together.
                isTrackShow = !ViewUtils.isVisible(trackView);
                if (isTrackShow) {
                    btnTrack.setImageResource(R.drawable.ic_control_track_press);
                    trackView.setVisibility(View.VISIBLE);
                    if (ViewUtils.isVisible(rockerRight)) {
                        rockerRight.setVisibility(View.INVISIBLE);
                    }
                } else {
                    btnTrack.setImageResource(R.drawable.ic_control_track_normal);
                    trackView.setVisibility(View.INVISIBLE);
                    if (!ViewUtils.isVisible(rockerRight)) {
                        rockerRight.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.btn_roll:
                isRoll = !isRoll;
                if (isRoll) {
                    if (mControlConsumer != null) {
                        mControlConsumer.setRollValue(1);
                    }
                    btnRoll.setImageResource(R.drawable.ic_control_roll_press);
                } else {
                    if (mControlConsumer != null) {
                        mControlConsumer.setRollValue(0);
                    }
                    btnRoll.setImageResource(R.drawable.ic_control_roll_normal);
                }
                break;
            // Calibration, fly, land and stop are one-second pulses: the value is set to 1 now and
            // the matching handler message sets it back to 0 after 1000 ms.
            case R.id.btn_calibration:
                if (mControlConsumer != null) {
                    btnCalibration.setImageResource(R.drawable.ic_control_calibration_press);
                    mControlConsumer.setCalibrationValue(1);
                }
                // The reset message is posted even when the consumer is null. In that case its
                // handler also skips the consumer.
                mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_CALIBRATION, 1000);
                break;
            case R.id.btn_fly:
                if (mControlConsumer != null) {
                    mControlConsumer.setToFlyValue(1);
                }
                btnFly.setImageResource(R.drawable.ic_control_fly_press);
                mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_FLY, 1000);
                break;
            case R.id.btn_land:
                if (mControlConsumer != null) {
                    mControlConsumer.setToLandValue(1);
                }
                btnLand.setImageResource(R.drawable.ic_control_land_press);
                mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_LAND, 1000);
                break;
            case R.id.btn_stop:
                if (mControlConsumer != null) {
                    mControlConsumer.setStopValue(1);
                }
                mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_STOP, 1000);
                break;
            case R.id.btn_ablum:
                startActivity(MyMediaActivity.class);
                break;
            case R.id.btn_log:
                // A hidden tap counter. A tap within 700 ms of the previous one adds 1, and a
                // slower tap resets the count to 0. The first tap leaves the count at 0, so nine
                // taps, each under 700 ms apart, reach 8 and open the log list.
                long nowTime = System.currentTimeMillis();
                if (nowTime - clickTime < 700) {
                    clickCount++;
                } else {
                    clickCount = 0;
                }
                clickTime = nowTime;
                if (clickCount >= 8) {
                    clickCount = 0;
                    startActivity(new Intent(this, LogListActivity.class));
                }
                break;
        }
    }

    /**
     * Timestamp and count for the btn_log tap sequence in onClick.
     */
    private long clickTime = 0;
    private int clickCount = 0;


    Consumer<Integer> mGesturesConsumer = new Consumer<Integer>() {
        @Override
        public void accept(Integer type) throws Exception {
            //1拍照 0 录像
            if (type == 0) {
                // A video gesture toggles recording through the video button, so the throttle and
                // the connection check still apply.
                mHandler.sendEmptyMessage(HANDLER_WHAT_GESTURE_VIDEO);
            }
            if (type == 1) {
                // A photo gesture restarts the countdown from step 0.
                mPhotoCount = 0;
                mHandler.sendEmptyMessage(HANDLER_WHAT_GESTURE_PHOTO);
            }
        }
    };

    FollowView.OnFollowListener mFollowListener = new FollowView.OnFollowListener() {
        @Override
        public void onDrawComplete(int x, int y, int width, int height) {
            // The tracker works in frame pixels: the box is scaled by frame size over view size.
            mFollowScaleX = (double) mFrameWidth / mFollowView.getWidth();
            mFollowScaleY = (double) mFrameHeight / mFollowView.getHeight();
            // Example: a 1280x720 frame shown in a 1920x1080 view gives a scale of about 0.667, so
            // a box at x=300 becomes x=200. Each value is cut to an int.
            mTrackThread.setFollowData(new int[]{(int) (x * mFollowScaleX), (int) (y * mFollowScaleY),
                    (int) (width * mFollowScaleX), (int) (height * mFollowScaleY)});
            // Further drawing is blocked until HANDLER_WHAT_FOLLOW_CLOSE turns touch and the range
            // rectangle back on.
            mFollowView.setTouch(false);
            mFollowView.setShowRangeRect(false);
        }

        @Override
        public void onRedraw() {
            mFollowView.cleanView();
        }
    };

    /**
     * The null check makes this method do nothing when gesture detection is already running.
     */
    private void onGesturePhotoStart() {
        if (mGesturesDisposable == null) {
            mGesOnSubscribe.setGestures(true);
            mGesturesDisposable = RxManager.getInstance().createObservable(mGesOnSubscribe).subscribe(mGesturesConsumer);
        }
    }

    /**
     * Sets the disposable back to null so that onGesturePhotoStart can subscribe again.
     */
    private void onGesturePhotoClose() {
        if (mGesturesDisposable != null) {
            mGesOnSubscribe.setGestures(false);
            RxManager.getInstance().dispose(mGesturesDisposable);
            mGesturesDisposable = null;
        }
    }

    Consumer<Object> mPhotoConsumer = new Consumer<Object>() {
        @Override
        public void accept(Object o) throws Exception {
            // Returns without doing anything while the device is disconnected; deviceDisconnected
            // shows the toast.
            if (deviceDisconnected()) return;
            onShootPhoto();
        }
    };

    Consumer<Object> mVideoConsumer = new Consumer<Object>() {
        @Override
        public void accept(Object o) throws Exception {
            if (deviceDisconnected()) return;
            // The flag is flipped only after the connection check passes, so a tap while
            // disconnected leaves the recording state unchanged.
            isVideoRecord = !isVideoRecord;
            onShootVideo(isVideoRecord);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Accumulators used only by TRACK_RESULT to average the window of track results.
            float currentScaleFactor;
            int rectHeight = 0;
            int rectWidthCenter = 0;
            int rectHeightCenter = 0;
            switch (msg.what) {
                // Posted 1000 ms after each track result while following. Because each new result
                // removes and re-posts it, it runs only after a full second without results.
                case HANDLER_WHAT_FOLLOW_STOP:
                    ToastUtils.showShort(R.string.stop_follow);
                    mHandler.sendEmptyMessage(HANDLER_WHAT_FOLLOW_CLOSE);
                    break;
                // Cancels the calculation and resets the tracker. It then clears the box,
                // re-enables drawing, marks following as stopped and hides the rocker layout.
                case HANDLER_WHAT_FOLLOW_CLOSE:
                    if (mTrackCalculationThread != null) {
                        mTrackCalculationThread.cancelCalculation();
                    }
                    if (mTrackThread != null) {
                        mTrackThread.setResetFollow(false);
                    }
                    mFollowView.cleanView();
                    mFollowView.setShowRangeRect(true);
                    mFollowView.setTouch(true);
                    isFollowStart = false;
                    if (mControlConsumer != null) {
                        mControlConsumer.setFollowStart(isFollowStart);
                    }
                    layoutRocker.setVisibility(View.INVISIBLE);
                    break;
                // callOnClick sends the tap through the RxView stream, so the photo throttle and
                // the connection check still apply.
                case HANDLER_WHAT_PHOTO_START:
                    btnShootPhoto.callOnClick();
                    break;
                case HANDLER_WHAT_PHOTO_ANIM:
                    onVibrate();
                    SoundPoolUtil.play(getContext(), R.raw.countdown);
                    AnimationSet animSet = new AnimationSet(true);
                    // The countdown digit shrinks from 18 times its size to normal while it fades
                    // out over 900 ms. setFillAfter keeps it invisible when the animation ends.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(18f, 1.0f, 18f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(900);
                    animSet.addAnimation(scaleAnimation);

                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setDuration(900);
                    animSet.addAnimation(alphaAnimation);
                    animSet.setFillAfter(true);
                    tvAnimPhoto.setText((String) msg.obj);
                    tvAnimPhoto.startAnimation(animSet);
                    break;
                // Ends the one-second take-off pulse and restores the normal icon.
                case HANDLER_WHAT_FLY:
                    if (mControlConsumer != null) {
                        mControlConsumer.setToFlyValue(0);
                    }
                    btnFly.setImageResource(R.drawable.ic_control_fly_normal);
                    break;
                case HANDLER_WHAT_LAND:
                    if (mControlConsumer != null) {
                        mControlConsumer.setToLandValue(0);
                    }
                    btnLand.setImageResource(R.drawable.ic_control_land_normal);
                    break;
                // Ends the stop pulse. The stop button has no pressed icon to restore.
                case HANDLER_WHAT_STOP:
                    if (mControlConsumer != null) {
                        mControlConsumer.setStopValue(0);
                    }
                    break;
                case HANDLER_WHAT_CALIBRATION:
                    if (mControlConsumer != null) {
                        mControlConsumer.setCalibrationValue(0);
                    }
                    btnCalibration.setImageResource(R.drawable.ic_control_calibration_normal);
                    break;
                // Centres the right stick one second after a voice movement command.
                case HANDLER_WHAT_ROCKER_RESET:
                    rockerRight.setValueX(128);
                    rockerRight.setValueY(128);
                    break;
                // Trace from count 0: the digit 3 shows at once, this message runs again at once
                // and the photo is scheduled at 3000 ms. The digit 2 shows at about 1000 ms and 1
                // at about 2000 ms. At count 3 a gesture reset is scheduled about 3000 ms later.
                // Count 4 and above do nothing.
                case HANDLER_WHAT_GESTURE_PHOTO:
                    Message photoMsg = new Message();
                    photoMsg.what = HANDLER_WHAT_PHOTO_ANIM;
                    photoMsg.obj = String.valueOf(3 - mPhotoCount);
                    if (mPhotoCount >= 0 && mPhotoCount < 3) {
                        if (mPhotoCount == 0) {
                            mHandler.sendMessage(photoMsg);
                            mHandler.sendEmptyMessage(HANDLER_WHAT_GESTURE_PHOTO);
                            mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_PHOTO_START, 3000);
                        } else {
                            mHandler.sendMessageDelayed(photoMsg, 1000);
                            mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_GESTURE_PHOTO, 1000);
                        }
                    }
                    if (mPhotoCount == 3) {
                        mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_GESTURE_RESET, 3000);
                    }
                    mPhotoCount++;
                    break;
                case HANDLER_WHAT_GESTURE_VIDEO:
                    btnShootVideo.callOnClick();
                    mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_GESTURE_RESET, 3000);
                    break;
                case HANDLER_WHAT_GESTURE_RESET:
                    if (mGesOnSubscribe != null) {
                        mGesOnSubscribe.reset();
                    }
                    break;
                // tracking result: target rectangle in frame coordinates
                case TrackThread.TRACK_RESULT:
                    if (mTrackThread == null) {
                        return false;
                    }
                    // Holds x, y, width and height in frame pixels, the same layout sent in
                    // setFollowData. A result with any zero value is skipped, but it still re-arms
                    // the watchdog below.
                    int[] params = (int[]) msg.obj;
                    if (params[0] != 0 && params[1] != 0 && params[2] != 0 && params[3] != 0) {
                        Rect followRect = new Rect();
                        // Dividing by the scale turns frame pixels back into view pixels, the
                        // reverse of onDrawComplete.
                        followRect.left = (int) (params[0] / mFollowScaleX);
                        followRect.top = (int) (params[1] / mFollowScaleY);
                        followRect.right = followRect.left + (int) (params[2] / mFollowScaleX);
                        followRect.bottom = followRect.top + (int) (params[3] / mFollowScaleY);
                        mFollowView.setFollowRect(followRect);
                        // Each result is stored with the current scale factor. Once three are
                        // stored, they are averaged and the oldest is removed, so every later
                        // result is averaged with the two before it.
                        mFollowResultList.add(new TrackResultBean(JNIManage.getCurrentScaleFactor(), params));
                        if (mFollowResultList.size() >= 3) {
                            currentScaleFactor = 0;
                            for (TrackResultBean bean : mFollowResultList) {
                                rectHeight += bean.getRect()[3];
                                // The horizontal centre is x plus half the width, using integer
                                // division. Example heights 100, 110 and 120 average to 110.
                                rectWidthCenter += bean.getRect()[0] + bean.getRect()[2] / 2;
                                rectHeightCenter += bean.getRect()[1] + bean.getRect()[3] / 2;
                                currentScaleFactor += bean.getScaleFactor();
                            }
                            rectHeight = rectHeight / mFollowResultList.size();
                            rectWidthCenter = rectWidthCenter / mFollowResultList.size();
                            rectHeightCenter = rectHeightCenter / mFollowResultList.size();
                            currentScaleFactor = currentScaleFactor / mFollowResultList.size();
                            mFollowResultList.remove(0);
                            if (mTrackCalculationThread != null) {
                                // The first average sets the target height and scale factor and
                                // starts following. Every later average is sent as the current
                                // position for the calculation thread to compare.
                                if (isFollowStart) {
                                    mTrackCalculationThread.setNowRectWidthCenter(rectWidthCenter);
                                    mTrackCalculationThread.setNowRectHeight(rectHeight);
                                    mTrackCalculationThread.setNowRectHeightCenter(rectHeightCenter);
                                    mTrackCalculationThread.setNowScaleFactor(currentScaleFactor);
                                } else {
                                    mTrackCalculationThread.setTargetRectHeight(rectHeight);
                                    mTrackCalculationThread.setTargetScaleFactor(currentScaleFactor);
                                    isFollowStart = true;
                                    mControlConsumer.setFollowStart(true);
                                }
                            }
                        }
                    }
                    // Watchdog: while following, every result pushes the stop message one second
                    // further out.
                    if (isFollowStart) {
                        mHandler.removeMessages(HANDLER_WHAT_FOLLOW_STOP);
                        mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_FOLLOW_STOP, 1000);
                    }
                    break;
                // tracking target lost
                case TrackThread.TRACK_LOSE:
                    // A lost target runs the same close path as the watchdog, but with its own
                    // toast.
                    showToast(getString(R.string.target_missing));
                    mHandler.sendEmptyMessage(HANDLER_WHAT_FOLLOW_CLOSE);
                    break;
                // roll reset
                case ControlConsumer.HANDLER_WHAT_ROLL_END:
                    // The consumer posts this message when a roll ends, so the flag, the value and
                    // the icon all return to off together.
                    isRoll = false;
                    if (mControlConsumer != null) {
                        mControlConsumer.setRollValue(0);
                    }
                    btnRoll.setImageResource(R.drawable.ic_control_roll_normal);
                    break;
                // fade out the placeholder background once the first frame arrives
                case 2004:
                    // mutate() keeps the fade off the placeholder that later screens load.
                    Drawable background = mGlLayout.getBackground().mutate();
                    // Fades alpha from 255 down to 0 over 1500 ms, uncovering whatever is drawn
                    // behind the background.
                    ValueAnimator animator = ValueAnimator.ofInt(255, 0);
                    animator.setDuration(1500);
                    animator.addUpdateListener(animation ->
                            background.setAlpha((Integer) animation.getAnimatedValue())
                    );
                    animator.start();
                    break;
            }
            return false;
        }
    });


    private void onShootPhoto() {
        // The shutter sound plays only when photograph calls back, not at the moment of the
        // request.
        FunctionHelper.photograph(this, () -> {
            SoundPoolUtil.play(getContext(), R.raw.shutter);
        });
    }

    private void onShootVideo(final boolean isRecord) {
        // While recording, the photo button is disabled and the chronometer shown. Both are
        // reversed in onStop.
        FunctionHelper.recordByGL(this, isRecord, false, new OnRecordListener() {
            @Override
            public void onStart() {
                btnShootVideo.setImageResource(R.drawable.ic_control_shoot_video_start);
                SoundPoolUtil.play(getContext(), R.raw.video_rec);
                chronometerRecord.setVisibility(View.VISIBLE);
                // Setting the base to the current elapsed time makes the chronometer count from
                // zero.
                chronometerRecord.setBase(SystemClock.elapsedRealtime());
                chronometerRecord.start();
                LogRecordUtils.addLog("开始录像");
                ViewUtils.setEnabledByAlpha(btnShootPhoto, false);
            }

            @Override
            public void onStop() {
                btnShootVideo.setImageResource(R.drawable.ic_control_shoot_video);
                chronometerRecord.setVisibility(View.INVISIBLE);
                chronometerRecord.stop();
                LogRecordUtils.addLog("结束录像");
                ViewUtils.setEnabledByAlpha(btnShootPhoto, true);

            }
        });
    }


    /**
     * Returns true and shows a centred toast when there is no device. Callers return early on
     * true.
     */
    private boolean deviceDisconnected() {
        if (!MyApplication.isDeviceConnected()) {
            ToastUtils.setGravity(Gravity.CENTER, 0, 0);
            ToastUtils.showShort(R.string.toast_device_disconnect);
            return true;
        }
        return false;
    }


    /**
     * Vibrates for 200 ms, but only if the service is present and the device has a vibrator.
     */
    private void onVibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(200);
        }
    }

    /**
     * Reads bit 0 (photo) and bit 1 (record) of buf[5], so buf must hold at least six bytes. Photo
     * fires only on a 0 to 1 edge. Every change of the record bit in either direction toggles
     * recording. For record bits 0, 1, 1, 0, recording starts at the second packet and stops at
     * the fourth.
     */
    @Override
    public void data(int type, byte[] buf) {
        if (type == DataParse.TYPE_DRONE_INFO) {
            int photoValue = (buf[5] & 0x01);
            int recordValue = ((buf[5] >> 1) & 0x01);
            LogRecordUtils.addLog("拍照 photoValue= " + photoValue);
            LogRecordUtils.addLog("录像 recordValue= " + recordValue);
            LogUtils.d(photoValue, recordValue);
            if (lastPhotoValue == 0) {
                if (photoValue == 1) {
                    LogRecordUtils.addLog("拍照 photoValue= " + photoValue);
                    onShootPhoto();
                }
            }
            // Saved after every packet, so a bit that stays at 1 does not take another photo.
            lastPhotoValue = photoValue;

            if (lastVideoValue == 0) {
                if (recordValue == 1) {
                    isVideoRecord = !isVideoRecord;
                    LogRecordUtils.addLog("录像 isVideoRecord= " + isVideoRecord);
                    onShootVideo(isVideoRecord);
                }
            } else if (lastVideoValue == 1) {
                if (recordValue == 0) {
                    isVideoRecord = !isVideoRecord;
                    LogRecordUtils.addLog("录像 isVideoRecord= " + isVideoRecord);
                    onShootVideo(isVideoRecord);
                }
            }
            lastVideoValue = recordValue;
        }
    }

    /**
     * Runs after super.onDestroy. It removes the listener, disposes every subscription, stops
     * gestures, stops a running recording, speech and gravity, and cancels both threads. The
     * threads are created in init, so init must have run first.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().setAnalysisListener(null);
        setOutputVideo(false);
        RxManager.getInstance().dispose(mControlDisposable);
        RxManager.getInstance().dispose(mPhotoDisposable);
        RxManager.getInstance().dispose(mVideoDisposable);
        RxManager.getInstance().dispose(mGesturesDisposable);
        RxManager.getInstance().dispose(mTFDisposable);
        onGesturePhotoClose();
        // Stops a recording that is still running, so it is not left open when the screen closes.
        if (isVideoRecord) {
            onShootVideo(false);
        }
        if (speechRecognizerUtils != null) {
            speechRecognizerUtils.stop();
        }
        if (isGravity) {
            mGravityUtils.closeGravityControl();
        }
        mTrackThread.cancel();
        mTrackCalculationThread.cancel();
    }

    SpeechRecognizerUtils.ResultListener resultListener = new SpeechRecognizerUtils
            .ResultListener() {

        @Override
        public void onResult(VoiceEnum voiceEnum) {
            LogUtils.d("语音", voiceEnum);
            // Movement commands push the right stick to an edge (0 or 255) with the other axis at
            // 128, then re-centre it after one second. A second command within that second is
            // still re-centred at the first command's deadline.
            switch (voiceEnum) {
                case FOR_WARD:
                    rockerRight.setValueY(255);
                    rockerRight.setValueX(128);
                    mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_ROCKER_RESET, 1000);
                    break;
                case BACK_WARD:
                    rockerRight.setValueY(0);
                    rockerRight.setValueX(128);
                    mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_ROCKER_RESET, 1000);
                    break;
                case LEFT:
                    rockerRight.setValueY(128);
                    rockerRight.setValueX(0);
                    mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_ROCKER_RESET, 1000);
                    break;
                case RIGHT:
                    rockerRight.setValueY(128);
                    rockerRight.setValueX(255);
                    mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_ROCKER_RESET, 1000);
                    break;
                // Voice take-off and landing use the same one-second pulse as the buttons,
                // including the pressed icon.
                case FLY:
                    if (mControlConsumer != null) {
                        mControlConsumer.setToFlyValue(1);
                    }
                    btnFly.setImageResource(R.drawable.ic_control_fly_press);
                    mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_FLY, 1000);
                    break;
                case LAND:
                    if (mControlConsumer != null) {
                        mControlConsumer.setToLandValue(1);
                    }
                    btnLand.setImageResource(R.drawable.ic_control_land_press);
                    mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_LAND, 1000);
                    break;
                // Any other recognized command is ignored.
                default:
                    break;
            }

        }
    };

}
