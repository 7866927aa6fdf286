/*
 * Lists tracks as numbered rows showing the title in the theme accent colour, the artist, and
 * album art that Picasso loads from a URL built from artist and album. The row of the track whose
 * path the app reports as current gets a shadow background; every other row gets white. Row views
 * are recycled through a holder kept in the row tag.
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
import com.telrilio.mymedia.app.ThemeManager;
import com.squareup.picasso.Picasso;

import app.media.core.model.Track;
import app.media.core.util.ArtUrlBuilder;

public class TrackListAdapter extends ArrayAdapter<Track> {

    private Context context;
    protected LayoutInflater inflater;
    private int layoutId = R.layout.row_list_track;
    protected MyApp app;

    public TrackListAdapter(Context context) {
        super(context, 0);
        this.context = context;
        inflater = LayoutInflater.from(context);
        app = MyApp.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        TrackViewHolder viewHolder;

        if (convertView == null) {
            view = inflater.inflate(layoutId, parent, false);
            viewHolder = new TrackViewHolder();
            viewHolder.titleView = (TextView) view.findViewById(R.id.title);
            viewHolder.descView = (TextView) view.findViewById(R.id.desc);
            viewHolder.numberView = (TextView) view.findViewById(R.id.number);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.image);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (TrackViewHolder) view.getTag();
        }

        Track track = getItem(position);

        // Numbers are 1-based: position 0 shows "1.".
        viewHolder.numberView.setText((position + 1) + ".");
        viewHolder.titleView.setText(track.getTitle());
        viewHolder.titleView.setTextColor(ThemeManager.accentColor);
        viewHolder.descView.setText(track.getArtist());

        String url = ArtUrlBuilder.build(track.getArtist(), track.getAlbum());

        // Called on every bind, recycled rows included, so the image follows the track the row now
        // shows.
        Picasso.with(context).load(url).into(viewHolder.imageView);

        // Set on every bind in both cases, so a recycled row never keeps the highlight of the
        // track it showed before.
        view.setBackgroundResource(app.isCurrentPath(track.getPath()) ? R.drawable.drop_shadow_row : R.color.white);

        return view;
    }

    private static class TrackViewHolder {
        private TextView titleView;
        private TextView descView;
        private TextView numberView;
        private ImageView imageView;
    }
}
