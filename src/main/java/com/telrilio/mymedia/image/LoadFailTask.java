/*
 * Posted to the UI thread when the GIF cannot be read or decoded: shows an error toast and closes
 * the activity.
 */
package com.telrilio.mymedia.image;

import android.widget.Toast;

import com.telrilio.mymedia.R;

class LoadFailTask implements Runnable {
    final GifLoadTask loadTask;

    LoadFailTask(GifLoadTask gifLoadTask) {
        loadTask = gifLoadTask;
    }

    @Override
    public void run() {
        Toast.makeText(loadTask.activity, R.string.msg_cannot_open_file, Toast.LENGTH_SHORT).show();
        loadTask.activity.finish();
    }
}
