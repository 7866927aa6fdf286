/*
 * Hides the save button and starts a new thread that writes the current frame. The result task
 * shows the button again, so no second save starts from it meanwhile.
 */
package com.telrilio.mymedia.image;

import android.view.View;

class SaveClickListener implements View.OnClickListener {
    final GifSetupTask setupTask;

    SaveClickListener(GifSetupTask gifSetupTask) {
        setupTask = gifSetupTask;
    }

    @Override
    public void onClick(View view) {
        setupTask.loadTask.activity.saveButton.setVisibility(View.GONE);
        new Thread(new SaveBitmapTask(this)).start();
    }
}
