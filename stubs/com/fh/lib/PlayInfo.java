// Stand-in for the drone's video SDK (com.fh.lib), which no registry serves: the decoder setting.
package com.fh.lib;

/**
 * How received frames are decoded: 1 software decoding, which also hands each frame on as YUV;
 * 0 hardware decoding straight to the screen, which hands on the stream data only.
 */
public class PlayInfo {
    public static int decodeType = 1;
}
