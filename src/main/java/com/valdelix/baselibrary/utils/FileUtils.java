/*
 * Builds timestamped file paths for photos and videos, deletes media files, formats byte counts
 * and writes byte arrays to disk, all through static methods with no shared state. The path
 * creators format the current time, add a prefix or marker and an extension, usually create the
 * missing parent directory, and return either the File or its canonical path. The name-only
 * creators return a bare timestamp string. The delete methods remove the file and then the
 * matching MediaStore rows, while the refresh methods ask the media scanner to index a path. Only
 * saveBytesToFile creates a regular file.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.valdelix.baselibrary.base.BaseApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件操作类
 */
public class FileUtils {

    /**
     * 创建图片文件(jpg)
     */
    public static File createImageFile(String path) {
        // The pattern's "sss" pads seconds to three digits, so 7 seconds becomes "007". Names are
        // unique only to the second, so two calls within the same second give the same File.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmsss", Locale.ENGLISH).format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        File imageFile = new File(path, imageFileName);
        // The parent is the path argument. mkdirs creates every missing level, and its result is
        // not checked, so a failure shows only when the file is later written.
        if (!imageFile.getParentFile().exists()) {
            imageFile.getParentFile().mkdirs();
        }
        return imageFile;
    }


    /**
     * 创建测试图片文件(jpg)
     */
    public static File createTestImageFile(String path) {
        // Same naming and directory steps as createImageFile, with a TEST_ prefix instead of IMG_.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmsss", Locale.ENGLISH).format(new Date());
        String imageFileName = "TEST_" + timeStamp + ".jpg";
        File imageFile = new File(path, imageFileName);
        if (!imageFile.getParentFile().exists()) {
            imageFile.getParentFile().mkdirs();
        }
        return imageFile;
    }

    /**
     * 创建VGA2图片文件(jpg)
     */
    public static File createImageVGA2File(String path) {
        // Same as createImageFile with an IMG_VGA2_ prefix; only the prefix tells these files
        // apart.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmsss", Locale.ENGLISH).format(new Date());
        String imageFileName = "IMG_VGA2_" + timeStamp + ".jpg";
        File imageFile = new File(path, imageFileName);
        if (!imageFile.getParentFile().exists()) {
            imageFile.getParentFile().mkdirs();
        }
        return imageFile;
    }

