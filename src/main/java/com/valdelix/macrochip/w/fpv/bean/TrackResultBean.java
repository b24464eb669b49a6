/*
 * Holds a float scale factor and an int array rect; the constructor and setter store the array
 * reference as given, and the getter returns that same array.
 */
package com.valdelix.macrochip.w.fpv.bean;

public class TrackResultBean {
    private float scaleFactor;
    private int[] rect;

    public TrackResultBean(float scaleFactor, int[] rect){
        this.scaleFactor = scaleFactor;
        this.rect = rect;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public int[] getRect() {
        return rect;
    }

    public void setRect(int[] rect) {
        this.rect = rect;
    }
}
