/*
 * Background task that decodes the frame for one 1-based slider position from the activity's
 * retriever and posts it to the UI thread as a FrameUpdater.
 */
package com.telrilio.mymedia.base;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

class FrameLoader implements Runnable {

    final TakePicturesGifActivity activity;
    final Integer index;
    final boolean isMin;

    FrameLoader(TakePicturesGifActivity activity, Integer index, boolean isMin) {
        this.activity = activity;
        this.index = index;
        this.isMin = isMin;
    }

    @Override
    public void run() {
        try {
            // index is 1-based, hence index - 1; frameList holds milliseconds, scaled to
            // microseconds here.
            final Bitmap bitmap = activity.retriever.getFrameAtTime(activity.frameList.get(index - 1) * 1000L,
                    MediaMetadataRetriever.OPTION_CLOSEST);
            activity.handler.post(new FrameUpdater(this, bitmap));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
