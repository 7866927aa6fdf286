/*
 * Runs on the UI thread once decoding succeeds. It sizes the seek bar and counter label to the
 * frame count, shows the first frame, wires the seek, save and play controls, hides the spinner
 * and starts playback.
 */
package com.telrilio.mymedia.image;

import android.view.View;

class GifSetupTask implements Runnable {
    final GifLoadTask loadTask;

    GifSetupTask(GifLoadTask gifLoadTask) {
        loadTask = gifLoadTask;
    }

    @Override
    public void run() {
        // A screen closed while the GIF decoded starts no playback that nothing would stop.
        if (loadTask.activity.isDestroyed())
            return;
        // Example: a 10-frame GIF gives maxIndex 9, a total label of "10" and a seek range of 0 to
        // 9.
        loadTask.activity.maxIndex = loadTask.activity.decoder.getFrameCount() - 1;
        loadTask.activity.frameDelay = loadTask.activity.decoder.getDelay(0);
        loadTask.activity.toLabel.setText(String.valueOf(loadTask.activity.maxIndex + 1));

        loadTask.activity.seekBar.setMax(loadTask.activity.maxIndex);
        // Frame 0 is shown directly here because the seek listener is attached only afterwards.
        loadTask.activity.currentFrame = loadTask.activity.decoder.getFrame(0);
        loadTask.activity.previewImage.setImageBitmap(loadTask.activity.currentFrame);

        loadTask.activity.seekBar.setOnSeekBarChangeListener(new SeekListener(this));

        loadTask.activity.seekBar.setProgress(0);
        loadTask.activity.saveButton.setOnClickListener(new SaveClickListener(this));
        loadTask.activity.playButton.setOnClickListener(new PlayToggleListener(this));
        loadTask.activity.progressBar.setVisibility(View.GONE);
        // Nothing has set playing to true before this point, so the simulated click starts
        // playback.
        loadTask.activity.playButton.performClick();
    }
}