    /**
     * 创建H264视频文件(.h264)
     */
    public static String createH264VideoFile(String path) {
        // No Locale is passed, so formatting follows the device's default locale, unlike the image
        // creators that fix Locale.ENGLISH. "sss" again pads seconds to three digits.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmsss").format(new Date());
        String videoFileName = timeStamp + ".h264";
        File videoFile = new File(path, videoFileName);
        if (!videoFile.getParentFile().exists()) {
            videoFile.getParentFile().mkdirs();
        }
        String filePath = null;
        try {
            // getCanonicalPath resolves "." and ".." segments. If it throws, the stack trace is
            // printed and null is returned, so callers must handle a null path.
            filePath = videoFile.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }


    /**
     * 创建视频文件(.mp4)
     */
    public static String createVideoFile(String path) {
        // Unlike the .h264 and .avi creators, this pattern uses "ss", which gives two-digit
        // seconds.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String videoFileName = timeStamp + ".mp4";
        File videoFile = new File(path, videoFileName);
        if (!videoFile.getParentFile().exists()) {
            videoFile.getParentFile().mkdirs();
        }
        String filePath = null;
        try {
            filePath = videoFile.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * 加速或变慢生成的视频
     */
    public static String createVideoFileByScale(String path) {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The Video_ prefix keeps these names apart from createVideoFile's bare timestamp names in
        // the same directory.
        String videoFileName = "Video_" + timeStamp + ".mp4";
        File videoFile = new File(path, videoFileName);
        if (!videoFile.getParentFile().exists()) {
            videoFile.getParentFile().mkdirs();
        }
        String filePath = null;
        try {
            filePath = videoFile.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }


    /**
     * Same steps as createVideoFile, with a GL_ prefix on the name.
     */
    public static String createVideoFileByGL(String path) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String videoFileName = "GL_" + timeStamp + ".mp4";
        File videoFile = new File(path, videoFileName);
        if (!videoFile.getParentFile().exists()) {
            videoFile.getParentFile().mkdirs();
        }
        String filePath = null;
        try {
            filePath = videoFile.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }


    /**
     * 创建RTSP视频文件(.avi)
     */
    public static String createRTSPVideoFile(String path) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmsss").format(new Date());
        // The RTSP marker follows the timestamp rather than preceding it, so these names start
        // with the date digits like the .h264 and .mp4 names.
        String videoFileName = timeStamp + "RTSP" + ".avi";
        File videoFile = new File(path, videoFileName);
        if (!videoFile.getParentFile().exists()) {
            videoFile.getParentFile().mkdirs();
        }
        String filePath = null;
        try {
            filePath = videoFile.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * 创建Mj播放的视频名
     */
    public static String createMjVideoFileName() {
        // Returns only a base name, with no directory or extension; callers add both. It uses the
        // same timestamp form as the Mj image name, so a photo and a video taken in the same
        // second get identical base names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmsss").format(new Date());
        return timeStamp + "MJ";
    }

    /**
     * 创建低帧率(TimeLapse)视频文件
     *
     * @param path 视频保存路径
     * @return 文件路径
     */
    public static String createTimeLapseVideoFile(String path) {
        // Locale.getDefault() is passed explicitly here, matching what the patterns without a
        // locale use implicitly.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String videoFileName = "TimeLapse_" + timeStamp + ".mp4";
        // No parent directory is created here, so the directory must exist before anything writes
        // to the returned path.
        File videoFile = new File(path, videoFileName);
        String filePath = null;
        try {
            filePath = videoFile.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * 创建播放的视频目录
     */
    public static String createMjVideoDir(String path) {
        File videoFile = new File(path);
        // mkdir creates only the last path segment, so it succeeds only when the parent already
        // exists. Its result is not checked, and the canonical path is returned either way.
        if (!videoFile.exists()) {
            videoFile.mkdir();
        }
        String filePath = null;
        try {
            filePath = videoFile.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * 创建Mj播放照片
     */
    public static String createMjImageFileName() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmsss").format(new Date());
        return timeStamp + "MJ";
    }

    /**
     * 创建播放的照片目录
     */
    public static String createMjImageDir(String path) {
        // Same steps as createMjVideoDir, applied to the photo directory.
        File imageFile = new File(path);
        if (!imageFile.exists()) {
            imageFile.mkdir();
        }
        String filePath = null;
        try {
            filePath = imageFile.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(String srcPath) {
        File file = new File(srcPath);
        // Returns false both for a missing file and for a failed delete, so callers cannot tell
        // the two apart.
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 删除图片文件，并刷新媒体库
     */
    public static boolean deleteImageFile(String srcPath) {
        File file = new File(srcPath);
        if (file.exists()) {
            // The file is deleted before the MediaStore rows. The row deletion runs even when
            // file.delete() fails, and only the file result is returned.
            boolean delete = file.delete();
            // The LIKE pattern appends % to the path, so every MediaStore image row whose stored
            // path starts with this path is removed, not only an exact match.
            String selection = MediaStore.Images.Media.DATA + " like ?";
            BaseApplication application = BaseApplication.getInstance();
            int deleteCount = application.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    selection, new String[]{file.getPath() + "%"});
            if (deleteCount > 0) {
                LogUtils.d("刷新相册成功");
            }
            return delete;
        }
        return false;
    }

    /**
     * 删除视频文件，并刷新媒体库
     */
    public static boolean deleteVideoFile(String srcPath) {
        File file = new File(srcPath);
        if (file.exists()) {
            boolean delete = file.delete();
            // Mirrors deleteImageFile against the video table: rows whose stored path starts with
            // this path are removed, and the result reports only the file deletion.
            String selection = MediaStore.Video.Media.DATA + " like ?";
            BaseApplication application = BaseApplication.getInstance();
            int deleteCount = application.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    selection, new String[]{file.getPath() + "%"});
            if (deleteCount > 0) {
                LogUtils.d("刷新相册成功");
            }
            return delete;
        }
        return false;
    }

    /**
     * Picks the largest unit whose bound length stays under, dividing by powers of 1024. For
     * example, 1536 gives 1.5 and "1.50KB", 512 gives "512.00B", and 3221225472 gives "3.00GB".
     */
    public static String getFileSize(long length) {
        // "#.00" always prints two decimals. A DecimalFormat built from a pattern uses the default
        // locale's symbols, so the separator may be a comma.
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        if (length == 0) return "0B";
        if (length < 1024) {
            return decimalFormat.format((double) length) + "B";
        } else if (length < 1024 * 1024) {
            return decimalFormat.format(length / 1024.0) + "KB";
        } else if (length < 1024 * 1024 * 1024) {
            return decimalFormat.format(length / (1024.0 * 1024)) + "MB";
        } else {
            return decimalFormat.format(length / (1024.0 * 1024 * 1024)) + "GB";
        }
    }

    /**
     * 刷新媒体文件
     *
     * @param context
     * @param file
     */
    public static void refreshMediaFile(Context context, File file) {
        // Broadcasts a scan request for one file URI. Unlike refreshDatabase, it uses the caller's
        // context and gives no completion callback.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                .fromFile(file)));
    }

    /**
     * 刷新媒体文件
     *
     * @param srcPath source path
     */
    public static void refreshDatabase(final String srcPath) {
        // Null or empty paths are ignored rather than passed to the scanner.
        if (TextUtils.isEmpty(srcPath)) {
            return;
        }
        // Passing null MIME types lets the scanner infer the type from the file extension. The
        // scan runs asynchronously, so this method returns before indexing ends.
        MediaScannerConnection.scanFile(BaseApplication.getInstance(), new String[]{srcPath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // The callback gets a null uri when the scan failed, so success is logged
                        // only when a uri is present.
                        if (uri != null)
                            LogUtils.d("刷新相册成功", path, uri.getPath());
                    }
                });
    }


    /**
     * 把内存转换成文件
     * @param filePath    路径
     * @param buffer       内存
     * @return false when the file could not be written
     */
    public static boolean saveBytesToFile (String filePath, byte[] buffer) {
        // filePath is a directory, not a file: the file inside it is named by the current
        // millisecond plus .jpg. The directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        File file = new File(filePath, System.currentTimeMillis() + ".jpg");
        BufferedOutputStream bw = null;
        try {
            bw = new BufferedOutputStream(new FileOutputStream(file));
            bw.write(buffer);
            bw.flush();
            // The finally block still closes the stream before true reaches the caller.
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {

                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an exception has been caught and printed.
        return false;
    }
}
