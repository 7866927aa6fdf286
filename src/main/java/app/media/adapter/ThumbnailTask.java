/*
 * Grabs, on an executor thread, the frame nearest a millisecond time from the adapter's retriever
 * and hands it to the UI via a ThumbnailDelivery posted on the adapter's handler.
 */
package app.media.adapter;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

class ThumbnailTask implements Runnable {

    final Integer timeMs;
    final ImageView imageView;
    final String label;
    final FrameTimeAdapter adapter;

    ThumbnailTask(FrameTimeAdapter adapter, Integer timeMs, ImageView imageView, String label) {
        this.adapter = adapter;
        this.timeMs = timeMs;
        this.imageView = imageView;
        this.label = label;
    }

    @Override
    public void run() {
        // The 1000L factor keeps the product a long: 3000000 ms would overflow an int as
        // 3000000000 µs. On any exception nothing is posted, so the image keeps what it showed.
        try {
            // Time is converted from milliseconds to microseconds; OPTION_CLOSEST picks the closest frame
            Bitmap frameAtTime = adapter.retriever.getFrameAtTime(this.timeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
            adapter.handler.post(new ThumbnailDelivery(this, frameAtTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
