package com.telrilio.mymedia.image;

import android.view.View;
import android.widget.Toast;

import com.telrilio.mymedia.R;

/**
 * Posted when no frame has been decoded yet. It shows the save button again and the failure
 * message.
 */
class SaveFailToastTask implements Runnable {

    final SaveBitmapTask saveTask;

    SaveFailToastTask(SaveBitmapTask saveBitmapTask) {
        saveTask = saveBitmapTask;
    }

    @Override
    public void run() {
        saveTask.clickListener.setupTask.loadTask.activity.saveButton.setVisibility(View.VISIBLE);
        Toast.makeText(saveTask.clickListener.setupTask.loadTask.activity, R.string.msg_saved_pictures_fail, Toast.LENGTH_SHORT).show();
    }
}
