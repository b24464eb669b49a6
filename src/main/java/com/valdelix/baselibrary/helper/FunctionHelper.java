/*
 * Saves the drone's video to the save folder. photograph writes the latest JPEG frame as it is.
 * recordByGL starts or stops one shared MjpegAviWriter, which the activity feeds with every frame
 * it receives. The recorder and its path are static, so only one recording runs at a time across
 * all activities.
 */
package com.valdelix.baselibrary.helper;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.base.BaseFilterActivity;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photos and recordings of the drone's video, saved in SAVE_PATH.
 */
public class FunctionHelper {

    private static MjpegAviWriter recorder;
    private static String recordPath;

    /**
     * Saves the frame on screen as a JPEG, tells the media store, then calls back. Nothing without
     * a frame.
     */
    public static void photograph(BaseFilterActivity activity, Runnable callback) {
        byte[] frame = activity.getCurrentFrame();
        if (frame == null) {
            LogUtils.e("photograph: no frame");
            return;
        }
        File file = FileUtils.createImageFile(BaseApplication.SAVE_PATH);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The frame is already a JPEG, so its bytes go to disk unchanged.
            out.write(frame);
        } catch (IOException e) {
            LogUtils.e("photograph", e);
            // After a write failure, the callback does not run and no media scan is requested.
            return;
        }
        FileUtils.refreshDatabase(file.getPath());
        callback.run();
    }

    /**
     * Starts or stops recording the frames received into a Motion-JPEG AVI file. The recording has
     * no sound track, so withAudio changes nothing.
     */
    public static synchronized void recordByGL(BaseFilterActivity activity, boolean isRecord, boolean withAudio, OnRecordListener listener) {
        if (isRecord) {
            if (recorder != null) {
                // While already recording, a second start is ignored and onStart is not called
                // again.
                return;
            }
            try {
                recordPath = FileUtils.createRTSPVideoFile(BaseApplication.SAVE_PATH);
                recorder = new MjpegAviWriter(recordPath);
            } catch (IOException e) {
                LogUtils.e("record", e);
                return;
            }
            // Frames reach the writer only after it is fully created; then the listener is told
            // that recording started.
            activity.setRecorder(recorder);
            listener.onStart();
        } else {
            if (recorder == null) {
                return;
            }
            // The activity drops the recorder first, so no new frame arrives while close patches
            // the header; addFrame also ignores frames after close.
            activity.setRecorder(null);
            try {
                recorder.close();
            } catch (IOException e) {
                LogUtils.e("record", e);
            }
            recorder = null;
            // The media scan runs even when close failed, on the path the recorder was opened
            // with.
            FileUtils.refreshDatabase(recordPath);
            listener.onStop();
        }
    }
}
