/*
 * Each call to accept, typically driven by an interval observable, builds one 8-byte control frame
 * and sends it through the application's UDP writer. The stick axes come from the on-screen
 * rockers, from the track view when it is visible, or from the tracking thread while following is
 * on. The two right-stick axes are then scaled by the speed level and shifted by the trim views.
 * Flags set from the UI through the setters are packed into a bit byte, and an XOR checksum over
 * bytes 1 to 5 is written just before the fixed end byte.
 */
package com.valdelix.macrochip.w.fpv.rx.consumer;

import android.os.Handler;

import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.MyRockerGroupView;
import com.valdelix.baselibrary.widgets.TrackView;
import com.valdelix.baselibrary.widgets.TrimView;
import com.valdelix.baselibrary.widgets.VerticalTrimView;
import com.valdelix.macrochip.w.fpv.app.MyApplication;
import com.valdelix.macrochip.w.fpv.track.TrackCalculationThread;

import io.reactivex.functions.Consumer;

public class ControlConsumer implements Consumer<Long> {

    protected MyRockerGroupView rockerLeft;
    protected MyRockerGroupView rockerRight;

    protected TrackView trackView;

    protected TrackCalculationThread mTrackCalculationThread;
    /**
     * When true, yaw is taken from mTrackCalculationThread instead of the left stick. Forward/back
     * is also taken from the thread, but only while the right stick's Y reads exactly 127.
     */
    protected boolean isFollowStart;

    protected int stopValue = 0;//停机
    protected int toFlyValue = 0;//一键起飞
    protected int toLandValue = 0;//一键降落
    protected int speedValue = 0;//速度挡位
    protected int headless = 0;//无头模式
    protected int calibrationValue = 0;//陀螺仪校正
    protected int rollValue = 0;//orbit功能
    protected int roll360Value = 0;//360滚翻功能
    /**
     * Counts frames while the roll flag is set; it resets to 0 once it passes 10 or when roll is
     * turned off.
     */
    protected int roll360Count = 0;//360滚翻count

    /**
     * Sent to mHandler on the frame where the roll flag is cleared after its count exceeds 10.
     */
    public static final int HANDLER_WHAT_ROLL_END = 0x514;

    protected TrimView trimHorizontal;
    protected VerticalTrimView trimVertical;

    protected Handler mHandler;

    public ControlConsumer(MyRockerGroupView rockerLeft, MyRockerGroupView rockerRight, TrackView trackView, VerticalTrimView trimVertical, TrimView trimHorizontal, Handler mHandler) {
        this.rockerLeft = rockerLeft;
        this.rockerRight = rockerRight;
        this.trackView = trackView;
        this.trimVertical = trimVertical;
        this.trimHorizontal = trimHorizontal;
        this.mHandler = mHandler;
    }


    @Override
    public void accept(Long aLong) throws Exception {
        byte[] command = new byte[8];
        command[0] = (byte) 0x66;

        if (ViewUtils.isVisible(trackView)) {
            // The track view value is doubled and then goes through the same centre dead-band as
            // the stick values.
            command[1] = (byte) getRockerValue(trackView.getXV() * 2);
        } else {
            command[1] = (byte) getRockerValue(rockerRight.getValueX());
        }

        if (isFollowStart && rockerRight.getValueY() == 127) {
            // The tracking distance is reversed as 255 - distance; when no thread has been set,
            // the value 127 is used instead.
            command[2] = (byte) getRockerValue(mTrackCalculationThread == null ? 127 : 255 - mTrackCalculationThread.getDistance());
        } else if (ViewUtils.isVisible(trackView)) {
            command[2] = (byte) getRockerValue(trackView.getYV() * 2);
        } else {
            // Y is subtracted from getValueMax, which reverses the direction of the view's
            // vertical axis.
            command[2] = (byte) getRockerValue(rockerRight.getValueMax() - rockerRight.getValueY());
        }

        command[3] = (byte) getRockerValue(rockerLeft.getValueMax() - rockerLeft.getValueY());
        if (isFollowStart) {
            command[4] = (byte) getRockerValue(mTrackCalculationThread == null ? 127 : mTrackCalculationThread.getRotateTrim());
        } else {
            command[4] = (byte) getRockerValue(rockerLeft.getValueX());
        }

        // Only the two right-stick axes get speed scaling and trim. For example, with speed 0,
        // value 200 and trim 20: 128 + 72 * 0.3 = 149.6, which truncates to 149, and adding (20 -
        // 16) * 2 gives 157.
        command[1] = (byte) addTrim(speedValue, command[1], trimHorizontal.getPosition());//右水平
        // The vertical trim position is reversed against its max, in the same way as the stick Y.
        command[2] = (byte) addTrim(speedValue, command[2], trimVertical.getMax() - trimVertical.getPosition());

        // While roll is enabled, moving the right stick out of the half band sets the roll flag.
        // The flag goes out in 10 frames; on the 11th it is cleared, the count is reset and the
        // handler is notified. If the stick is still deflected, the next frame sets the flag
        // again.
        if (rollValue == 1) {
            if (isRockerHalf(rockerRight)) {
                roll360Value = 1;
            }
            if (roll360Value == 1) {
                roll360Count++;
                if (roll360Count > 10) {
                    roll360Value = 0;
                    roll360Count = 0;
                    mHandler.sendEmptyMessage(HANDLER_WHAT_ROLL_END);
                }
            }
        } else {
            roll360Value = 0;
            roll360Count = 0;
        }

        // Bit 0 is always set. The flags go into bits 1, 2, 3, 5, 6 and 7 and must each be 0 or 1,
        // or they overlap neighbouring bits. Bit 4 is never set, and speedValue is not packed
        // here.
        command[5] = (byte) (command[5] | (1 << 0));
        command[5] = (byte) (command[5] | (toFlyValue << 1));
        command[5] = (byte) (command[5] | (toLandValue << 2));
        command[5] = (byte) (command[5] | (stopValue << 3));
        command[5] = (byte) (command[5] | (headless << 5));
        command[5] = (byte) (command[5] | (roll360Value << 6));
        command[5] = (byte) (command[5] | (calibrationValue << 7));

        // The XOR works on sign-extended bytes, but only the low 8 bits are kept, so the result
        // equals the XOR of the raw bytes.
        int checkCode = command[1] ^ command[2] ^ command[3] ^ command[4];
        checkCode ^= command[5];
        command[6] = (byte) (checkCode & 0xFF);
        command[7] = (byte) 0x99;

        MyApplication.getInstance().writeUDPCmd(command);
    }

