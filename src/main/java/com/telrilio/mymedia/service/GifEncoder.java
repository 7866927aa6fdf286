package com.telrilio.mymedia.service;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Writes an animated GIF of width x height frames. Each frame gets its own 256-colour table: the
 * most frequent colours of a 5-5-5 histogram. One encoder serves many runs, so start resets the
 * state of a run.
 */
public class GifEncoder {
    int width;
    int height;
    private int repeat = -1;
    private int delay;
    private OutputStream out;
    // LZW dictionary: (prefix << 8 | index) -> code + 1, with the keys in use to clear it fast
    private final int[] dictionary = new int[1 << 20];
    private final int[] usedKeys = new int[4096];
    private int bitBuffer;
    private int bitCount;

    /** Loop count of the animation, 0 for forever; -1 (the default) plays it once. */
    public void setRepeat(int iterations) {
        repeat = iterations;
    }

    /** Delay between frames from frames per second. */
    public void setFrameRate(float fps) {
        if (fps != 0f)
            delay = Math.round(100f / fps);
    }

    /** Begins a new GIF on the stream: header, logical screen and loop extension. */
    public void start(OutputStream os) throws IOException {
        out = os;
        bitBuffer = 0;
        bitCount = 0;
        writeString("GIF89a");
        writeShort(width);
        writeShort(height);
        out.write(0); // no global colour table: each frame has its own
        out.write(0);
        out.write(0);
        if (repeat >= 0) {
            out.write(new byte[]{0x21, (byte) 0xFF, 11});
            writeString("NETSCAPE2.0");
            out.write(new byte[]{3, 1});
            writeShort(repeat);
            out.write(0);
        }
    }

    /** Adds one frame, scaled to width x height when its size differs. */
    public void addFrame(Bitmap frame) throws IOException {
        if (frame.getWidth() != width || frame.getHeight() != height)
            frame = Bitmap.createScaledBitmap(frame, width, height, false);
        int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        int[] palette = new int[256];
        byte[] indices = quantize(argb, palette);

        out.write(new byte[]{0x21, (byte) 0xF9, 4, 0});
        writeShort(delay);
        out.write(new byte[]{0, 0});

        out.write(0x2C);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        out.write(0x87); // local colour table of 256 entries, not interlaced
        for (int colour : palette) {
            out.write(colour >> 16);
            out.write(colour >> 8);
            out.write(colour);
        }
        writeLzw(indices);
    }

    /** Ends the GIF with its trailer. */
    public void finish() throws IOException {
        out.write(0x3B);
        out.flush();
    }

    /** Picks the 256 most frequent 15-bit colours (averaged) and maps every pixel to the nearest. */
    private static byte[] quantize(int[] argb, int[] palette) {
        int[] count = new int[32768];
        long[] sum = new long[32768 * 3];
        for (int c : argb) {
            int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
            int bin = ((r >> 3) << 10) | ((g >> 3) << 5) | (b >> 3);
            count[bin]++;
            sum[bin * 3] += r;
            sum[bin * 3 + 1] += g;
            sum[bin * 3 + 2] += b;
        }
        List<Integer> bins = new ArrayList<>();
        for (int bin = 0; bin < count.length; bin++)
            if (count[bin] > 0)
                bins.add(bin);
        Collections.sort(bins, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return count[b] - count[a];
            }
        });
        int colours = Math.min(256, bins.size());
        for (int i = 0; i < colours; i++) {
            int bin = bins.get(i);
            palette[i] = (int) (sum[bin * 3] / count[bin]) << 16 | (int) (sum[bin * 3 + 1] / count[bin]) << 8
                    | (int) (sum[bin * 3 + 2] / count[bin]);
        }
        int[] map = new int[32768];
        for (int i = 0; i < bins.size(); i++) {
            int bin = bins.get(i);
            if (i < colours) {
                map[bin] = i;
                continue;
            }
            int r = (bin >> 10) << 3 | 4, g = ((bin >> 5) & 31) << 3 | 4, b = (bin & 31) << 3 | 4;
            int best = 0, bestDistance = Integer.MAX_VALUE;
            for (int p = 0; p < colours; p++) {
                int dr = r - ((palette[p] >> 16) & 0xFF), dg = g - ((palette[p] >> 8) & 0xFF), db = b - (palette[p] & 0xFF);
                int distance = dr * dr + dg * dg + db * db;
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = p;
                }
            }
            map[bin] = best;
        }
        byte[] indices = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            indices[i] = (byte) map[((c >> 19) & 31) << 10 | ((c >> 11) & 31) << 5 | ((c >> 3) & 31)];
        }
        return indices;
    }

    /** LZW-compresses 8-bit indices into data sub-blocks. */
    private void writeLzw(byte[] indices) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int clear = 256, next = clear + 2, size = 9, used = 0;
        writeCode(data, clear, size);
        int prefix = indices[0] & 0xFF;
        for (int i = 1; i < indices.length; i++) {
            int index = indices[i] & 0xFF;
            int key = prefix << 8 | index;
            if (dictionary[key] != 0) {
                prefix = dictionary[key] - 1;
                continue;
            }
            writeCode(data, prefix, size);
            // The reader widens its codes one entry later than the writer adds them
            if (next >= 1 << size && size < 12)
                size++;
            if (next < 4096) {
                dictionary[key] = next++ + 1;
                usedKeys[used++] = key;
            } else {
                writeCode(data, clear, size);
                while (used > 0)
                    dictionary[usedKeys[--used]] = 0;
                next = clear + 2;
                size = 9;
            }
            prefix = index;
        }
        writeCode(data, prefix, size);
        if (next >= 1 << size && size < 12)
            size++;
        writeCode(data, clear + 1, size);
        if (bitCount > 0)
            data.write(bitBuffer);
        bitBuffer = 0;
        bitCount = 0;
        while (used > 0)
            dictionary[usedKeys[--used]] = 0;

        out.write(8);
        byte[] bytes = data.toByteArray();
        for (int offset = 0; offset < bytes.length; offset += 255) {
            int length = Math.min(255, bytes.length - offset);
            out.write(length);
            out.write(bytes, offset, length);
        }
        out.write(0);
    }

    private void writeCode(ByteArrayOutputStream data, int code, int size) {
        bitBuffer |= code << bitCount;
        bitCount += size;
        while (bitCount >= 8) {
            data.write(bitBuffer);
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
    }

    private void writeShort(int value) throws IOException {
        out.write(value);
        out.write(value >> 8);
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++)
            out.write(s.charAt(i));
    }
}
