package com.valdelix.macrochip.w.fpv;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * What the screen tests share: the drone on this machine, waiting on the main looper, images.
 */
public final class TestSupport {

    /**
     * Points the app's Wi-Fi gateway, the drone, at this machine (127.0.0.1, little-endian).
     */
    public static void droneOnThisMachine() {
        DhcpInfo info = new DhcpInfo();
        info.gateway = 0x0100007F;
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setDhcpInfo(info);
    }

    /**
     * Runs the main looper until the condition holds or the real time runs out.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        // The timeout uses real wall-clock time, not the looper's fake clock, because the
        // condition may depend on other threads.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Idling runs every due main-looper task, so work posted from other threads is handled
            // before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // A short real sleep lets background threads make progress between checks.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the wait and reports failure.
                return false;
            }
        }
        return false;
    }

    /**
     * The device's media store for a test: it records each delete (uri, selection, arguments).
     * Robolectric's own fake media store cannot delete by a selection.
     */
    public static List<String> mediaStore() {
        List<String> deletes = new ArrayList<>();
        // Registering under the media store authority sends resolver calls on media store URIs to
        // this provider. The returned list fills in as deletes happen.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                return null;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                // Each record is the uri, the selection and the arguments in Arrays.toString form,
                // joined by spaces, for example the images URI, then "_data like ?", then
                // "[/x/p.jpg%]". The tests compare against exactly this form.
                deletes.add(uri + " " + selection + " " + Arrays.toString(args));
                // Reporting one deleted row lets the caller treat each delete as successful.
                return 1;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        return deletes;
    }

    /**
     * One 320x240 PNG of a solid colour for each colour given.
     */
    public static List<File> images(File dir, int... rgbs) throws IOException {
        List<File> files = new ArrayList<>();
        for (int rgb : rgbs) {
            BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics graphics = image.getGraphics();
            graphics.setColor(new Color(rgb));
            graphics.fillRect(0, 0, 320, 240);
            // Files are named by the colour in hex. Two equal colours in one call therefore
            // overwrite the same file, and the list then holds that file twice.
            File file = new File(dir, Integer.toHexString(rgb) + ".png");
            ImageIO.write(image, "png", file);
            files.add(file);
        }
        return files;
    }
}
