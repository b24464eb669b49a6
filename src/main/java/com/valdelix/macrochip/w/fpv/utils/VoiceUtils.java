/*
 * Copies bundled assets to app storage: the voice model folder into internal files for the speech
 * recognizer, and the music folder into the external cache on a background thread. Each entry
 * point first checks whether the target already holds the asset names and copies only when
 * something is missing. Asset names containing a dot are treated as files and names without one as
 * folders, which drives the recursion in checkFileExists and copyAssets. Copy failures are
 * printed, and the loop moves on to the next entry.
 */
package com.valdelix.macrochip.w.fpv.utils;

import android.content.Context;

import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VoiceUtils {

    /**
     * Asset folder name, and also the subfolder name under the external cache directory.
     */
    private static final String OUT_DIR = "music";

    /**
     * Runs on the caller's thread. Call it before constructing the speech recognizer, which reads
     * its models from this folder.
     */
    public static void initVoiceFile(Context context) {
        File fileDir = new File(context.getFilesDir(), "voice");
        // The check runs twice, once for the log and once for the decision.
        LogUtils.i(checkFileExists(context, "voice", fileDir));
        if (checkFileExists(context, "voice", fileDir)) {
            return;
        }

        try {
            // Each top-level entry under voice, such as a model folder, is copied as a folder of
            // files one level deep.
            String[] fileNames = context.getResources().getAssets().list("voice");
            for (String name : fileNames) {
                copyAssetsFile(context, "voice/" + name, new File(fileDir, name));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用递归检查文件存在
     *
     * @param context
     * @param assetsPath
     * @param file
     * @return
     */
    private static boolean checkFileExists(Context context, String assetsPath, File file) {
        // A missing or empty directory counts as absent, and so does any entry missing at any depth.
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                return false;
            }
            else {
                try {
                    for (String name : context.getResources().getAssets().list(assetsPath)) {
                        // Names without a dot are checked recursively as folders. A name with a
                        // dot only needs to exist; its size is not compared.
                        if (!name.contains(".")) {
                            if (!checkFileExists(context, assetsPath + "/" + name, new File(file, name))) {
                                return false;
                            }
                        }
                        else {
                            File name_file = new File(file, name);
                            if (!name_file.exists()) {
                                return false;
                            }
                        }
                    }
                    // Reached only when every listed asset was found.
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached after listing the assets failed, which counts as missing.
            return false;
        }
        else {
            return false;
        }
    }

    private static void copyAssetsFile(Context context, String assetsPath, File targetFile) {
        String[] fileNames;
        try {
            // If the folder cannot be listed, nothing is created or copied.
            fileNames = context.getResources().getAssets().list(assetsPath);
        } catch (IOException e) {
            return;
        }
        //复制的文件是文件夹
        if (!targetFile.exists()) {
            targetFile.mkdirs();
        }

        //遍历文件夹
        for (String name : fileNames) {
            try {
                File outFile = new File(targetFile, name);
                // An existing file is deleted and rewritten in full, so a re-run replaces stale
                // copies.
                if (outFile.exists()) {
                    outFile.delete();
                }
                // Every child is opened as a file; there is no recursion into subfolders here.
                InputStream input = context.getAssets().open(assetsPath + "/" + name);
                OutputStream output = new FileOutputStream(outFile);
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at the end of the stream, which ends the copy loop.
                while ((length = input.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }
                output.flush();
                output.close();
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void initMusicFile(final Context context) {
        // Copying runs on a new thread, so the caller is not blocked and gets no signal when it
        // finishes.
        new Thread() {
            @Override
            public void run() {
                super.run();
                long time = System.currentTimeMillis();
                // The whole music folder is recopied when the target is missing, empty, or lacks
                // any top-level asset name.
                File targetFile = new File(context.getExternalCacheDir(), OUT_DIR);
                if (!targetFile.exists()) {
                    copyAssets(context, OUT_DIR, targetFile.getPath());
                }
                else {
                    File[] files = targetFile.listFiles();
                    if (files == null || files.length == 0) {
                        copyAssets(context, OUT_DIR, targetFile.getPath());
                    }
                    else {
                        try {
                            // Only top-level names are compared. The first missing one triggers a
                            // full recopy and ends the scan.
                            for (String name : context.getResources().getAssets().list(OUT_DIR)) {
                                File name_file = new File(targetFile, name);
                                if (!name_file.exists()) {
                                    copyAssets(context, OUT_DIR, targetFile.getPath());
                                    break;
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Logs the elapsed time in milliseconds.
                LogUtils.print("写音乐文件耗时", System.currentTimeMillis() - time);
            }
        }.start();
    }

    public static File getMusicDir(Context context) {
        return new File(context.getExternalCacheDir(), OUT_DIR);
    }

    /**
     * 拷贝assets目录下的资源文件到指定文件目录
     *
     * @param context
     * @param assetsPath assets目录下的资源文件目录path
     * @param outPath    文件夹路径out
     */
    private static void copyAssets(Context context, String assetsPath, String outPath) {
        String[] fileNames;
        try {
            fileNames = context.getResources().getAssets().list(assetsPath);
        } catch (IOException e) {
            return;
        }
        //复制的文件是文件夹
        File outFile = new File(outPath);
        if (!outFile.exists()) {
            outFile.mkdirs();
        }

        //遍历文件夹
        for (String name : fileNames) {
            try {
                if (name.contains(".")) {//文件
                    File file = new File(outFile, name);
                    if (file.exists()) {
                        file.delete();
                    }

                    InputStream input;
                    // An empty assetsPath means the asset root, where names are opened without a
                    // folder prefix.
                    if (assetsPath.length() != 0) {
                        input = context.getAssets().open(assetsPath + "/" + name);
                    } else {
                        input = context.getAssets().open(name);
                    }

                    OutputStream output = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = input.read(buffer)) > 0) {
                        output.write(buffer, 0, length);
                    }

                    input.close();
                    output.close();
                } else {//文件夹
                    if (assetsPath.length() == 0) {
                        // Recurses into the subfolder, applying the same root rule to build the
                        // child path.
                        copyAssets(context, name, new File(outFile, name).getPath());
                    } else {
                        copyAssets(context, assetsPath + "/" + name, new File(outFile, name).getPath());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same folder that initVoiceFile fills.
     */
    public static String getVoiceFilePath(Context context) {
        return new File(context.getFilesDir(), "voice").getPath();
    }
}
