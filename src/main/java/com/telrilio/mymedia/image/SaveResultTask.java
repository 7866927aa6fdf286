/*
 * Reports a finished frame save on the UI thread. The save button is shown again in either case,
 * and whether the file exists decides between the success and failure messages.
 */
package com.telrilio.mymedia.image;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.telrilio.mymedia.R;

import java.io.File;

class SaveResultTask implements Runnable {
    final SaveBitmapTask saveTask;
    final File file;

    SaveResultTask(SaveBitmapTask saveBitmapTask, File savedFile) {
        saveTask = saveBitmapTask;
        file = savedFile;
    }

    @Override
    public void run() {
        saveTask.clickListener.setupTask.loadTask.activity.saveButton.setVisibility(View.VISIBLE);
        // On success the activity result becomes RESULT_OK and the file goes to the media scanner
        // so the gallery lists it; the activity stays open for further saves.
        if (file.exists()) {
            Toast.makeText(saveTask.clickListener.setupTask.loadTask.activity, R.string.msg_saved_pictures_success, Toast.LENGTH_SHORT).show();

            saveTask.clickListener.setupTask.loadTask.activity.setResult(Activity.RESULT_OK);
            saveTask.clickListener.setupTask.loadTask.activity.scanFileToGallery(file);
        } else {
            Toast.makeText(saveTask.clickListener.setupTask.loadTask.activity, R.string.msg_saved_pictures_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
