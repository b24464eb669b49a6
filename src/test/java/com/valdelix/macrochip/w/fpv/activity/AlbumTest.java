/*
 * Drives the album screen end to end. open saves sample files into the app's save folder,
 * registers the recording media store, starts the control screen, clicks its album button and
 * launches the resulting intent as MyMediaActivity. The tests read the two tab pages through the
 * pager's adapter and enter edit mode through btn_edit and the MediaEditDialog it shows. They then
 * check selection, deletion, sharing, recreation and swipe locking. After each test both
 * activities are torn down in reverse order of creation.
 */
package com.valdelix.macrochip.w.fpv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.graphics.Bitmap.CompressFormat.JPEG;
import static android.graphics.Bitmap.Config.ARGB_8888;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.photoalbum.view.CustomViewPager;
import com.valdelix.macrochip.w.fpv.R;
import com.valdelix.macrochip.w.fpv.TestSupport;
import com.valdelix.macrochip.w.fpv.app.MyApplication;
import com.valdelix.macrochip.w.fpv.view.dialog.MediaEditDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /**
     * Set by open. They stay null if a test fails before open reaches them, which tearDown checks.
     */
    private ActivityController<ControlActivity> control;
    private ActivityController<MyMediaActivity> media;
    private MyMediaActivity album;
    private List<String> deletes;
    private File dir;
    private CustomViewPager pager;

    /** Saves the files, newest first, and opens the album from the control screen. */
    private void open(String... names) throws IOException {
        // DCIM under the shared storage root, as on a device
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Called after the storage root is set, so MyApplication.SAVE_PATH, used as dir below,
        // points under that root.
        MyApplication.getInstance().initMainSaveFilePath();
        dir = new File(MyApplication.SAVE_PATH);
        // Each file is dated one minute before the previous one, so the first name is the newest.
        // With three names, the times are base minus 60 s, 120 s and 180 s.
        long time = 1_700_000_000_000L;
        for (String name : names) {
            File file = new File(dir, name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Photos get a real 160x120 JPEG so thumbnails can be decoded. Other files only
                // need to exist, so 64 zero bytes are enough.
                if (name.endsWith(".jpg")) Bitmap.createBitmap(160, 120, ARGB_8888).compress(JPEG, 90, out);
                else out.write(new byte[64]);
            }
            file.setLastModified(time -= 60_000);
        }
        // Registered after the files are written and before any activity starts, so every delete
        // the album makes is recorded.
        deletes = TestSupport.mediaStore();
        control = Robolectric.buildActivity(ControlActivity.class).setup();
        control.get().findViewById(R.id.btn_ablum).performClick();
        // Checks that the album button really targets MyMediaActivity, then launches that same
        // intent so anything it carries reaches the album.
        Intent intent = shadowOf(control.get()).getNextStartedActivity();
        assertEquals(MyMediaActivity.class.getName(), intent.getComponent().getClassName());
        media = Robolectric.buildActivity(MyMediaActivity.class, intent).setup();
        album = media.get();
        pager = album.findViewById(R.id.view_pager);
    }

    @After
    public void tearDown() {
        // The album is torn down first, then the control screen, the reverse of how open created
        // them.
        if (media != null) media.pause().stop().destroy();
        if (control != null) control.pause().stop().destroy();
    }

    private static void settle() {
        // Advances the looper's fake clock by 100 ms, running tasks that clicks and dialogs
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private <T extends View> T on(int page, int id) {
        // Reads a view from the fragment that the adapter's getItem returns for the page. The test
        // relies on that fragment already having a view.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(id);
    }

    private boolean tabEnabled(int index) {
        // The tab views are children of the TabLayout's first child, the strip that holds them, so
        // index i is the i-th tab.
        return ((ViewGroup) ((TabLayout) album.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(index).isEnabled();
    }

    private static long checked(GridView grid) {
        // Counts grid cells whose check mark is visible. Only cells laid out as children are
        // counted, which covers every cell for these few files.
        return IntStream.range(0, grid.getChildCount())
                .filter(i -> grid.getChildAt(i).findViewById(R.id.tv_media_check).getVisibility() == View.VISIBLE).count();
    }

    private Dialog edit() {
        album.findViewById(R.id.btn_edit).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Edit mode must show the bottom edit dialog, and the latest dialog is taken to be it.
        assertTrue(dialog instanceof MediaEditDialog && dialog.isShowing());
        return dialog;
    }

    private boolean swipes() {
        // A bare ACTION_DOWN at (10, 10). The tests expect the pager to accept it before edit mode
        // and refuse it during edit mode.
        return pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void eachTabShowsItsFiles() throws IOException {
        // Two photos and two videos, so each tab has two cells. Both .avi and .mp4 count as video.
        open("a.jpg", "b.jpg", "c.avi", "d.mp4");
        TabLayout tabs = album.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        int[] titles = {R.string.photo, R.string.video};
        for (int i = 0; i < 2; i++) {
            assertEquals(album.getString(titles[i]), String.valueOf(tabs.getTabAt(i).getText()));
            assertEquals(View.GONE, on(i, R.id.iv_media_empty).getVisibility());
            assertEquals(2, ((GridView) on(i, R.id.gv_media)).getChildCount());
        }
        ImageView photo = ((GridView) on(0, R.id.gv_media)).getChildAt(0).findViewById(R.id.iv_media_thumb);
        // The thumbnail keeps the saved 160 px width, so the grid shows the decoded photo itself.
        assertEquals(160, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void anEmptyAlbumShowsTheEmptyImageAndBackCloses() throws IOException {
        // With no files at all, both pages show the empty image instead of the grid.
        open();
        for (int i = 0; i < 2; i++) {
            assertEquals(View.VISIBLE, on(i, R.id.iv_media_empty).getVisibility());
            assertEquals(View.GONE, on(i, R.id.gv_media).getVisibility());
        }
        album.findViewById(R.id.btn_back).performClick();
        settle();
        assertTrue(album.isFinishing());
    }

    @Test
    public void editSelectsAllPhotosAndDeletesThem() throws IOException {
        open("a.jpg", "b.jpg", "c.avi");
        assertTrue(swipes());
        Dialog dialog = edit();
        // In edit mode only the current tab stays enabled and swiping is locked, so the selection
        // cannot move to the other page.
        assertTrue(tabEnabled(0));
        assertFalse(tabEnabled(1));
        assertFalse(swipes());

        GridView grid = on(0, R.id.gv_media);
        View all = dialog.findViewById(R.id.btn_media_all);
        // Select all toggles: the first press checks both photos, the second clears them, and the
        // third checks them again before the delete.
        all.performClick();
        settle();
        assertEquals(2L, checked(grid));
        all.performClick();
        settle();
        assertEquals(0L, checked(grid));
        all.performClick();
        dialog.findViewById(R.id.btn_media_delete).performClick();
        settle();

        // Only the video remains on disk, and the emptied photo page shows the empty image.
        assertEquals(List.of("c.avi"), List.of(dir.list()));
        assertEquals(View.VISIBLE, on(0, R.id.iv_media_empty).getVisibility());
        String photo = MediaStore.Images.Media.EXTERNAL_CONTENT_URI + " _data like ? [" + dir + "/";
        // One media store delete per photo, matching its full path. The list is sorted because
        // deletion order is not what is being checked.
        assertEquals(List.of(photo + "a.jpg%]", photo + "b.jpg%]"), deletes.stream().sorted().toList());
    }

    @Test
    public void theAlbumHoldsOneViewThroughRecreationAndReturns() throws IOException {
        open("a.jpg", "c.avi");
        // recreate destroys and rebuilds the activity. The album must come back with one fragment,
        // not a restored one plus a new one.
        media.recreate();
        album = media.get();
        assertEquals(1, album.getSupportFragmentManager().getFragments().size());

        Fragment fragment = album.getSupportFragmentManager().getFragments().get(0);
        // Detaching and attaching rebuilds the fragment's view. The tab count must stay two rather
        // than double.
        album.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        album.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertEquals(2, ((TabLayout) album.findViewById(R.id.tab_layout)).getTabCount());
        edit().findViewById(R.id.btn_media_all).performClick();
        settle();
        // There is one photo, so select all checks exactly one cell, which shows edit mode reaches
        // the rebuilt view.
        assertEquals(1L, checked(album.findViewById(R.id.gv_media)));

        media.pause().stop().destroy();
        // Started without the control screen's intent, the album must still list the files and
        // enter edit mode.
        media = Robolectric.buildActivity(MyMediaActivity.class).setup();
        album = media.get();
        edit().findViewById(R.id.btn_media_all).performClick();
        settle();
        assertEquals(1L, checked(album.findViewById(R.id.gv_media)));
    }

    @Test
    public void aTappedVideoIsShared() throws IOException {
        open("a.jpg", "c.avi", "d.mp4");
        // The video page is made current before edit mode, so it is the one left enabled.
        pager.setCurrentItem(1);
        settle();
        Dialog dialog = edit();
        assertFalse(tabEnabled(0));
        GridView grid = on(1, R.id.gv_media);
        // Videos are listed newest first, so position 1 is d.mp4, the older of the two, which is
        // the file the share must carry.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        settle();
        assertEquals(1L, checked(grid));
        // Share must start a chooser that wraps ACTION_SEND_MULTIPLE. Its stream list holds only
        // the selected file, as a FileProvider URI under the package's .fileprovider authority.
        dialog.findViewById(R.id.btn_media_share).performClick();

        Intent chooser = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(List.of(FileProvider.getUriForFile(album, album.getPackageName() + ".fileprovider",
                new File(dir, "d.mp4"))), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }
}
