/*
 * Runs on the handler's thread to put a grabbed frame into its row image and replace the tag with
 * the label paired with that frame; a null frame clears the image.
 */
package app.media.adapter;

import android.graphics.Bitmap;
import android.util.Pair;

class ThumbnailDelivery implements Runnable {

    final ThumbnailTask task;
    final Bitmap bitmap;

    ThumbnailDelivery(ThumbnailTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (bitmap != null) {
            task.imageView.setImageBitmap(this.bitmap);
        } else {
            task.imageView.setImageBitmap(null);
        }
        task.imageView.setTag(Pair.create(task.label, this.bitmap));
    }
}
