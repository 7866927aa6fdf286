/*
 * Writes three noisy frames through a GifEncoder that was started once and dropped, then reads the
 * stream back with a GifDecoder. The frame count, size, delay and sampled pixels must all match
 * what was written.
 */
package com.telrilio.mymedia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import media.image.gif.decoder.GifDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics gives bitmaps real pixel storage, and the plain Application keeps the app's own
 * application class out of the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifEncoderTest {

    @Test
    public void framesWrittenReadBackThroughDecoder() throws Exception {
        // Each row holds the three colours one frame draws its pixels from.
        int[][] colours = {
                {Color.RED, Color.BLUE, Color.WHITE},
                {Color.GREEN, Color.BLACK, Color.rgb(200, 120, 40)},
                {Color.YELLOW, Color.CYAN, Color.rgb(10, 60, 90)}};
        // Noisy frames fill the LZW dictionary, so wider codes and clear codes are written too
        Random random = new Random(7);
        // The fixed seed of 7 gives the same frames on every run, so a failure can be repeated.
        Bitmap[] frames = new Bitmap[colours.length];
        for (int f = 0; f < frames.length; f++) {
            frames[f] = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < 120; y++)
                for (int x = 0; x < 160; x++)
                    frames[f].setPixel(x, y, colours[f][random.nextInt(3)]);
        }
        GifEncoder encoder = new GifEncoder();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A reused encoder: the first run is dropped, as an aborted job is
        encoder.width = 160;
        // The first run's size, repeat and single frame go into a throwaway stream; the second
        // start must produce a clean GIF with no trace of it.
        encoder.height = 120;
        encoder.setRepeat(0);
        encoder.start(new ByteArrayOutputStream());
        encoder.addFrame(frames[0]);
        // Five frames a second means each frame lasts 1000 / 5 = 200 ms, the delay checked later.
        encoder.setFrameRate(5);
        encoder.start(out);
        for (Bitmap frame : frames)
            encoder.addFrame(frame);
        encoder.finish();

        GifDecoder decoder = new GifDecoder();
        decoder.read(new ByteArrayInputStream(out.toByteArray()));
        decoder.decode();

        // Three frames, not four, shows the frame from the dropped run did not leak into this
        // stream.
        assertEquals(3, decoder.getFrameCount());
        for (int f = 0; f < frames.length; f++) {
            Bitmap frame = decoder.getFrame(f);
            assertEquals(160, frame.getWidth());
            assertEquals(120, frame.getHeight());
            assertEquals(200, decoder.getDelay(f));
            // Sampling every 7th row and every 3rd column checks 18 × 54 = 972 points per frame.
            for (int y = 0; y < 120; y += 7)
                for (int x = 0; x < 160; x += 3) {
                    int expected = frames[f].getPixel(x, y), actual = frame.getPixel(x, y);
                    // Up to 8 off per channel leaves room for colours being mapped to palette
                    // entries; alpha must come back fully opaque.
                    assertTrue("frame " + f + " at " + x + "," + y,
                            Math.abs(Color.red(expected) - Color.red(actual)) <= 8
                                    && Math.abs(Color.green(expected) - Color.green(actual)) <= 8
                                    && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 8
                                    && Color.alpha(actual) == 255);
                }
        }
    }
}
