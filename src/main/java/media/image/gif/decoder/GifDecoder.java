/*
 * Turns GIF bytes into a list of full-screen ARGB bitmaps in two stages. read must run first: it
 * walks the block stream and stores each image as a Frame, holding its descriptor, colour table,
 * compressed data and the graphic control values that came before it. It also resets earlier
 * state, so one decoder can be reused. decode then decompresses every Frame, paints it over a
 * shared canvas array, saves the canvas as a Bitmap and applies the frame's disposal before the
 * next one. getFrame needs decode; getFrameCount and getDelay need only read.
 */
package media.image.gif.decoder;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a GIF (87a/89a) stream and builds every frame as a full-size ARGB_8888 bitmap, composited
 * with the disposal each frame asks for. A stream that is not a GIF or ends early makes read throw;
 * broken image data makes decode throw.
 */
public class GifDecoder {

    /** One image block as read: its place, colours, control values and compressed data. */
    private static class Frame {
        int x, y, w, h;
        boolean interlace;
        int[] table;
        /**
         * -1 means no transparent index, so every colour index from 0 to 255 is drawn.
         */
        int transIndex = -1;
        int dispose;
        int delay;
        int codeSize;
        byte[] data;
    }

    private InputStream in;
    private int width;
    private int height;
    private int[] globalTable;
    private final List<Frame> frames = new ArrayList<>();
    private final List<Bitmap> bitmaps = new ArrayList<>();
    // Graphic control values waiting for the next image block
    private int delay;
    /**
     * Held between a graphic control extension and the next image block; readImage copies these
     * into its Frame and then resets them.
     */
    private int transIndex = -1;
    private int dispose;

