package com.valdelix.macrochip.w.fpv.activity;

import static com.valdelix.macrochip.w.fpv.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valdelix.baselibrary.utils.SoundPoolUtil;
import com.valdelix.macrochip.w.fpv.R;
import com.valdelix.macrochip.w.fpv.TestSupport;
import com.valdelix.macrochip.w.fpv.app.MyApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import drone.DroneStandIn;

@RunWith(RobolectricTestRunner.class)
public class ControlVideoTest {

    /**
     * Plain RGB values without alpha, used both as the image colours and as the results of colour;
     * combined with | they give RED | BLUE = 0xFF00FF.
     */
    private static final int RED = 0xFF0000;
    private static final int BLUE = 0x0000FF;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DroneStandIn drone;
    private ActivityController<ControlActivity> controller;
    private ControlActivity activity;
    private int placeholderAlpha;

    private void start(boolean withDrone) throws Exception {
        if (withDrone) {
            TestSupport.droneOnThisMachine();
        }
        // Called before the activity is built, so the save folder that saved lists is ready for
        // the files the tests count.
        MyApplication.getInstance().initMainSaveFilePath();
        controller = Robolectric.buildActivity(ControlActivity.class).setup();
        activity = controller.get();
        placeholderAlpha = videoView().getBackground().getAlpha();
        // The two image files are made in the rule's temporary folder, which JUnit removes after
        // each test.
        drone = new DroneStandIn(TestSupport.images(folder.getRoot(), RED, BLUE));
        drone.start();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        drone.close();
    }

    private ImageView videoView() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Relies on the layout keeping the video ImageView as the first child of the root's first
        // child; moving it breaks every lookup here.
        return (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    private List<File> saved(String suffix) {
        List<File> files = new ArrayList<>();
        // listFiles gives null when the folder is missing, so this needs the save folder to exist.
        for (File file : new File(MyApplication.SAVE_PATH).listFiles()) {
            if (file.getName().endsWith(suffix)) {
                files.add(file);
            }
        }
        return files;
    }

    private static int colour(byte[] jpeg) {
        return colour(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
    }

    /** The colour of the centre pixel, rounded to red and blue. */
    private static int colour(Bitmap bitmap) {
        // The centre pixel is sampled, so edges of the frame cannot change the result.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Red and blue channels are each compared with 128 and green is ignored; for example pixel
        // 0xFFF00010 has red 0xF0 = 240 and blue 0x10 = 16, which gives RED.
        return ((pixel >> 16 & 0xFF) > 128 ? RED : 0) | ((pixel & 0xFF) > 128 ? BLUE : 0);
    }

    @Test
    public void theVideoReplacesThePlaceholder() throws Exception {
        start(true);
        // 255 means the placeholder was fully opaque before the first frame.
        assertEquals(255, placeholderAlpha);
        assertTrue(waitFor(() -> videoView().getDrawable() != null, 5000));
        // Advances the main looper's virtual clock by 2 s so delayed main-thread work has run
        // before the alpha check, which expects a fully transparent background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(0, videoView().getBackground().getAlpha());
        Bitmap shown = ((BitmapDrawable) videoView().getDrawable()).getBitmap();
        assertEquals(320, shown.getWidth());
        // Either colour may be on screen, depending on which image was last streamed.
        assertTrue(Set.of(RED, BLUE).contains(colour(shown)));
    }

    @Test
    public void aPhotoIsTheFrameOnScreen() throws Exception {
        start(true);
        // Both a decoded frame and a connected device are needed before the click; with either one
        // missing, the photo path is not the one under check.
        assertTrue(waitFor(() -> activity.getCurrentFrame() != null && MyApplication.isDeviceConnected(), 5000));

        SoundPool sounds = ReflectionHelpers.getStaticField(SoundPoolUtil.class, "soundPool");
        // Earlier shutter plays are cleared, if the pool already exists, so the later check sees
        // only this click.
        if (sounds != null) {
            shadowOf(sounds).clearPlayed();
        }
        activity.btnShootPhoto.performClick();

        // Read again after the click because the pool may only exist once a photo has been taken.
        sounds = ReflectionHelpers.getStaticField(SoundPoolUtil.class, "soundPool");
        // Reports the shutter sound as loaded, so a play that waits for the load can happen before
        // the check.
        shadowOf(sounds).notifyResourceLoaded(R.raw.shutter, true);
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.shutter));
        List<File> photos = saved(".jpg");
        assertEquals(1, photos.size());
        // The saved JPEG must show one of the streamed colours, so it is a real frame and not a
        // blank image.
        assertTrue(Set.of(RED, BLUE).contains(colour(Files.readAllBytes(photos.get(0).toPath()))));
    }

