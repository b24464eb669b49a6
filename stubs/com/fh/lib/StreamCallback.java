// Stand-in for the drone's video SDK (com.fh.lib), which no registry serves: its callbacks.
package com.fh.lib;

/**
 * Called on the receiving thread for each packet and frame from the drone.
 */
public interface StreamCallback {

    /** Each packet as it arrives, with the index of the device that sent it. */
    void onCbData(int devIdx, byte[] data, int outlen);

    /** Each frame's stream data (a JPEG). */
    void StreamDataCallBack(int frameId, int streamType, Define.FrameHead frameInfo, byte[] data, int length);

    /** Each decoded frame as YUV (NV21), with software decoding only. */
    void onUpdateFrame(byte[] yuvData, int width, int height);
}
