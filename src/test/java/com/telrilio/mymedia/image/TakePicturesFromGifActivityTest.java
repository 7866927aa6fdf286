/*
 * Drives the screen that shows a GIF's frames, using a two-frame GIF written to the cache
 * directory, and reads its loaded, playing, frameIndex and executor fields directly. One test
 * closes the screen while the GIF still decodes, and the other samples frame steps from a watcher
 * thread. Posted main-thread work runs only when a test idles the main looper, so both tests idle
 * it by hand after the background work they wait for.
 */
package com.telrilio.mymedia.image;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakePicturesFromGifActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Closed while its GIF still decodes, the screen starts no playback, and its thread ends. */
    @Test
    public void closedWhileLoadingStartsNothing() throws Exception {
        // The GIF path goes in as EXTRA_INDEX, and only create() runs before destroy(), so the
        // decode starts but the screen is torn down before it can finish.
        ActivityController<TakePicturesFromGifActivity> controller = Robolectric.buildActivity(
                TakePicturesFromGifActivity.class,
                new Intent(app, TakePicturesFromGifActivity.class).putExtra("EXTRA_INDEX", writeGif().getPath()));
        TakePicturesFromGifActivity screen = controller.create().get();
        controller.destroy();
        // Waits up to about 10 s for the decode to finish after destroy. A further 100 ms and a
        // looper idle let anything it posted run before the checks.
        for (int i = 0; i < 1000 && !screen.loaded; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        shadowOf(getMainLooper()).idle();

        assertFalse(screen.playing);
        // The executor must reach termination within 5 s once the screen is destroyed.
        assertTrue(screen.executor.awaitTermination(5, TimeUnit.SECONDS));
    }

    /** A GIF whose frames have no delay still plays at a pace, not one post after another. */
    @Test
    public void zeroDelayGifPlaysAtPace() throws Exception {
        File gif = writeGif();
        ActivityController<TakePicturesFromGifActivity> controller = Robolectric.buildActivity(
                TakePicturesFromGifActivity.class,
                new Intent(app, TakePicturesFromGifActivity.class).putExtra("EXTRA_INDEX", gif.getPath()));
        final TakePicturesFromGifActivity screen = controller.get();
        // A one-element array lets the anonymous thread hand back its count; -1 remains if
        // playback never starts.
        final int[] steps = {-1};
        // Watches the frame index for 200 ms of play, then pauses as a user would.
        Thread watcher = new Thread(new Runnable() {
            public void run() {
                try {
                    // Polls up to 60000 one-millisecond sleeps, at least 60 s, for playback to
                    // begin.
                    for (int i = 0; i < 60000 && !screen.playing; i++) {
                        Thread.sleep(1);
                    }
                    if (!screen.playing) {
                        return;
                    }
                    // Samples frameIndex about every millisecond for 200 ms and counts each change
                    // as one frame step.
                    int count = 0, last = screen.frameIndex;
                    for (long end = System.currentTimeMillis() + 200; System.currentTimeMillis() < end; Thread.sleep(1)) {
                        if (screen.frameIndex != last) {
                            last = screen.frameIndex;
                            count++;
                        }
                    }
                    steps[0] = count;
                } catch (InterruptedException e) {
                    return;
                } finally {
                    // Clearing playing in finally stops playback on every exit, including the
                    // early returns.
                    screen.playing = false;
                }
            }
        });
        watcher.start();
        // setup() runs only after the watcher is started, so the watcher is already polling when
        // playing becomes true.
        controller.setup();
        // The looper is idled every 10 ms for as long as the watcher lives, so posted playback
        // work runs while it samples.
        while (watcher.isAlive()) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        controller.pause().stop().destroy();

        // 100 ms a frame (a browser's pace for zero delays): two or three steps in 200 ms.
        assertTrue(steps[0] + " frame steps in 200 ms", steps[0] >= 0 && steps[0] <= 5);
    }

    /** Writes a GIF of two 1x1 frames. */
    private File writeGif() throws IOException {
        // The same file name is written each time, so each call overwrites the previous GIF.
        File gif = new File(app.getCacheDir(), "fast.gif");
        // Two 1x1 frames, each with a zero delay in its graphic control extension.
        int[] frame = {0x21, 0xF9, 4, 0, 0, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0};
        try (FileOutputStream out = new FileOutputStream(gif)) {
            for (int b : new int[]{'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0x80, 0, 0, 0, 0, 0, 0xFF, 0xFF, 0xFF}) {
                out.write(b);
            }
            for (int i = 0; i < 2; i++) {
                for (int b : frame) {
                    out.write(b);
                }
            }
            // 0x3B is the GIF trailer byte that ends the stream after the two frame blocks.
            out.write(0x3B);
        }
        return gif;
    }
}
