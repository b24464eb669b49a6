package com.valdelix.macrochip.w.fpv.activity;

import static com.valdelix.macrochip.w.fpv.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valdelix.macrochip.sdk.JNIManage;
import com.valdelix.macrochip.w.fpv.R;
import com.valdelix.macrochip.w.fpv.TestSupport;
import com.valdelix.macrochip.w.fpv.app.MyApplication;
import com.valdelix.macrochip.w.fpv.track.TrackCalculationThread;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.Predicate;

import drone.DroneStandIn;

/** Hand gestures take a photo after a countdown and start recording; a drawn box is followed. */
@RunWith(RobolectricTestRunner.class)
public class GestureFollowTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DroneStandIn drone;
    private ActivityController<ControlActivity> controller;
    private ControlActivity activity;

    private void start() throws Exception {
        TestSupport.droneOnThisMachine();
        MyApplication.getInstance().initMainSaveFilePath();
        controller = Robolectric.buildActivity(ControlActivity.class).setup();
        activity = controller.get();
        drone = new DroneStandIn(TestSupport.images(folder.getRoot(), 0x808080));
        drone.start();
        // A positive mFrameWidth shows a frame has been decoded, so each test begins with video
        // already flowing.
        assertTrue(waitFor(() -> MyApplication.isDeviceConnected()
                && (int) getField(activity, "mFrameWidth") > 0, 5000));
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        drone.close();
    }

    @Test
    public void gesturesCountDownToAPhotoThenStartRecording() throws Exception {
        start();
        // Counted first, so the check is relative to files already in the shared save folder.
        int photos = saved(".jpg");
        // Code 1 starts the countdown, which shows as the label reading "3".
        JNIManage.setHandCode(1);
        assertTrue(waitFor(() -> "3".contentEquals(activity.tvAnimPhoto.getText()), 5000));
        // The gesture is cleared before idling, so each countdown step is timed with no gesture
        // present.
        JNIManage.setHandCode(-1);
        idle(1000);
        assertEquals("2", activity.tvAnimPhoto.getText().toString());
        idle(1000);
        assertEquals("1", activity.tvAnimPhoto.getText().toString());
        // The photo is saved only when the third second ends, not while "1" is showing.
        assertEquals(photos, saved(".jpg"));
        idle(1000);
        assertEquals(photos + 1, saved(".jpg"));

        // detection resumes 3 s after the countdown
        JNIManage.setHandCode(0);
        idle(3000);
        // Code 0 leads to recording once detection resumes; waitFor is still needed because
        // gestures are read from incoming frames.
        assertTrue(waitFor(() -> activity.chronometerRecord.getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void aDrawnBoxIsFollowedUntilTheTargetIsLost() throws Exception {
        start();
        // One rocker click and two speed clicks, each followed by its own idle.
        for (View button : new View[]{activity.btnRocker, activity.btnSpeed, activity.btnSpeed}) {
            button.performClick(); // speed 2: byte 2 is not scaled
            shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes one click per turn
        }
        startFollowing();

        // Taken by reflection so the test can set its scale and read the values it computes.
        TrackCalculationThread calc = getField(activity, "mTrackCalculationThread");
        calc.setTargetScaleFactor(1.5f); // scale now 1: the thread asks for a move on byte 2
        // 128 on either axis is what the centred sticks would give
        frameWhere(b -> (b[2] & 0xFF) == 255 - calc.getDistance() && (b[2] & 0xFF) != 128
                && (b[4] & 0xFF) == calc.getRotateTrim() && (b[4] & 0xFF) != 128);

        // Reached only after frameWhere finds a frame whose byte 2 is 255 minus getDistance and
        // whose byte 4 equals getRotateTrim, both read afresh for each frame; otherwise it throws.
        JNIManage.loseTarget();
        // Losing the target must end following and leave target_missing as the latest toast.
        assertTrue(waitFor(() -> !following()
                && activity.getString(R.string.target_missing).equals(ShadowToast.getTextOfLatestToast()), 3000));
    }

    @Test
    public void followingStopsOneSecondAfterTheFramesStop() throws Exception {
        start();
        startFollowing();
        drone.close();
        // One-element arrays hold the last frame and the time it changed, because the lambda can
        // only capture effectively final locals.
        byte[][] last = {null};
        long[] at = {0};
        assertTrue(waitFor(() -> { // no new frame for 500 ms: the last result is in
            long now = System.currentTimeMillis();
            // Compared by reference, so any new frame object resets the time even if its content
            // is equal.
            if (activity.getCurrentFrame() != last[0]) {
                last[0] = activity.getCurrentFrame();
                at[0] = now;
            }
            return now - at[0] > 500;
        }, 5000));
        String stop = activity.getString(R.string.stop_follow);
        // After 900 ms of idled looper time following still runs and no stop toast shows; after
        // 200 ms more, 1100 ms in all, it has stopped with stop_follow.
        idle(900);
        assertTrue(following());
        assertNotEquals(stop, ShadowToast.getTextOfLatestToast());
        idle(200);
        assertFalse(following());
        assertEquals(stop, ShadowToast.getTextOfLatestToast());
    }

    private void startFollowing() {
        // Lets layout run so the follow view has its size.
        shadowOf(Looper.getMainLooper()).idle();
        View view = getField(activity, "mFollowView");
        // Over 150 px each way, so the drag from 40 to 140 fits inside the view.
        assertTrue(view.getWidth() > 150 && view.getHeight() > 150);
        long t = SystemClock.uptimeMillis();
        // Down at (40, 40), move to (140, 140) and up there draws a 100 by 100 box; all three
        // events use t as both down time and event time.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 140, 140, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 140, 140, 0));
        // Following starts from later frames, so this waits for the flag.
        assertTrue(waitFor(this::following, 5000));
    }

    private boolean following() {
        return getField(activity, "isFollowStart");
    }

    private byte[] frameWhere(Predicate<byte[]> wanted) throws InterruptedException {
        // Drops queued stick frames, so only ones sent after this call are tested.
        drone.clearStickFrames();
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
            // Each pass idles the main looper so posted work can produce stick frames, then waits
            // up to 10 ms for one; the whole search has a 3 s real-time limit.
            shadowOf(Looper.getMainLooper()).idle();
            byte[] f = drone.takeStickFrame(10);
            if (f != null && wanted.test(f)) return f;
        }
        throw new AssertionError("no such stick frame");
    }

    private static int saved(String suffix) {
        File[] files = new File(MyApplication.SAVE_PATH).listFiles((d, n) -> n.endsWith(suffix));
        // A missing folder counts as no files.
        return files == null ? 0 : files.length;
    }

    private static void idle(long ms) {
        // Runs due main-thread tasks while advancing the virtual clock; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
