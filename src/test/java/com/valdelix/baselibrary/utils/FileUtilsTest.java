/*
 * Checks FileUtils under Robolectric against a temporary folder. It covers the shape of generated
 * file names, that deleting a photo or video also sends one media store delete matching its path,
 * the readable size format, and saving raw bytes as a time-named jpg.
 */
package com.valdelix.baselibrary.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.MediaStore;

import com.valdelix.macrochip.w.fpv.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void namesAreMadeInTheirFolder() {
        // A path two levels below the root that does not exist yet. The parent-directory assertion
        // then shows that createImageFile made it.
        String path = new File(folder.getRoot(), "a/b").getPath();
        File image = FileUtils.createImageFile(path);
        assertTrue(image.getName().matches("IMG_\\d{8}_\\d{7}\\.jpg"));
        assertTrue(image.getParentFile().isDirectory());
        // The patterns fix only digit counts, prefixes and suffixes, so the timestamps in the
        // names are never compared with the clock.
        assertTrue(FileUtils.createRTSPVideoFile(path).matches(".*/\\d{8}_\\d{7}RTSP\\.avi"));
        assertTrue(FileUtils.createVideoFileByGL(path).matches(".*/GL_\\d{8}_\\d{6}\\.mp4"));
    }

    @Test
    public void deletesTellTheMediaStore() throws Exception {
        List<String> mediaStore = TestSupport.mediaStore();
        File photo = folder.newFile("p.jpg");
        File video = folder.newFile("v.avi");
        assertTrue(FileUtils.deleteImageFile(photo.getPath()));
        assertTrue(FileUtils.deleteVideoFile(video.getPath()));
        assertFalse(photo.exists() || video.exists());
        // Deleting a missing file returns false and adds no media store record, which the
        // two-entry list below confirms.
        assertFalse(FileUtils.deleteImageFile(photo.getPath()));
        assertEquals(List.of(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI + " _data like ? [" + photo.getPath() + "%]",
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI + " _data like ? [" + video.getPath() + "%]"), mediaStore);
    }

    @Test
    public void sizesAreReadable() {
        // Zero prints without decimals while 512 gets two, so zero follows a different rule from
        // other sizes. 1536 / 1024 = 1.5 gives 1.50KB.
        assertEquals("0B", FileUtils.getFileSize(0));
        assertEquals("512.00B", FileUtils.getFileSize(512));
        assertEquals("1.50KB", FileUtils.getFileSize(1536));
        assertEquals("5.00MB", FileUtils.getFileSize(5242880));
        assertEquals("2.00GB", FileUtils.getFileSize(2L * 1024 * 1024 * 1024));
    }

    @Test
    public void bytesAreSavedAsATimeNamedJpeg() throws Exception {
        byte[] bytes = {1, 2, 3};
        FileUtils.saveBytesToFile(folder.getRoot().getPath(), bytes);
        File[] files = folder.getRoot().listFiles();
        assertEquals(1, files.length);
        // Exactly one file is written, named with thirteen digits plus .jpg, and its bytes match
        // the input.
        assertTrue(files[0].getName().matches("\\d{13}\\.jpg"));
        assertArrayEquals(bytes, Files.readAllBytes(files[0].toPath()));
    }
}
