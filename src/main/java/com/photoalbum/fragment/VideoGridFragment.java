/*
 * Video page: lists avi and mp4 files using the video settings, deletes through the video file
 * helper and shares as video. No frame is decoded; every cell shows the same fixed drawable.
 */
package com.photoalbum.fragment;

import android.widget.ImageView;

import com.photoalbum.entity.Setting;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.macrochip.w.fpv.R;

import java.io.File;

/**
 * Video page of the album (type 1). Every video shows the same placeholder thumbnail.
 */
public class VideoGridFragment extends MediaGridFragment {

    public VideoGridFragment() {
    }

    @Override
    protected int getType() {
        return 1;
    }

    @Override
    protected String[] getExtensions() {
        return new String[]{"avi", "mp4"};
    }

    @Override
    protected int getSpanCount() {
        return Setting.getInstance().getSpanCountVideo();
    }

    @Override
    protected int getEmptyResid() {
        return Setting.getInstance().getEmptyResidVideo();
    }

    @Override
    protected void deleteFile(String path) {
        FileUtils.deleteVideoFile(path);
    }

    @Override
    protected String getMimeType() {
        return "video/*";
    }

    @Override
    protected void showThumbnail(ImageView imageView, File file, int size) {
        // size is ignored here because the same drawable resource is set for every file.
        imageView.setImageResource(R.drawable.ic_media_video);
    }
}
