package com.photoalbum.listener;

/**
 * Told when the album enters or leaves edit mode.
 */
public interface EditListener {
    /**
     * @param type   0 for the photo page, 1 for the video page
     * @param status true when edit mode starts, false when it ends
     */
    void onEdit(int type, boolean status);
}
