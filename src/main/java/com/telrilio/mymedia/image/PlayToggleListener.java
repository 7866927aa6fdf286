/*
 * Toggles GIF playback. Starting sets playing and queues the activity's playRunnable on its
 * single-thread executor; stopping only clears the flag, and the loop ends after its current
 * sleep.
 */
package com.telrilio.mymedia.image;

import android.view.View;

import com.telrilio.mymedia.R;

class PlayToggleListener implements View.OnClickListener {
    final GifSetupTask setupTask;

    PlayToggleListener(GifSetupTask gifSetupTask) {
        setupTask = gifSetupTask;
    }

    @Override
    public void onClick(View view) {
        if (setupTask.loadTask.activity.playing) {
            setupTask.loadTask.activity.playButton.setImageResource(R.drawable.ic_menu_play);
            setupTask.loadTask.activity.playing = false;
        } else {
            // The flag is set before the runnable is queued, because the loop exits at once when
            // it finds playing false.
            setupTask.loadTask.activity.playing = true;
            setupTask.loadTask.activity.playButton.setImageResource(R.drawable.ic_gif_pause);
            setupTask.loadTask.activity.executor.execute(setupTask.loadTask.activity.playRunnable);
        }
    }
}
