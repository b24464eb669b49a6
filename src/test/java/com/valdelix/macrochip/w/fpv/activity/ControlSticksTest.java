/*
 * Runs the control screen against DroneStandIn, a local receiver started after the Wi-Fi gateway
 * is pointed at this machine and an accelerometer is added. Tests press buttons and send touches,
 * then read the stick frames the drone receives. They check the axis bytes, the flag byte, the
 * checksum, the frame rate, and what turns sending on and off. Frames queue in the drone while the
 * main looper runs, so the helpers idle the looper and pull frames until the expected value shows
 * up.
 */
package com.valdelix.macrochip.w.fpv.activity;

import static com.valdelix.macrochip.w.fpv.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.macrochip.w.fpv.R;
import com.valdelix.macrochip.w.fpv.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import drone.DroneStandIn;

@RunWith(RobolectricTestRunner.class)
public class ControlSticksTest {

    private DroneStandIn drone;
    private ActivityController<ControlActivity> controller;
    private ControlActivity activity;
    /**
     * Taken from the Robolectric application when the test object is built, so setUp can add the
     * accelerometer before the activity looks for one.
     */
    private final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);

    @Before
    public void setUp() throws Exception {
        // The gateway, sensor and drone are all in place before the activity is built, so they
        // already exist when it starts.
        TestSupport.droneOnThisMachine();
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        drone = new DroneStandIn(new ArrayList<>());
        drone.start();
        controller = Robolectric.buildActivity(ControlActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // The activity is stopped before the drone closes, so the app stops sending before the
        // receiver goes away.
        drone.close();
    }

    /** The next stick frame that the drone receives. */
    private byte[] frame() throws Exception {
        byte[] frame;
        do {
            // Idles the looper and then waits briefly for a frame, repeating until one arrives. If
            // frames stop, this loop never returns, so it is only called while sending is on.
            shadowOf(Looper.getMainLooper()).idle();
        } while ((frame = drone.takeStickFrame(10)) == null);
        return frame;
    }

    private static int at(byte[] frame, int index) {
        // Masking reads the byte as 0..255; without it, a byte of 0xA6 would read as -90 instead
        // of 166.
        return frame[index] & 0xFF;
    }

    /** Waits for a stick frame whose byte at index has the value; frames in flight may be older. */
    private void expect(int index, int value) throws Exception {
        int last = -1;
        long end = System.currentTimeMillis() + 3000;
        // Frames sent before the last action may still arrive, so older values are skipped until
        // the target appears or 3 s pass. The assertion then reports the last value seen.
        while (last != value && System.currentTimeMillis() < end) {
            last = at(frame(), index);
        }
        assertEquals(value, last);
    }

    private void click(View view) {
        view.performClick();
        // Idling after the click runs whatever the click posted before the test reads any state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean shows(ImageView view, int drawable) {
        // Drawables from the same resource share a constant state, so equal states mean the view
        // shows that resource.
        return view.getDrawable().getConstantState() == activity.getDrawable(drawable).getConstantState();
    }

    /** A finger down at the first point, moved through the others and kept there. */
    private static void touch(View view, float... path) {
        // path holds x, y pairs. The first pair goes down and each later pair moves. No ACTION_UP
        // is sent, so the finger stays on the view.
        for (int i = 0; i < path.length; i += 2) {
            send(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, path[i], path[i + 1]);
        }
    }

    private static void send(View view, int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    private static void tap(View view, float x, float y) {
        send(view, MotionEvent.ACTION_DOWN, x, y);
        send(view, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void rockersSendFramesEvery30msWhileShown() throws Exception {
        // Gravity and track stay disabled until the rockers are shown.
        assertFalse(activity.btnGravity.isEnabled() || activity.btnTrack.isEnabled());
        click(activity.btnRocker);
        assertTrue(activity.btnGravity.isEnabled() && activity.btnTrack.isEnabled());
        assertTrue(shows(activity.btnRocker, R.drawable.ic_control_rocker_press));

        // The first frame after showing the rockers starts with the fixed prefix, all four axes at
        // 80 hex, which is the 128 that the other tests read as centre.
        assertTrue(DroneStandIn.decode(frame()).startsWith("stick 66 80 80 80 80 01 01 99 |"));
        int frames = 0;
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            frames += drone.takeStickFrame(5) == null ? 0 : 1;
        }
        // At one frame every 30 ms, 600 ms gives about 20 frames. The bounds of 10 and 30 allow
        // for timing jitter.
        assertTrue("frames in 600 ms: " + frames, frames >= 10 && frames <= 30);

        click(activity.btnRocker);
        assertFalse(activity.btnGravity.isEnabled() || activity.btnTrack.isEnabled());
        // Wait, drop anything already in flight, then run the looper for 300 ms. Hiding the
        // rockers must stop all further frames.
        Thread.sleep(100);
        drone.clearStickFrames();
        waitFor(() -> false, 300);
        assertNull(drone.takeStickFrame(10));
    }

    @Test
    public void sticksSpeedAndTrimsSetTheAxes() throws Exception {
        click(activity.btnRocker);
        View right = activity.rockerRight;
        float w = right.getWidth();
        float h = right.getHeight();
        // From the centre to the right edge at mid height, which is full deflection on byte 1.
        touch(right, w / 2, h / 2, w, h / 2);
        // Full deflection sits 38, 76 and then 127 above the centre of 128 as the speed steps up:
        // 166, 204, 255.
        expect(1, 166);
        click(activity.btnSpeed);
        expect(1, 204);
        click(activity.btnSpeed);
        expect(1, 255);
        assertTrue(shows(activity.btnSpeed, R.drawable.ic_control_speed_2));
        click(activity.btnSpeed);
        send(right, MotionEvent.ACTION_UP, w, h / 2);
        // The value after the next speed press is not checked. Releasing the stick returns byte 1
        // to 128.
        expect(1, 128);

        // The left rocker moved from its centre straight up drives byte 3 to 255, and it returns
        // to 128 on release. The coordinates reuse the right rocker's size.
        touch(activity.rockerLeft, w / 2, h / 2, w / 2, 0);
        expect(3, 255);
        send(activity.rockerLeft, MotionEvent.ACTION_UP, w / 2, 0);
        expect(3, 128);

        // One tap on each trim: the right half of the horizontal trim, and the top of the vertical
        // trim. Each single step moves its axis byte from 128 to 130.
        tap(activity.trimHorizontal, activity.trimHorizontal.getWidth() - 1, 1);
        tap(activity.trimVertical, 1, 1);
        expect(1, 130);
        expect(2, 130);
        byte[] trimmed = frame();
        // Byte 6 is the XOR of bytes 1 to 5. It is checked on a trimmed frame, so non-neutral
        // values are covered.
        assertEquals(at(trimmed, 1) ^ at(trimmed, 2) ^ at(trimmed, 3) ^ at(trimmed, 4) ^ at(trimmed, 5), at(trimmed, 6));
    }

    @Test
    public void flightButtonsPulseOrToggleTheirBits() throws Exception {
        click(activity.btnRocker);
        // Each button id is paired with the bit it sets in byte 5. Bit 0 is set in every frame, so
        // the idle value is 1.
        int[][] pulses = {{R.id.btn_fly, 1 << 1}, {R.id.btn_land, 1 << 2}, {R.id.btn_stop, 1 << 3}, {R.id.btn_calibration, 1 << 7}};
        for (int[] pulse : pulses) {
            click(activity.findViewById(pulse[0]));

            expect(5, 1 | pulse[1]);
            // One second of fake time lets the pulse end, after which only bit 0 remains.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            expect(5, 1);
        }
        assertTrue(shows(activity.btnFly, R.drawable.ic_control_fly_normal));

        // Headless toggles bit 5: on with the first click, off with the second.
        click(activity.btnHeadless);
        expect(5, 1 | 1 << 5);
        click(activity.btnHeadless);
        expect(5, 1);

        // Arming roll alone sets no bit. The flip bit 6 appears only once the right stick is
        // pushed.
        click(activity.btnRoll);
        expect(5, 1);
        View right = activity.rockerRight;
        touch(right, right.getWidth() / 2f, right.getHeight() / 2f, right.getWidth(), right.getHeight() / 2f);
        expect(5, 1 | 1 << 6);
        int flips = 1;
        // Counts the next 20 frames that still carry the flip bit. Together with the first frame
        // the total is 10, so the flip lasts 10 frames, ends by itself, and the roll button
        // returns to normal.
        for (int i = 0; i < 20; i++) {
            flips += (at(frame(), 5) & 1 << 6) != 0 ? 1 : 0;
        }
        assertEquals(10, flips);
        assertTrue(shows(activity.btnRoll, R.drawable.ic_control_roll_normal));
    }

    @Test
    public void gravityDrivesTheRightRocker() throws Exception {
        click(activity.btnRocker);
        click(activity.btnGravity);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Accelerometer x of -3 and y of 4.5 put the right rocker at 170 and 63, against a centre
        // of 127.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{-3f, 4.5f, 0}).build());
        assertEquals(170, activity.rockerRight.getValueX());
        assertEquals(63, activity.rockerRight.getValueY());
        // While gravity drives the rocker, a touch does not move it.
        tap(activity.rockerRight, 1, 1);
        assertEquals(170, activity.rockerRight.getValueX());

        click(activity.btnGravity);
        // Turning gravity off recentres both axes to 127 and unregisters the sensor listener.
        assertEquals(127, activity.rockerRight.getValueX());
        assertEquals(127, activity.rockerRight.getValueY());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void withoutASensorGravitySaysSo() {
        click(activity.btnRocker);
        // Failing sensor registration stands for a device with no usable accelerometer, and the
        // toast then reports it.
        shadowOf(sensors).setForceListenersToFail(true);
        click(activity.btnGravity);
        assertEquals(activity.getString(R.string.device_not_gravity), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPathDrawnOnTheTrackViewIsFlown() throws Exception {
        click(activity.btnRocker);
        click(activity.btnTrack);
        // Track mode shows the drawing view and hides the right rocker it replaces.
        assertEquals(View.VISIBLE, activity.trackView.getVisibility());
        assertEquals(View.INVISIBLE, activity.rockerRight.getVisibility());

        float y = activity.trackView.getHeight() / 2f;
        // A 100 px horizontal stroke at mid height, then release. The flight sends byte 1 at 165
        // with byte 2 at its 128 centre, and after one second of fake time byte 1 returns to 128.
        touch(activity.trackView, 10, y, 60, y, 110, y);
        send(activity.trackView, MotionEvent.ACTION_UP, 110, y);
        expect(1, 165);
        assertEquals(128, at(frame(), 2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        expect(1, 128);

        click(activity.btnTrack);
        assertEquals(View.VISIBLE, activity.rockerRight.getVisibility());
    }

    @Test
    public void nineQuickTapsOpenTheLogList() {
        LogRecordUtils.addLog("test entry");
        View log = activity.findViewById(R.id.btn_log);
        // Eight taps start nothing and the ninth opens the log list, so the count needed is
        // exactly nine.
        for (int i = 0; i < 8; i++) {
            click(log);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(log);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LogListActivity.class.getName(), intent.getComponent().getClassName());

        ViewGroup content = Robolectric.buildActivity(LogListActivity.class, intent).setup().get().findViewById(android.R.id.content);
        // The log list screen's content holds a ListView as its first child, and the test reads
        // the entries from it.
        ListView list = (ListView) content.getChildAt(0);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add((String) list.getAdapter().getItem(i));
        }
        assertTrue(shown.get(shown.size() - 1).endsWith(" test entry") || shown.stream().anyMatch(entry -> entry.endsWith(" test entry")));
        // The shown entries are the leading part of getLogs in the same order, so the screen shows
        // the stored log unchanged.
        assertEquals(LogRecordUtils.getLogs().subList(0, shown.size()), shown);
    }
}