    public void setFollowStart(boolean isFollowStart) {
        this.isFollowStart = isFollowStart;
    }

    public void setTrackCalculationThread(TrackCalculationThread mTrackCalculationThread) {
        this.mTrackCalculationThread = mTrackCalculationThread;
    }

    public void setStopValue(int stopValue) {
        this.stopValue = stopValue;
    }

    public void setToFlyValue(int toFlyValue) {
        this.toFlyValue = toFlyValue;
    }

    public void setToLandValue(int toLandValue) {
        this.toLandValue = toLandValue;
    }

    public void setSpeedValue(int speedValue) {
        this.speedValue = speedValue;
    }

    public void setHeadless(int headless) {
        this.headless = headless;
    }

    public void setCalibrationValue(int calibrationValue) {
        this.calibrationValue = calibrationValue;
    }

    public void setRollValue(int rollValue) {
        this.rollValue = rollValue;
    }

    /**
     * Trim is centred on 16, and each step above or below moves the output by 2, clamped to
     * 0..255. For example, trim 10 subtracts 12 and trim 16 leaves the value unchanged.
     */
    protected int addTrim(int speedIndex, byte objValue, int trimValue) {
        int outputValue = speedLevel(speedIndex, objValue);
        if (trimValue > 16) {
            outputValue = outputValue + (trimValue - 16) * 2;
            if (outputValue > 255) {
                outputValue = 255;
            }
        } else {
            outputValue = outputValue - (16 - trimValue) * 2;
            if (outputValue < 0) {
                outputValue = 0;
            }
        }
        return outputValue;
    }

    /**
     * True when either axis is at least 32 away from the centre value of 128.
     */
    protected boolean isRockerHalf(MyRockerGroupView rockerView) {
        return rockerView.getValueX() >= 160
                || rockerView.getValueX() <= 96
                || rockerView.getValueY() >= 160
                || rockerView.getValueY() <= 96;
    }


    @Override
    public String toString() {
        return "ControlConsumer{" +
                "stopValue=" + stopValue +
                ", toFlyValue=" + toFlyValue +
                ", toLandValue=" + toLandValue +
                ", speedValue=" + speedValue +
                ", headless=" + headless +
                ", calibrationValue=" + calibrationValue +
                ", rollValue=" + rollValue +
                '}';
    }

    // values just off centre snap to the centre value
    protected int getRockerValue(float v) {
        // Example: 125.7 becomes 128, while 120 and 130 are left unchanged; the float is then
        // truncated to an int.
        if (130 > v && v > 120) {
            v = 128;
        }

        return (int) v;
    }

    /**
     * Scales the distance from the centre value 128 by 0.3, 0.6 or 1.0 for speed 0, 1 or 2, and
     * any other speed keeps 1.0. For example, speed 1 with value 28 gives 128 - 100 * 0.6 = 68.
     */
    protected int speedLevel(int currentSpeed, byte value) {
        float factor = 1.0f;
        if (currentSpeed == 0)
            factor = 0.3f;
        else if (currentSpeed == 1)
            factor = 0.6f;
        else if (currentSpeed == 2)
            factor = 1.0f;
        float output = value & 0xFF;

        if (output > 128.0f)
            output = (output - 128.0f) * factor + 128.0f;
        else if (output < 128.0f) {
            output = 128.0f - (128.0f - output) * factor;
        }
        if (output > 255.0f)
            output = 255.0f;
        if (output < 0.0f)
            output = 0.0f;
        return (int) output;
    }
}
