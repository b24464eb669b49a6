/*
 * Writes a RIFF AVI with one MJPG video stream through a RandomAccessFile. The constructor writes
 * a fixed 224-byte header with zero sizes: RIFF, an hdrl LIST with avih, a strl LIST with strh and
 * strf, and an open movi LIST. addFrame appends each JPEG as a 00dc chunk and keeps its idx1 entry
 * in memory. close appends idx1 and seeks back to fill in sizes, counts, dimensions and rate. Call
 * addFrame any number of times, then close once; the synchronized methods keep a feeding thread
 * and a closing thread from interleaving.
 */
package com.valdelix.baselibrary.helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Records JPEG frames into a Motion-JPEG AVI file. The header is written with placeholders when
 * the file is opened and patched by {@link #close()}, once the frame count, size and rate are
 * known.
 */
public class MjpegAviWriter {

    /** Frame rate used when it cannot be measured (fewer than two frames). */
    private static final double DEFAULT_FPS = 10;
    /**
     * avih flag saying that an idx1 index follows the data.
     */
    private static final int AVIF_HASINDEX = 0x10;
    /**
     * Set on every index entry, because each MJPEG frame decodes on its own.
     */
    private static final int AVIIF_KEYFRAME = 0x10;
    /** Scale of the stream rate: the rate is frames per 1000 seconds. */
    private static final int RATE_SCALE = 1000;

    // Offsets inside the fixed header.
    private static final int POS_RIFF_SIZE = 4;
    /**
     * Data of avih: 12 bytes for RIFF, 12 for LIST hdrl and 8 for the avih header give 32.
     */
    private static final int POS_AVIH = 32;
    /**
     * 32 plus 56 avih bytes, 12 for LIST strl and 8 for the strh header give 108.
     */
    private static final int POS_STRH = 108;
    /**
     * 108 plus 56 strh bytes and 8 for the strf header give 172.
     */
    private static final int POS_STRF = 172;
    /**
     * 172 plus 40 strf bytes gives 212, where the movi LIST starts; its size field is at 216.
     */
    private static final int POS_MOVI_SIZE = 216;
    /** Position of the 'movi' tag; idx1 offsets count from here. */
    private static final int POS_MOVI = 220;
    private static final int HEADER_SIZE = 224;

    private final RandomAccessFile file;
    /**
     * idx1 entries, 16 bytes per frame, held in memory until close writes them.
     */
    private final ByteArrayOutputStream index = new ByteArrayOutputStream();
    private int frameCount;
    private int width;
    private int height;
    /**
     * Largest frame so far; close writes it as the suggested buffer size.
     */
    private int maxFrameSize;
    /**
     * System.nanoTime of the first and last frames; their difference gives the measured rate.
     */
    private long firstNanos;
    private long lastNanos;
    private boolean closed;

    public MjpegAviWriter(String path) throws IOException {
        file = new RandomAccessFile(path, "rw");
        ByteBuffer b = le(HEADER_SIZE);
        // The RIFF size is left at 0 here and patched at close.
        b.put(tag("RIFF")).putInt(0).put(tag("AVI "));
        // hdrl size 192: 4 for the hdrl tag, 64 for the avih chunk and 124 for the strl LIST.
        b.put(tag("LIST")).putInt(192).put(tag("hdrl"));
        b.put(tag("avih")).putInt(56);
        // avih: µs per frame, max bytes/s, padding, flags, total frames, initial frames, streams,
        // suggested buffer, width, height, 4 reserved
        b.putInt(0).putInt(0).putInt(0).putInt(AVIF_HASINDEX).putInt(0).putInt(0).putInt(1)
                .putInt(0).putInt(0).putInt(0).put(new byte[16]);
        // strl size 116: 4 for the strl tag, 64 for the strh chunk and 48 for the strf chunk.
        b.put(tag("LIST")).putInt(116).put(tag("strl"));
        b.put(tag("strh")).putInt(56);
        // strh: type, handler, flags, priority+language, initial frames, scale, rate, start,
        // length, suggested buffer, quality, sample size, frame rectangle
        b.put(tag("vids")).put(tag("MJPG")).putInt(0).putInt(0).putInt(0).putInt(RATE_SCALE)
                .putInt(0).putInt(0).putInt(0).putInt(0).putInt(-1).putInt(0).put(new byte[8]);
        b.put(tag("strf")).putInt(40);
        // BITMAPINFOHEADER: size, width, height, planes, bit count, compression, image size,
        // x/y pixels per metre, colours used, colours important
        b.putInt(40).putInt(0).putInt(0).putShort((short) 1).putShort((short) 24).put(tag("MJPG"))
                .putInt(0).putInt(0).putInt(0).putInt(0).putInt(0);
        // The movi size starts at 4, its tag alone, and is patched at close.
        b.put(tag("LIST")).putInt(4).put(tag("movi"));
        try {
            // Truncates any older file at this path before the header goes in.
            file.setLength(0);
            file.write(b.array());
        } catch (IOException e) {
            // Closes the file before rethrowing, because the caller never gets an object it could
            // close.
            file.close();
            throw e;
        }
    }

    /**
     * Appends one frame. The first frame sets the video size, read from its SOF marker; it is
     * refused with an IOException when it has none. Ignored after {@link #close()}.
     */
    public synchronized void addFrame(byte[] jpeg) throws IOException {
        if (closed) {
            return;
        }
        if (frameCount == 0) {
            int[] size = jpegSize(jpeg);
            if (size == null) {
                // Thrown before anything is written, so frameCount stays 0 and the next frame is
                // tried as the first.
                throw new IOException("no SOF0/SOF1/SOF2 marker in the first frame");
            }
            width = size[0];
            height = size[1];
        }
        // Seeks to the end each time, because the file pointer is not otherwise guaranteed to be
        // there.
        long offset = file.length();
        file.seek(offset);
        file.write(le(8).put(tag("00dc")).putInt(jpeg.length).array());
        file.write(jpeg);
        // RIFF chunks are padded to an even length; the pad byte is not counted in the chunk size.
        if ((jpeg.length & 1) != 0) {
            file.write(0);
        }
        // The offset counts from the movi tag at 220, so the first frame, at 224, gets 4.
        index.write(le(16).put(tag("00dc")).putInt(AVIIF_KEYFRAME).putInt((int) (offset - POS_MOVI))
                .putInt(jpeg.length).array());
        lastNanos = System.nanoTime();
        if (frameCount == 0) {
            firstNanos = lastNanos;
        }
        frameCount++;
        maxFrameSize = Math.max(maxFrameSize, jpeg.length);
    }

    /**
     * Writes the index and patches the header. The frame rate is (frames - 1) over the time
     * between the first and the last frame, kept within 1..1000 fps.
     */
    public synchronized void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        try {
            // End of the last frame chunk, where idx1 begins; the movi size runs from the movi tag
            // up to here.
            long moviEnd = file.length();
            file.seek(moviEnd);
            file.write(le(8).put(tag("idx1")).putInt(index.size()).array());
            file.write(index.toByteArray());
            long end = file.getFilePointer();

            double seconds = (lastNanos - firstNanos) / 1e9;
            // Example: 101 frames over 10 s give 100 / 10 = 10 fps, 100000 µs per frame and a rate
            // of 10000 at scale 1000. One frame, or no elapsed time, falls back to 10 fps.
            double fps = frameCount < 2 || seconds <= 0 ? DEFAULT_FPS
                    : Math.min(1000, Math.max(1, (frameCount - 1) / seconds));
            // The RIFF size leaves out the 8 bytes of the RIFF tag and the size field itself.
            patch(POS_RIFF_SIZE, le(4).putInt((int) (end - 8)));
            patch(POS_MOVI_SIZE, le(4).putInt((int) (moviEnd - POS_MOVI)));
            patch(POS_AVIH, le(4).putInt((int) Math.round(1e6 / fps)));
            patch(POS_AVIH + 16, le(4).putInt(frameCount));
            // avih fields from offset 28 (suggested buffer, width, height) go in one 12-byte
            // write.
            patch(POS_AVIH + 28, le(12).putInt(maxFrameSize).putInt(width).putInt(height));
            // The rate sits at strh offset 24; with scale 1000 it holds fps times 1000.
            patch(POS_STRH + 24, le(4).putInt((int) Math.round(fps * RATE_SCALE)));
            patch(POS_STRH + 32, le(8).putInt(frameCount).putInt(maxFrameSize));
            patch(POS_STRH + 48, le(8).putShort((short) 0).putShort((short) 0)
                    .putShort((short) width).putShort((short) height));
            patch(POS_STRF + 4, le(8).putInt(width).putInt(height));
            // The image size is reckoned as uncompressed 24-bit: 640 x 480 gives 921600.
            patch(POS_STRF + 20, le(4).putInt(width * height * 3));
        } finally {
            // Closes in finally, so the handle is released even when a patch fails; closed was set
            // first, so a second close does nothing.
            file.close();
        }
    }

    public synchronized int getFrameCount() {
        return frameCount;
    }

    private void patch(long position, ByteBuffer data) throws IOException {
        file.seek(position);
        file.write(data.array());
    }

    /**
     * Width and height from the first SOF0, SOF1 or SOF2 segment, or null when none comes before
     * the image data. The segment holds length (2), precision (1), height (2), width (2).
     */
    static int[] jpegSize(byte[] jpeg) {
        // The data must start with the SOI marker FF D8.
        if (jpeg == null || jpeg.length < 4 || (jpeg[0] & 0xFF) != 0xFF || (jpeg[1] & 0xFF) != 0xD8) {
            return null;
        }
        int i = 2;
        // Each pass needs a marker pair plus a two-byte length inside the array.
        while (i + 3 < jpeg.length) {
            if ((jpeg[i] & 0xFF) != 0xFF) {
                return null;
            }
            int marker = jpeg[i + 1] & 0xFF;
            if (marker == 0xFF) {
                i++; // fill byte
                continue;
            }
            if (marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7)) {
                i += 2; // markers without a length
                continue;
            }
            if (marker == 0xD9 || marker == 0xDA) {
                return null; // end of image or start of scan: no SOF before the data
            }
            // The segment length is big-endian and counts its own two bytes, so the next marker is
            // at i + 2 + length.
            int length = ((jpeg[i + 2] & 0xFF) << 8) | (jpeg[i + 3] & 0xFF);
            if (marker >= 0xC0 && marker <= 0xC2) {
                // Needs bytes up to i + 8, the low byte of the width.
                if (i + 8 >= jpeg.length) {
                    return null;
                }
                // Example: FF C0 00 11 08 01 E0 02 80 gives height 0x01E0 = 480 and width 0x0280 =
                // 640.
                int h = ((jpeg[i + 5] & 0xFF) << 8) | (jpeg[i + 6] & 0xFF);
                int w = ((jpeg[i + 7] & 0xFF) << 8) | (jpeg[i + 8] & 0xFF);
                return new int[]{w, h};
            }
            i += 2 + length;
        }
        return null;
    }

    /**
     * Little-endian, because every RIFF and AVI integer is stored that way.
     */
    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Every caller passes four characters, so each tag is four bytes.
     */
    private static byte[] tag(String fourcc) {
        return fourcc.getBytes(StandardCharsets.US_ASCII);
    }
}