    @Test
    public void withNoDroneThePhotoButtonOnlySaysSo() throws Exception {
        start(false);
        activity.btnShootPhoto.performClick();

        // With no drone the click only shows the disconnect toast, centred, and writes no file.
        assertEquals(activity.getString(R.string.toast_device_disconnect), ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        assertTrue(saved(".jpg").isEmpty());
    }

    @Test
    public void aRecordingHoldsTheFramesStreamedMeanwhile() throws Exception {
        start(true);
        assertTrue(waitFor(() -> activity.getCurrentFrame() != null && MyApplication.isDeviceConnected(), 5000));

        activity.btnShootVideo.performClick();
        // While recording, the chronometer shows and the photo button is disabled.
        assertEquals(View.VISIBLE, activity.chronometerRecord.getVisibility());
        assertFalse(activity.btnShootPhoto.isEnabled());
        // A real sleep, because frames come from other threads; 1200 ms lets frames of both
        // colours arrive.
        Thread.sleep(1200);
        activity.btnShootVideo.performClick();

        assertEquals(View.INVISIBLE, activity.chronometerRecord.getVisibility());
        assertTrue(activity.btnShootPhoto.isEnabled());
        List<File> videos = saved(".avi");
        assertEquals(1, videos.size());
        Set<Integer> colours = new HashSet<>();
        for (byte[] frame : aviFrames(Files.readAllBytes(videos.get(0).toPath()))) {
            colours.add(colour(frame));
        }
        // Finding both colours proves the file holds several streamed frames and not one frame
        // repeated.
        assertEquals(Set.of(RED, BLUE), colours);
    }

    /** The JPEGs of an AVI's '00dc' chunks. */
    static List<byte[]> aviFrames(byte[] avi) {
        List<byte[]> frames = new ArrayList<>();
        // Every offset is tried as the start of a chunk id, so no RIFF header parsing is needed.
        for (int i = 0; i + 8 < avi.length; i++) {
            // A match also needs 0xFF 0xD8, the JPEG start-of-image marker, just after the 4-byte
            // size, so stray '00dc' bytes elsewhere are not taken for a frame.
            if (avi[i] == '0' && avi[i + 1] == '0' && avi[i + 2] == 'd' && avi[i + 3] == 'c'
                    && (avi[i + 8] & 0xFF) == 0xFF && (avi[i + 9] & 0xFF) == 0xD8) {
                // The size is little-endian: bytes 10 27 00 00 give 0x2710 = 10000.
                int size = (avi[i + 4] & 0xFF) | (avi[i + 5] & 0xFF) << 8 | (avi[i + 6] & 0xFF) << 16 | (avi[i + 7] & 0xFF) << 24;
                byte[] frame = new byte[size];
                System.arraycopy(avi, i + 8, frame, 0, size);
                frames.add(frame);
                // Together with the loop's i++, this moves to i + 8 + size, the first byte after
                // the frame; for a chunk at 100 with size 10000 the scan resumes at 10108.
                i += 7 + size;
            }
        }
        return frames;
    }

    @Test
    public void theDronesButtonsTakeAPhotoAndToggleRecording() throws Exception {
        start(true);
        // One TCP client must be attached so that sendTcp reaches the app.
        assertTrue(waitFor(() -> activity.getCurrentFrame() != null && drone.tcpClientCount() == 1, 5000));

        // Over TCP, a frame with byte 5 set to 1 must lead to exactly one saved photo.
        drone.sendTcp(new byte[]{0x66, 0x3E, 0, 0, 0, 1, 0, (byte) 0x99});
        assertTrue(waitFor(() -> saved(".jpg").size() == 1, 3000));
        // Over UDP, byte 5 set to 3 starts recording; the jpg count staying at 1 shows it takes no
        // photo.
        drone.sendUdp(new byte[]{0x66, 0x3E, 0, 0, 0, 3, 0, (byte) 0x99});
        assertTrue(waitFor(() -> activity.chronometerRecord.getVisibility() == View.VISIBLE, 3000));
        assertEquals(1, saved(".jpg").size());
        // Gives the recording real time to take in frames.
        Thread.sleep(500);
        // Over TCP, byte 5 set to 0 stops recording, which leaves one AVI holding at least one
        // JPEG frame.
        drone.sendTcp(new byte[]{0x66, 0x3E, 0, 0, 0, 0, 0, (byte) 0x99});
        assertTrue(waitFor(() -> activity.chronometerRecord.getVisibility() == View.INVISIBLE, 3000));
        assertEquals(1, saved(".avi").size());
        assertFalse(aviFrames(Files.readAllBytes(saved(".avi").get(0).toPath())).isEmpty());
    }
}
