package com.valdelix.macrochip.w.fpv.bean;

/**
 * Holds a float factor and a rect array. The array is stored and returned by reference, not
 * copied.
 */
public class TrackResultBean {
    private float saleFactor;
    private int[] rect;

    public TrackResultBean(float saleFactor, int[] rect){
        this.saleFactor = saleFactor;
        this.rect = rect;
    }

    public float getSaleFactor() {
        return saleFactor;
    }

    public void setSaleFactor(float saleFactor) {
        this.saleFactor = saleFactor;
    }

    public int[] getRect() {
        return rect;
    }

    public void setRect(int[] rect) {
        this.rect = rect;
    }
}
