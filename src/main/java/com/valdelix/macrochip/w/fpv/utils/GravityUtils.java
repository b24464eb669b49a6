/*
 * Lets device tilt drive a rocker view. A sensor listener maps each reading to X and Y values of 0
 * to 255 and redraws the view; the reading comes from the gravity sensor, or from the
 * accelerometer when there is none. The sensor manager and sensor are static, so each new instance
 * replaces them for all instances. startGravityControl attaches the view and registers the
 * listener, and closeGravityControl detaches the view and unregisters.
 */
package com.valdelix.macrochip.w.fpv.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.widgets.MyRockerGroupView;
import com.valdelix.macrochip.w.fpv.R;

public class GravityUtils {

    private static SensorManager mSensorManager;
    private static Sensor mSensor;

    public GravityUtils(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager == null) {
            LogUtils.e("deveice not support SensorManager");
        } else {
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            if (mSensor == null) {
                mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
        }
    }

    private MyRockerGroupView rockerView;

    public boolean startGravityControl(MyRockerGroupView rockerView) {
        this.rockerView = rockerView;
        return registerListener();
    }

    /**
     * Half of the tilt range: each axis is shifted by 9 and clamped to 0..18.
     */
    private static final float DIFF_VALUE = 9f;

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // 传感器信息改变时执行该方法
            float xValue = event.values[0];
            float yValue = event.values[1];
            // Example: y = -3 becomes 6; y = 12 becomes 21 and is clamped to 18.
            yValue += DIFF_VALUE;
            if (yValue < 0) {
                yValue = 0;
            } else if (yValue > (DIFF_VALUE * 2)) {
                yValue = (DIFF_VALUE * 2);
            }

            xValue += DIFF_VALUE;
            if (xValue < 0) {
                xValue = 0;
            } else if (xValue > (DIFF_VALUE * 2)) {
                xValue = (DIFF_VALUE * 2);
            }
            // Example: x = 4 becomes 13, then flips to 5.
            xValue = (DIFF_VALUE * 2) - xValue;// X方向取反



            if (rockerView != null) {
                float valueX, valueY;
                // 0~18 映射到 0~255
                final float BASE_VALUE = 255f / (DIFF_VALUE * 2);
                // In landscape the axes swap. For example, yValue 13 and xValue 9 give valueX 13
                // and valueY 9, which scale by 255/18 to 184 and 127.
                if (rockerView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    valueX = yValue;
                    valueY = DIFF_VALUE * 2 - xValue;
                } else {
                    valueX = xValue;
                    valueY = DIFF_VALUE * 2 - yValue;
                }
                rockerView.setValueX((int) (BASE_VALUE * valueX));
                rockerView.setValueY((int) (BASE_VALUE * valueY));
                rockerView.invalidate();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // 传感器精度改变时执行该方法
        }
    };


    private boolean registerListener() {
        if (mSensorManager != null) {
            // false when the device has no gravity sensor or accelerometer
            return mSensorManager.registerListener(sensorListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
        } else {
            // 设备不支持传感器
            ToastUtils.showShort(R.string.device_not_gravity);
            return false;
        }
    }

    /**
     * The view is cleared first, so any callback still delivered skips the update.
     */
    public void closeGravityControl() {
        this.rockerView = null;
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(sensorListener);
        }
    }
}
