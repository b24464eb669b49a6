/*
 * Exercises widgets and helpers under Robolectric. Main-looper time only moves when
 * shadowOf(Looper).idleFor or idle is called, which runs the messages due in that span, so the
 * PressButton repeats and its release report arrive at fixed points. TrackCalculationThread runs
 * on a real thread, so it is given wall-clock time with Thread.sleep instead.
 */
package com.valdelix.macrochip.w.fpv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.valdelix.macrochip.w.fpv.rx.RxManager;
import com.valdelix.macrochip.w.fpv.track.TrackCalculationThread;

import io.reactivex.disposables.Disposable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Down time and event time are both now, with meta state 0; only the action and the position
     * vary between calls.
     */
    private static MotionEvent event(int action, float x, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void pressButtonRepeatsWhileHeldThenReportsRelease() {
        PressButton button = new PressButton(context);
        List<Integer> types = new ArrayList<>();
        button.setOnLongPressListener(types::add);

        button.onTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
        // Holding for 250 ms is expected to give three type 0 events, and the release is expected
        // to give one type 1 within the next 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        button.onTouchEvent(event(MotionEvent.ACTION_UP, 1, 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(List.of(0, 0, 0, 1), types);

        // pressed again before the release is reported: still one repeat every 100 ms
        types.clear();
        button.onTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        button.onTouchEvent(event(MotionEvent.ACTION_UP, 1, 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        // This down comes 30 ms after the up, so the pending release report must not fire. The
        // list then holds six 0s and a single 1, with no 1 between the two holds.
        button.onTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        button.onTouchEvent(event(MotionEvent.ACTION_UP, 1, 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(List.of(0, 0, 0, 0, 0, 0, 1), types);
    }

    @Test
    public void followViewReportsABoxDrawnInItsRange() {
        FollowView view = new FollowView(context);
        List<int[]> boxes = new ArrayList<>();
        view.setOnFollowListener(new FollowView.OnFollowListener() {
            @Override
            public void onDrawComplete(int x, int y, int width, int height) {
                boxes.add(new int[]{x, y, width, height});
            }

            @Override
            public void onRedraw() {
            }
        });
        // Gives the view its 1280 by 720 size, which the minimum box size is judged against.
        view.layout(0, 0, 1280, 720);
        view.setRangeRect(new Rect(10, 10, 500, 400));
        // Before setTouch(true) is called, a touch must draw nothing.
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        assertEquals(0, boxes.size());

        view.setTouch(true);
        drag(view, 200, 150, 50, 600);
        // too small for a 720 px high view, then four times taller than wide, then from outside
        drag(view, 100, 100, 170, 300);
        drag(view, 100, 10, 190, 390);
        drag(view, 5, 5, 300, 300);

        assertEquals(1, boxes.size());
        // The first drag is the one kept, and its corners may come in either order. x runs from 50
        // to 200, giving width 150. y runs from 150 to 600 but is cut at the range's bottom edge
        // of 400, giving height 250.
        assertEquals("[50, 150, 150, 250]", Arrays.toString(boxes.get(0)));
    }

    private static void drag(FollowView view, float fromX, float fromY, float toX, float toY) {
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, fromX, fromY));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, toX, toY));
        view.onTouchEvent(event(MotionEvent.ACTION_UP, toX, toY));
    }

    @Test
    public void trackCalculationTurnsTheTargetIntoStickValues() throws Exception {
        // The thread works from the target and current values set here, and its results are read
        // through the getters; these inputs are expected to give 48, 107 and 134.
        TrackCalculationThread thread = new TrackCalculationThread();
        thread.setTargetScaleFactor(1.5f);
        thread.setNowScaleFactor(1.0f);
        thread.setNowRectWidthCenter(400);
        thread.setNowRectHeightCenter(400);
        thread.start();
        // Gives the real thread time to compute; the assertions read whatever it has published by
        // then.
        Thread.sleep(200);
        assertEquals(48, thread.getDistance());
        assertEquals(107, thread.getRotateTrim());
        assertEquals(134, thread.getVertical());

        // Moving the current scale to 1.45 and the width centre to 700 is expected to bring
        // distance and rotate trim both to 127.
        thread.setNowScaleFactor(1.45f);
        thread.setNowRectWidthCenter(700);
        Thread.sleep(200);
        assertEquals(127, thread.getDistance());
        assertEquals(127, thread.getRotateTrim());

        thread.cancelCalculation();
        thread.cancel();
        thread.join(1000);
        // After calculation is cancelled and the thread has ended, vertical is expected to read
        // 127 as well, the same value the other two reached above.
        assertEquals(127, thread.getVertical());
    }

    @Test
    public void rxManagerCountsAndDisposes() {
        List<Long> values = new ArrayList<>();
        // With these arguments the observable is expected to emit 0, 1, 2, 3 and 4.
        RxManager.getInstance().getObservable(0, 5, 0, 10).subscribe(values::add);
        long end = System.currentTimeMillis() + 2000;
        // The values are expected to arrive through the main looper, which Robolectric runs only
        // when it is idled, so it is idled repeatedly; the 2 s limit keeps the test from hanging
        // if they never come.
        while (values.size() < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of(0L, 1L, 2L, 3L, 4L), values);
        // dispose must accept null without throwing, and a second dispose of the same Disposable
        // must not throw either.
        RxManager.getInstance().dispose(null);
        Disposable disposable = RxManager.getInstance().getObservable(0, 10).subscribe(values::add);
        RxManager.getInstance().dispose(disposable);
        RxManager.getInstance().dispose(disposable);
        assertTrue(disposable.isDisposed());
    }
}
