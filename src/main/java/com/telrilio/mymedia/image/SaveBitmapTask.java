/*
 * Runs on its own thread to write the frame shown at click time as an image file in the activity's
 * output directory. It posts SaveResultTask after writing, SaveFailToastTask when no frame exists,
 * or SaveErrorToastTask with the exception message when writing throws.
 */
package com.telrilio.mymedia.image;

import android.graphics.Bitmap;

import com.telrilio.mymedia.base.AdActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

class SaveBitmapTask implements Runnable {
    final SaveClickListener clickListener;
    private Bitmap bitmap;

    SaveBitmapTask(SaveClickListener saveClickListener) {
        clickListener = saveClickListener;
    }

    @Override
    public void run() {

        try {
            if (clickListener.setupTask.loadTask.activity.currentFrame == null) {
                clickListener.setupTask.loadTask.activity.uiHandler.post(new SaveFailToastTask(this));
                return;
            }
            // The frame is read once, so a seek during the write cannot swap the bitmap mid-save.
            bitmap = clickListener.setupTask.loadTask.activity.currentFrame;

            // PNG by default, JPEG when AdActivity.useJpegFormat is set; the extension follows the
            // chosen format.
            String dest = ".png";
            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
            if (AdActivity.useJpegFormat) {
                dest = ".jpeg";
                compressFormat = Bitmap.CompressFormat.JPEG;
            }


            // The millisecond time gives repeated saves new names, e.g. GIF name "cat" becomes
            // "cat_<millis>.png".
            final String fileName = clickListener.setupTask.loadTask.activity.fileName + "_" + System.currentTimeMillis();

            final File file = new File(clickListener.setupTask.loadTask.activity.outputDir, fileName + dest);

            OutputStream fout = new FileOutputStream(file);
            try {
                // Quality 100 matters only for JPEG; PNG is lossless and ignores it.
                bitmap.compress(compressFormat, 100, fout);
                fout.flush();
            } finally {
                // Closing in finally releases the file even when compress or flush throws; that
                // exception then reaches the catch below.
                fout.close();
            }
            clickListener.setupTask.loadTask.activity.uiHandler.post(new SaveResultTask(this, file));

        } catch (Exception e) {
            e.printStackTrace();
            final String msg = e.getLocalizedMessage();
            clickListener.setupTask.loadTask.activity.uiHandler.post(new SaveErrorToastTask(this, msg));
        }

    }
}
