package com.valdelix.macrochip.w.fpv.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.os.Looper;

import com.valdelix.macrochip.w.fpv.TestSupport;
import com.valdelix.macrochip.w.fpv.app.MyApplication;
import com.valdelix.macrochip.w.fpv.utils.SpeechRecognizerUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import drone.DroneStandIn;
import edu.cmu.pocketsphinx.Hypothesis;

/** Spoken commands move the right stick and pulse the fly flag. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DroneStandIn drone;
    private ActivityController<ControlActivity> controller;
    private ControlActivity activity;

    @After
    public void tearDown() {
        // Null when the test has already destroyed the activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        drone.close();
    }

    /** The first stick frame from now on whose fly bit (byte 5, bit 1) is the wanted one. */
    private byte[] flyBit(int wanted) throws InterruptedException {
        drone.clearStickFrames();
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            byte[] f = drone.takeStickFrame(10);
            // Bit 1 of byte 5: f[5] = 0x03 gives 1 and 0x01 gives 0; for a negative byte the
            // sign-extending shift still leaves bit 1 in place.
            if (f != null && (f[5] >> 1 & 1) == wanted) return f;
        }
        throw new AssertionError("no stick frame with fly bit " + wanted);
    }

    @Test
    public void spokenWordsDriveTheSticks() throws Exception {
        TestSupport.droneOnThisMachine();
        MyApplication.getInstance().initMainSaveFilePath();
        controller = Robolectric.buildActivity(ControlActivity.class).setup();
        activity = controller.get();
        drone = new DroneStandIn(TestSupport.images(folder.getRoot(), 0x00FF00));
        drone.start();
        // The rocker button is clicked, and the looper runs the click, before any spoken command.
        activity.btnRocker.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SpeechRecognizerUtils voice = getField(activity, "speechRecognizerUtils");
        assertNotNull(voice);
        Object recognizer = getField(voice, "recognizer");
        assertEquals("wakeup", getField(recognizer, "currentSearch"));
        assertTrue((Boolean) getField(recognizer, "listening"));
        // speech without the start word leaves the wake word search; the start word ends it
        voice.onEndOfSpeech();
        assertEquals("wakeup", getField(recognizer, "currentSearch"));
        voice.onPartialResult(new Hypothesis("START"));
        assertEquals("menu", getField(recognizer, "currentSearch"));

        voice.onResult(new Hypothesis("FORWARD"));
        // FORWARD pushes the right stick fully on Y, to 255, and one idled second returns it to
        // the centre, 128.
        assertEquals(255, activity.rockerRight.getValueY());
        idle(1000);
        assertEquals(128, activity.rockerRight.getValueY());

        // RIGHTY does the same on the X axis.
        voice.onResult(new Hypothesis("RIGHTY"));
        assertEquals(255, activity.rockerRight.getValueX());
        idle(1000);
        assertEquals(128, activity.rockerRight.getValueX());

        // Waits for a frame with the bit clear first, so a set bit seen later must come from FLY.
        flyBit(0);
        voice.onResult(new Hypothesis("FLY"));
        flyBit(1);
        idle(1000);
        // Once the pulse ends, this clear-bit frame is kept as the baseline for the unknown word.
        byte[] before = flyBit(0);

        // An unrecognised word moves neither axis and leaves the next frame identical byte for
        // byte.
        voice.onResult(new Hypothesis("HELLO"));
        idle(1000);
        assertEquals(128, activity.rockerRight.getValueX());
        assertEquals(128, activity.rockerRight.getValueY());
        assertArrayEquals(before, flyBit(0));

        controller.pause().stop().destroy();
        controller = null;
        // Destroying the activity must leave the recognizer not listening.
        assertFalse((Boolean) getField(recognizer, "listening"));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
