/*
 * Shows video positions, given in milliseconds, as rows with a time label and a frame taken at
 * that time. getView formats the label, tags the image with the label and a null bitmap, and
 * queues a ThumbnailTask on the executor. The task grabs the frame from the shared retriever off
 * the UI thread, then posts a ThumbnailDelivery through the handler, which sets the bitmap and the
 * final tag.
 */
package app.media.adapter;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilio.mymedia.R;

import app.media.core.model.Track;

import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public class FrameTimeAdapter extends ArrayAdapter<Integer> {

    private int layoutId = R.layout.row_take_pictures;
    private LayoutInflater inflater;
    private StringBuilder timeBuilder;
    private Formatter formatter;
    MediaMetadataRetriever retriever;
    Handler handler;
    private Track track;
    private ExecutorService executor;

    public FrameTimeAdapter(Context context, Track track, int duration, MediaMetadataRetriever retriever,
                            int position, ExecutorService executor) {
        super(context, 0);
        this.track = track;
        this.retriever = retriever;
        this.timeBuilder = new StringBuilder();
        this.formatter = new Formatter(timeBuilder, Locale.getDefault());
        this.inflater = LayoutInflater.from(context);
        this.executor = executor;
        // Built without a Looper, so deliveries run on the looper of the thread that constructs
        // the adapter; create the adapter on the UI thread.
        this.handler = new Handler();
    }

    private String formatTime(int time) {
        // Example: 3723500 ms is 3723 s, so 1 h, 2 min, 3 s and "1:02:03"; 65000 ms gives "01:05".
        time /= 1000;
        int seconds = time % 60;
        int minutes = (time / 60) % 60;
        int hours = time / 3600;
        // Emptied first because the formatter appends to this one builder, so earlier labels would
        // otherwise pile up.
        this.timeBuilder.setLength(0);
        return (hours > 0 ? this.formatter.format("%d:%02d:%02d",
                hours, minutes, seconds) : this.formatter.format("%02d:%02d",
                minutes, seconds)).toString();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = this.inflater.inflate(this.layoutId, parent, false);
        TextView textView = (TextView) row.findViewById(R.id.title);
        ImageView imageView = (ImageView) row.findViewById(R.id.imageTakePicturesRow);
        Integer item = getItem(position);
        String label = formatTime(item);
        textView.setText(label);
        imageView.setTag(Pair.create(label, null));
        executor.execute(new ThumbnailTask(this, item, imageView, label));
        return row;
    }
}
