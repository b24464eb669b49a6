// Stand-in for the drone's video SDK (com.fh.lib), which no registry serves: the frame header.
package com.fh.lib;

public class Define {

    /** The stream type of a JPEG (MJPEG) frame. */
    public static final int STREAM_TYPE_JPEG = 1;

    /**
     * What the SDK says of one frame.
     */
    public static class FrameHead {
        public int frameId;
        public int width;
        public int height;
        public long timestamp;
    }
}
