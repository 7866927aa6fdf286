/*
 * Decodes the whole GIF at the activity's gifPath off the UI thread and stores the decoder in the
 * activity. It then posts GifSetupTask to the UI thread, or LoadFailTask if any exception occurs
 * on the way.
 */
package com.telrilio.mymedia.image;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import media.image.gif.decoder.GifDecoder;

class GifLoadTask implements Runnable {

    final TakePicturesFromGifActivity activity;

    GifLoadTask(TakePicturesFromGifActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(new File(activity.gifPath)));
            activity.decoder = new GifDecoder();
            activity.decoder.read(in);
            activity.decoder.decode();
            // From here on, taps on the screen may toggle the navigation bar.
            activity.loaded = true;

            activity.uiHandler.post(new GifSetupTask(this));
        } catch (Exception e) {
            e.printStackTrace();

            activity.uiHandler.post(new LoadFailTask(this));

        }
    }

}
