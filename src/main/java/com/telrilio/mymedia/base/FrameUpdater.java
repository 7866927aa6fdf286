/*
 * Shows a frame decoded by FrameLoader on the UI thread; only start-handle loads also move the
 * playback start, so the next play begins at that frame.
 */
package com.telrilio.mymedia.base;

import android.graphics.Bitmap;

class FrameUpdater implements Runnable {

    final FrameLoader loader;
    final Bitmap bitmap;

    FrameUpdater(FrameLoader loader, Bitmap bitmap) {
        this.loader = loader;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (loader.isMin) {
            loader.activity.lastFrame = loader.index - 1;
            loader.activity.currentText.setText(String.valueOf(loader.index));
        }
        loader.activity.frameView.setImageBitmap(bitmap);
    }
}
