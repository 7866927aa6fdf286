/*
 * Shows a fixed list of tracks as rows with a title, a thumbnail loaded by the app-wide image
 * loader, and a play icon visible only on the selected row. Rows are recycled through a view
 * holder stored in the row tag.
 */
package app.media.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.MyApp;

import app.media.core.model.Track;
import app.media.core.util.ImageLoader;

import java.util.ArrayList;

public class PlaylistAdapter extends ArrayAdapter<Track> {

    private int layoutId = R.layout.row_track_list_video;
    /**
     * Defaults to 0, so the first row shows the play icon until another position is set.
     */
    private int selectedPosition;
    private ImageLoader thumbnailLoader;
    protected LayoutInflater inflater;
    protected MyApp app;

    public PlaylistAdapter(Context context, ArrayList<Track> items) {
        super(context, 0);
        this.inflater = LayoutInflater.from(context);
        this.app = MyApp.getInstance();
        this.thumbnailLoader = this.app.getImageLoader();
        addAll(items);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only stores the index; rows pick it up the next time getView binds them, so the caller must
     * trigger a redraw to see the change.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewgroup) {
        View row;
        VideoViewHolder viewHolder;

        // A fresh row is inflated and its child views cached once; a recycled row reuses the
        // holder from its tag, so every field below is rebound on each call.
        if (convertView == null) {
            row = inflater.inflate(layoutId, viewgroup, false);
            viewHolder = new VideoViewHolder();
            viewHolder.titleView = (TextView) row.findViewById(R.id.title);
            viewHolder.thumbnailView = (ImageView) row.findViewById(R.id.image);
            viewHolder.playIconView = (ImageView) row.findViewById(R.id.play);
            row.setTag(viewHolder);
        } else {
            row = convertView;
            viewHolder = (VideoViewHolder) row.getTag();
        }

        Track item = getItem(position);
        viewHolder.titleView.setText(item.getTitle());
        thumbnailLoader.loadThumbnail(item.getPath(), viewHolder.thumbnailView);

        if (getSelectedPosition() == position) {
            viewHolder.playIconView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.playIconView.setVisibility(View.GONE);
        }

        return row;
    }

    private static class VideoViewHolder {
        private TextView titleView;
        private ImageView thumbnailView;
        private ImageView playIconView;
    }
}
