/*
 * Binds audio-track cursor rows for an artist's detail list, with one extra line per row: the
 * genre, fetched from the application's genre map using the track's _ID column. Each row also gets
 * a 1-based number, an accent-coloured title and album art, which is requested from the shared
 * image loader by artist and album id.
 */
package app.media.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.MyApp;
import com.telrilio.mymedia.app.ThemeManager;

import app.media.core.util.ImageLoader;

public class ArtistDetailAdapter extends SimpleCursorAdapter {

    private int layoutId;
    protected LayoutInflater inflater;
    public MyApp app;
    private final ImageLoader mediaLoader;

    public ArtistDetailAdapter(Context context, int layout, Cursor c, String[] from, int[] to, boolean gridMode) {
        super(context, layout, c, from, to, 0);
        this.layoutId = layout;
        // Grid mode swaps only the layout that newView inflates; the superclass keeps the one
        // passed in.
        if (gridMode) {
            this.layoutId = R.layout.row_music_album_artist_grid;
        }
        app = MyApp.getInstance();
        mediaLoader = app.getImageLoader();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View v, Context context, Cursor c) {
        super.bindView(v, context, c);

        int position = c.getPosition();
        TextView number = (TextView) v.findViewById(R.id.number);
        number.setText(String.valueOf(position + 1));
        TextView title = (TextView) v.findViewById(R.id.title);
        TextView desc = (TextView) v.findViewById(R.id.desc);
        title.setTextColor(ThemeManager.accentColor);

        String id = c.getString(c.getColumnIndex(MediaStore.Audio.Media._ID));
        // The map is keyed by track id as a string, and a track with no entry shows "---" instead
        // of a blank line.
        String genre = app.getGenreMap().get(id);
        desc.setText(genre != null ? genre : "---");

        String artistName = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST));
        String albumId = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
        ImageView image = (ImageView) v.findViewById(R.id.image);
        mediaLoader.loadAlbumArt(artistName, albumId, image);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(layoutId, null);
    }
}
