/*
 * Holds the album's display options in one process-wide object. The host chains setters on
 * getInstance() before the grid pages are built, and the pages read the getters each time they lay
 * out or reload. The fields are plain, with no checks, so a null savePath or an unset resource id
 * reaches the readers as it is.
 */
package com.photoalbum.entity;

import android.graphics.Color;

import java.util.Locale;

/**
 * Album settings shared by the photo and video pages. The host sets them before the pages are
 * created; the setters return this instance so they can be chained.
 */
public class Setting {
    /**
     * Created when the class loads, and the private constructor below stops any other instance, so
     * every caller shares this one.
     */
    private static final Setting INSTANCE = new Setting();

    /**
     * The grids read this to build their date format; the default is the device locale at class
     * load.
     */
    private Locale locale = Locale.getDefault();
    private String savePath;
    /**
     * Columns per row of each grid. The grid divides the screen width by this value and counts
     * anything under 1 as 1 for that division.
     */
    private int spanCountPhoto = 4;
    private int spanCountVideo = 4;
    private int dateColor = Color.BLACK;
    /**
     * Drawable ids shown when a grid has no files; they stay 0 until set.
     */
    private int emptyResidPhoto;
    private int emptyResidVideo;

    private Setting() {
    }

    public static Setting getInstance() {
        return INSTANCE;
    }

    public Setting locale(Locale locale) {
        this.locale = locale;
        return this;
    }

    /**
     * Folder that holds the photos and videos; it must lie under external storage so the files
     * can be shared through the FileProvider.
     */
    public Setting savePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public Setting spanCountPhoto(int spanCountPhoto) {
        this.spanCountPhoto = spanCountPhoto;
        return this;
    }

    public Setting spanCountVideo(int spanCountVideo) {
        this.spanCountVideo = spanCountVideo;
        return this;
    }

    public Setting dateColor(int dateColor) {
        this.dateColor = dateColor;
        return this;
    }

    public Setting emptyResidPhoto(int emptyResidPhoto) {
        this.emptyResidPhoto = emptyResidPhoto;
        return this;
    }

    public Setting emptyResidVideo(int emptyResidVideo) {
        this.emptyResidVideo = emptyResidVideo;
        return this;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getSavePath() {
        return savePath;
    }

    public int getSpanCountPhoto() {
        return spanCountPhoto;
    }

    public int getSpanCountVideo() {
        return spanCountVideo;
    }

    public int getDateColor() {
        return dateColor;
    }

    public int getEmptyResidPhoto() {
        return emptyResidPhoto;
    }

    public int getEmptyResidVideo() {
        return emptyResidVideo;
    }
}
