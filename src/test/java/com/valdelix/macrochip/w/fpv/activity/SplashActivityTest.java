/*
 * Covers SplashActivity's delayed permission request and what each answer leads to. answer builds
 * the splash and checks the request appears between 1900 and 2100 ms of virtual time. It then
 * passes the results back by index, in the order asserted there. started drains the activities the
 * splash launched, so the launch checks must come after answer.
 */
package com.valdelix.macrochip.w.fpv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.valdelix.macrochip.w.fpv.R;
import com.valdelix.macrochip.w.fpv.app.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private SplashActivity splash;

    /**
     * Starts the splash, checks that nothing is asked before 2 s, and answers the request.
     */
    private void answer(int... results) {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        // No request after 1900 ms but one after 200 ms more, which pins the delay near 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadow.getLastRequestedPermission());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // The order matters because results are matched by position; the fourth result is for
        // RECORD_AUDIO.
        assertEquals(List.of(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(request.requestedPermissions));
        // Robolectric does not answer the request itself, so the result is delivered by hand with
        // the request's own code and permissions.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Runs whatever the result handling posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activities started, besides the permission request. */
    private List<String> started() {
        List<String> classes = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so this empties the queue;
        // intents with no component are skipped.
        for (Intent intent; (intent = shadowOf(splash).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) {
                classes.add(intent.getComponent().getClassName());
            }
        }
        return classes;
    }

    @Test
    public void allGrantedOpensTheControlScreen() {
        int granted = PackageManager.PERMISSION_GRANTED;
        answer(granted, granted, granted, granted, granted, granted);

        assertTrue(started().contains(ControlActivity.class.getName()));
        assertTrue(splash.isFinishing());
        // Granting everything also leaves the save folder created.
        assertTrue(new File(MyApplication.SAVE_PATH).isDirectory());
    }

    @Test
    public void aSplashLeftBeforeTheDelayAsksNothing() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Destroyed after 1 s, then idled 2 s past the delay: the pending request must never fire
        // and no toast may appear.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(controller.get()).getLastRequestedPermission());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void oneRefusedStaysWithAToast() {
        int granted = PackageManager.PERMISSION_GRANTED;
        // Only the fourth result, RECORD_AUDIO, is refused.
        answer(granted, granted, granted, PackageManager.PERMISSION_DENIED, granted, granted);

        assertEquals(splash.getString(R.string.permissions_error), ShadowToast.getTextOfLatestToast());
        assertFalse(started().contains(ControlActivity.class.getName()));
        // The splash stays open and ControlActivity is not launched.
        assertFalse(splash.isFinishing());
    }
}
