/*
 * Photo page: lists jpg, jpeg and png files using the photo settings and decodes each thumbnail
 * from the file itself, reduced by a power-of-two sample size to about the cell size.
 */
package com.photoalbum.fragment;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.photoalbum.entity.Setting;
import com.valdelix.baselibrary.utils.FileUtils;

import java.io.File;

/**
 * Photo page of the album (type 0).
 */
public class PhotoFragment extends MediaGridFragment {

    public PhotoFragment() {
    }

    @Override
    protected int getType() {
        return 0;
    }

    @Override
    protected String[] getExtensions() {
        return new String[]{"jpg", "jpeg", "png"};
    }

    @Override
    protected int getSpanCount() {
        return Setting.getInstance().getSpanCountPhoto();
    }

    @Override
    protected int getEmptyResid() {
        return Setting.getInstance().getEmptyResidPhoto();
    }

    @Override
    protected void deleteFile(String path) {
        FileUtils.deleteImageFile(path);
    }

    @Override
    protected String getMimeType() {
        return "image/*";
    }

    /**
     * Decodes the photo with the largest power of two sample size that still leaves both sides
     * at least size pixels.
     */
    @Override
    protected void showThumbnail(ImageView imageView, File file, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // Example: a 4000 x 3000 photo with 270 px cells keeps doubling while 3000/2, /4 and /8
        // stay at or above 270; /16 gives 187, so sample stays 8 and the bitmap is 500 x 375. An
        // unreadable file leaves outWidth and outHeight at -1, so sample stays 1.
        int sample = 1;
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= size) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath(), options));
    }
}
