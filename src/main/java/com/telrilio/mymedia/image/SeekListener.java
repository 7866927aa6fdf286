/*
 * Keeps the activity's shared frame state in step with the seek bar. Every progress change, from
 * the user or from code, sets frameIndex, currentFrame and frameDelay for that frame and updates
 * the preview and counter label.
 */
package com.telrilio.mymedia.image;

import android.util.Log;
import android.widget.SeekBar;

class SeekListener implements SeekBar.OnSeekBarChangeListener {
    final GifSetupTask setupTask;

    SeekListener(GifSetupTask gifSetupTask) {
        setupTask = gifSetupTask;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only a drag by the user stops playback; the play loop's own setProgress calls report
        // fromUser false and leave it running.
        if (fromUser) {
            setupTask.loadTask.activity.playing = false;
            Log.i("onProgressChanged()", progress + "");
        }
        setupTask.loadTask.activity.frameIndex = progress;
        setupTask.loadTask.activity.currentFrame = setupTask.loadTask.activity.decoder.getFrame(progress);
        setupTask.loadTask.activity.frameDelay = setupTask.loadTask.activity.decoder.getDelay(progress);
        setupTask.loadTask.activity.previewImage.setImageBitmap(setupTask.loadTask.activity.currentFrame);
        // The label counts from 1, so progress 0 shows "1".
        setupTask.loadTask.activity.fromLabel.setText(String.valueOf(progress + 1));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
