/*
 * Posted to the UI thread when writing a frame throws. It shows the save button again, then the
 * exception's message as a long toast if it has one, followed by the generic failure toast.
 */
package com.telrilio.mymedia.image;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.telrilio.mymedia.R;

class SaveErrorToastTask implements Runnable {

    final SaveBitmapTask saveTask;
    final String message;

    SaveErrorToastTask(SaveBitmapTask saveBitmapTask, String errorMessage) {
        saveTask = saveBitmapTask;
        message = errorMessage;
    }

    @Override
    public void run() {
        saveTask.clickListener.setupTask.loadTask.activity.saveButton.setVisibility(View.VISIBLE);

        // A null or empty message is skipped, leaving only the generic toast.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(saveTask.clickListener.setupTask.loadTask.activity, message, Toast.LENGTH_LONG).show();
        }
        Toast.makeText(saveTask.clickListener.setupTask.loadTask.activity, R.string.msg_saved_pictures_fail, Toast.LENGTH_SHORT).show();
    }
}
