// Stand-in for the drone's video SDK (com.fh.lib), which no registry serves. It receives the drone
// stand-in's video (TCP packets: device index, frame id, JPEG length, JPEG) and calls back.
package com.fh.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Receives the drone's video while started, reconnecting every second when the drone is away.
 */
public class StreamPlayer {

    /** The receiving thread while playing; a thread that is no longer this one ends. */
    private volatile Thread worker;
    private volatile Socket socket;

    public synchronized void start(final InetAddress address, final int port, final StreamCallback callback) {
        if (worker != null) {
            return;
        }
        worker = new Thread(() -> {
            while (isPlaying()) {
                try (Socket s = new Socket()) {
                    s.connect(new InetSocketAddress(address, port), 1000);
                    socket = s;
                    if (isPlaying()) {
                        receive(new DataInputStream(s.getInputStream()), callback);
                    }
                } catch (IOException e) {
                    // the drone is away or the stream ended: try again
                }
                sleep(1000);
            }
        }, "video-receive");
        worker.start();
    }

    private boolean isPlaying() {
        return worker == Thread.currentThread();
    }

    public synchronized void stop() {
        worker = null;
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void receive(DataInputStream in, StreamCallback callback) throws IOException {
        while (isPlaying()) {
            int devIdx = in.readUnsignedByte();
            int frameId = in.readInt();
            int length = in.readInt();
            byte[] packet = new byte[9 + length];
            packet[0] = (byte) devIdx;
            packet[1] = (byte) (frameId >> 24);
            packet[2] = (byte) (frameId >> 16);
            packet[3] = (byte) (frameId >> 8);
            packet[4] = (byte) frameId;
            packet[5] = (byte) (length >> 24);
            packet[6] = (byte) (length >> 16);
            packet[7] = (byte) (length >> 8);
            packet[8] = (byte) length;
            in.readFully(packet, 9, length);
            callback.onCbData(devIdx, packet, packet.length);

            byte[] jpeg = new byte[length];
            System.arraycopy(packet, 9, jpeg, 0, length);
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, length);
            if (bitmap == null) {
                continue;
            }
            Define.FrameHead head = new Define.FrameHead();
            head.frameId = frameId;
            head.width = bitmap.getWidth();
            head.height = bitmap.getHeight();
            head.timestamp = System.currentTimeMillis();
            callback.StreamDataCallBack(frameId, Define.STREAM_TYPE_JPEG, head, jpeg, length);
            if (PlayInfo.decodeType != 0) {
                callback.onUpdateFrame(toNv21(bitmap), head.width, head.height);
            }
            bitmap.recycle();
        }
    }

    /**
     * The frame as NV21: the Y plane, then interleaved V and U at half resolution.
     */
    private static byte[] toNv21(Bitmap bitmap) {
        int width = bitmap.getWidth() & ~1;
        int height = bitmap.getHeight() & ~1;
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] yuv = new byte[width * height * 3 / 2];
        int uvIndex = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int c = argb[j * width + i];
                int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
                yuv[j * width + i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((j & 1) == 0 && (i & 1) == 0) {
                    yuv[uvIndex++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    yuv[uvIndex++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return yuv;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }
}
