package app.media.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Runs on an executor thread. It fetches one frame from the shared retriever and hands it to the
 * adapter's handler.
 */
class ThumbnailTask implements Runnable {

    final Integer timeMs;
    final ImageView imageView;
    final String label;
    final FrameTimeAdapter adapter;

    ThumbnailTask(FrameTimeAdapter adapter, Integer num, ImageView imageView, String formatTime) {
        this.adapter = adapter;
        this.timeMs = num;
        this.imageView = imageView;
        this.label = formatTime;
    }

    @Override
    public void run() {
        try {
            // Time is converted from milliseconds to microseconds; option 3 picks the closest frame
            Bitmap frameAtTime = adapter.retriever.getFrameAtTime(this.timeMs * 1000L, 3);
            adapter.handler.post(new ThumbnailDelivery(this, frameAtTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