    /**
     * Parses the header, the logical screen, the colour tables, the extensions and the image
     * blocks up to the trailer.
     */
    public void read(InputStream is) throws IOException {
        in = is;
        frames.clear();
        bitmaps.clear();
        globalTable = null;
        delay = 0;
        transIndex = -1;
        dispose = 0;
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 6; i++)
            id.append((char) read());
        // Only the first three characters of the six-byte signature are compared, so any version
        // suffix is accepted.
        if (!id.toString().startsWith("GIF"))
            throw new IOException("Not a GIF file");
        width = readShort();
        height = readShort();
        int packed = read();
        read(); // background colour index: disposed areas become transparent
        read(); // pixel aspect ratio
        if ((packed & 0x80) != 0)
            globalTable = readTable(2 << (packed & 7));
        while (true) {
            // The loop ends only at the trailer block. An unknown introducer or an early end of
            // stream throws, and extensions other than graphic control are skipped sub-block by
            // sub-block.
            int code = read();
            if (code == 0x2C) {
                readImage();
            } else if (code == 0x21) {
                if (read() == 0xF9)
                    readGraphicControl();
                else
                    skipBlocks();
            } else if (code == 0x3B) {
                break;
            } else {
                throw new IOException("Bad GIF block " + code);
            }
        }
        if (frames.isEmpty())
            throw new IOException("GIF has no image");
    }

    /** Decompresses the images and draws them in turn onto the logical screen. */
    public void decode() throws IOException {
        bitmaps.clear();
        // Every frame is drawn onto this one array in turn, so a frame that covers only a small
        // region still yields a complete picture.
        int[] canvas = new int[width * height];
        for (Frame f : frames) {
            int[] table = f.table != null ? f.table : globalTable;
            if (table == null)
                throw new IOException("GIF image without colour table");
            byte[] pixels = decodeLzw(f.data, f.codeSize, f.w * f.h);
            // Disposal 3 restores what was on screen before this frame, so the canvas is copied
            // before it is drawn over.
            int[] saved = f.dispose == 3 ? canvas.clone() : null;
            for (int row = 0; row < f.h; row++) {
                // Interlaced images store rows out of order; interlacedRow maps each stored row to
                // its screen row.
                int y = f.y + (f.interlace ? interlacedRow(row, f.h) : row);
                if (y >= height)
                    continue;
                for (int col = 0; col < f.w; col++) {
                    int x = f.x + col;
                    int index = pixels[row * f.w + col] & 0xFF;
                    // Transparent pixels and pixels past the right edge leave the canvas
                    // untouched. An index beyond a short colour table paints 0, a fully
                    // transparent pixel.
                    if (x < width && index != f.transIndex)
                        canvas[y * width + x] = index < table.length ? table[index] : 0;
                }
            }
            bitmaps.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
            // Disposal 2 clears only the frame's own rectangle, clipped to the screen, to
            // transparent before the next frame is drawn.
            if (f.dispose == 2) {
                for (int y = f.y; y < Math.min(height, f.y + f.h); y++)
                    for (int x = f.x; x < Math.min(width, f.x + f.w); x++)
                        canvas[y * width + x] = 0;
            } else if (saved != null) {
                // Puts back the copy taken before drawing. Any other disposal value, 0 or 1
                // included, leaves the frame on the canvas.
                canvas = saved;
            }
        }
    }

    public int getFrameCount() {
        return frames.size();
    }

    public Bitmap getFrame(int n) {
        return bitmaps.get(n);
    }

    /** Delay of frame n in milliseconds. */
    public int getDelay(int n) {
        return frames.get(n).delay;
    }

    private int read() throws IOException {
        int b = in.read();
        if (b < 0)
            throw new EOFException("GIF file cut short");
        return b;
    }

    private int readShort() throws IOException {
        // Little-endian: the bytes 0x2C, 0x01 give 0x012C = 300.
        return read() | (read() << 8);
    }

    private int[] readTable(int size) throws IOException {
        int[] table = new int[size];
        for (int i = 0; i < size; i++)
            table[i] = 0xFF000000 | (read() << 16) | (read() << 8) | read();
        return table;
    }

    private void readGraphicControl() throws IOException {
        read(); // block size
        int packed = read();
        // The disposal method sits in bits 2 to 4 and the transparency flag in bit 0: packed 0x09
        // gives dispose 2 with the transparent index in use.
        dispose = (packed & 0x1C) >> 2;
        // GIF delays are in hundredths of a second, so a stored 5 becomes 50 ms.
        delay = readShort() * 10;
        int index = read();
        transIndex = (packed & 1) != 0 ? index : -1;
        // Consumes the block terminator and any further sub-blocks.
        skipBlocks();
    }

    private void readImage() throws IOException {
        Frame f = new Frame();
        f.x = readShort();
        f.y = readShort();
        f.w = readShort();
        f.h = readShort();
        int packed = read();
        f.interlace = (packed & 0x40) != 0;
        if ((packed & 0x80) != 0)
            f.table = readTable(2 << (packed & 7));
        f.transIndex = transIndex;
        f.dispose = dispose;
        f.delay = delay;
        f.codeSize = read();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Image data arrives as sub-blocks, each led by its length and ended by a zero length;
        // they are joined into one array.
        for (int size = read(); size > 0; size = read())
            for (int i = 0; i < size; i++)
                data.write(read());
        f.data = data.toByteArray();
        frames.add(f);
        // Control values apply to the one image that follows them
        delay = 0;
        transIndex = -1;
        dispose = 0;
    }

    private void skipBlocks() throws IOException {
        for (int size = read(); size > 0; size = read())
            for (int i = 0; i < size; i++)
                read();
    }

    /** Screen row of the n-th stored row of an interlaced image (passes from 0/8, 4/8, 2/4, 1/2). */
    private static int interlacedRow(int n, int h) {
        // Pass sizes for a height: for h = 10 the passes hold 2, 1 and 2 rows and the last pass 5.
        // Stored rows 0 to 9 then map to screen rows 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
        int pass1 = (h + 7) / 8, pass2 = (h + 3) / 8, pass3 = (h + 1) / 4;
        if (n < pass1)
            return n * 8;
        n -= pass1;
        if (n < pass2)
            return 4 + n * 8;
        n -= pass2;
        if (n < pass3)
            return 2 + n * 4;
        return 1 + (n - pass3) * 2;
    }

    /** Variable-length LZW decompression into count colour indices. */
    private static byte[] decodeLzw(byte[] data, int minSize, int count) throws IOException {
        // Codes are at most 12 bits wide, so the minimum size plus one must stay within 12.
        if (minSize < 1 || minSize > 11)
            throw new IOException("Bad LZW code size " + minSize);
        byte[] out = new byte[count];
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        // One more than the table size, to leave room for the extra first character pushed when a
        // code names the entry still being built.
        byte[] stack = new byte[4097];
        // With minSize 2, clear is 4, end is 5, the first new entry is 6, and codes start 3 bits
        // wide.
        int clear = 1 << minSize, end = clear + 1;
        for (int i = 0; i < clear; i++)
            suffix[i] = (byte) i;
        int size = minSize + 1, mask = (1 << size) - 1, avail = clear + 2;
        int old = -1, first = 0, datum = 0, bits = 0, pos = 0, n = 0;
        while (n < count) {
            // Bits are taken low end first: each new byte is shifted above the bits still held.
            while (bits < size) {
                if (pos >= data.length)
                    return out; // data ended early: the rest stays index 0
                datum |= (data[pos++] & 0xFF) << bits;
                bits += 8;
            }
            int code = datum & mask;
            datum >>>= size;
            bits -= size;
            if (code == clear) {
                size = minSize + 1;
                mask = (1 << size) - 1;
                avail = clear + 2;
                old = -1;
                continue;
            }
            if (code == end)
                break;
            // After a clear code the next code must be a root code, which outputs itself and seeds
            // old and first.
            if (old == -1) {
                if (code > clear)
                    throw new IOException("Bad LZW code " + code);
                out[n++] = suffix[code];
                old = first = code;
                continue;
            }
            if (code > avail)
                throw new IOException("Bad LZW code " + code);
            int current = code, top = 0;
            // A code equal to the next free slot names old's string followed by its own first
            // character.
            if (code == avail) {
                stack[top++] = (byte) first;
                code = old;
            }
            // Follows the prefix chain from the end of the string back to its root, pushing
            // characters so they pop out in order.
            while (code > clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xFF;
            stack[top++] = (byte) first;
            if (avail < 4096) {
                prefix[avail] = (short) old;
                suffix[avail] = (byte) first;
                avail++;
                // The width grows once the next free code no longer fits. With 3-bit codes, adding
                // entry 7 makes avail 8, and 8 & 7 is 0, so codes become 4 bits. At 4096 entries
                // the table is full and keeps its width until a clear code.
                if ((avail & mask) == 0 && avail < 4096) {
                    size++;
                    mask = (1 << size) - 1;
                }
            }
            old = current;
            // Stopping at count keeps surplus data from running past the end of out.
            while (top > 0 && n < count)
                out[n++] = stack[--top];
        }
        return out;
    }
}
