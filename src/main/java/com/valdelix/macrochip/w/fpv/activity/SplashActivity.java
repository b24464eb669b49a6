/*
 * Shows a full-screen splash for two seconds, then asks for runtime permissions and, once they are
 * granted, opens ControlActivity. A delayed message to mHandler calls onPlay. onPlay picks the
 * permission set by API level and hands the combined RxPermissions result to consumer, or to
 * errorConsumer if the request fails. Only the granted path prepares the save folder, starts the
 * next screen and closes the splash. onDestroy drops the pending message and the subscription, so
 * nothing runs after the activity is gone.
 */
package com.valdelix.macrochip.w.fpv.activity;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import butterknife.ButterKnife;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.macrochip.w.fpv.R;
import com.valdelix.macrochip.w.fpv.app.MyApplication;
import com.valdelix.macrochip.w.fpv.utils.LanguageUtils;
import com.valdelix.macrochip.w.fpv.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class SplashActivity extends BaseActivity {

    /**
     * Message code that tells the delayed start apart from any other message sent to mHandler.
     */
    private final int HANDLER_WHAT_CONTROL_START = 10001;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread. Returning false lets the Handler's own handleMessage run as well.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == HANDLER_WHAT_CONTROL_START) {
                onPlay();
            }
            return false;
        }
    });

    /**
     * A failed request shows the same toast as a refusal, so the user sees one message either way.
     */
    Consumer<Throwable> errorConsumer = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            ToastUtils.showLongSafe(R.string.permissions_error);
        }
    };
    /**
     * RxPermissions emits a single Boolean for the whole request, and it is true only when every
     * listed permission is granted. The save path is set up before ControlActivity starts.
     * finish() then removes the splash from the back stack. On refusal the splash stays on screen
     * and nothing else is scheduled.
     */
    Consumer<Boolean> consumer = new Consumer<Boolean>() {
        @Override
        public void accept(Boolean granted) {
            if (granted) {
                /*
                    开启程序
                 */
                MyApplication.getInstance().initMainSaveFilePath();
                startActivity(ControlActivity.class);
                finish();
            } else {
                ToastUtils.showLongSafe(R.string.permissions_error);
            }
        }
    };


    /**
     * Null until onPlay runs, hence the null check in onDestroy.
     */
    private Disposable mDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Locale and fullscreen are applied before super.onCreate and setContentView, so the
        // layout inflates with the chosen language and window flags.
        LanguageUtils.setLocale(this);
        setFullscreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        // The 2000 ms wait is the splash time. Permissions are requested only after it ends.
        mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_CONTROL_START, 2000);
    }

    private void onPlay() {
        // TIRAMISU is API 33, where the READ_MEDIA_* permissions replace READ_EXTERNAL_STORAGE for
        // reading media.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // observeOn(mainThread) ensures the consumer starts the activity and shows toasts on
            // the UI thread.
            mDisposable = new RxPermissions(this)
                    .request(
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_AUDIO,
                            Manifest.permission.READ_MEDIA_VIDEO,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(consumer, errorConsumer);
        } else {
            mDisposable = new RxPermissions(this)
                    .request(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(consumer, errorConsumer);
        }
    }

    @Override
    protected void onDestroy() {
        // A splash left before the delay ends asks for nothing.
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        if (mDisposable != null) {
            // Disposing stops a permission result that arrives late from reaching the consumer
            // after the activity is destroyed.
            mDisposable.dispose();
        }
    }
}
