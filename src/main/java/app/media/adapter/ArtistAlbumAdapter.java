/*
 * Binds audio-track cursor rows into numbered list or grid rows that show album art.
 * SimpleCursorAdapter first copies the mapped columns into the views. bindView then adds a 1-based
 * row number, tints the title with the theme accent colour and asks the shared image loader for
 * art keyed by artist and album id.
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

public class ArtistAlbumAdapter extends SimpleCursorAdapter {

    private int layoutId;
    protected LayoutInflater inflater;
    private final ImageLoader mediaLoader;

    public ArtistAlbumAdapter(Context context, int layout, Cursor c, String[] from, int[] to, boolean gridMode) {
        super(context, layout, c, from, to, 0);
        this.layoutId = layout;
        // In grid mode the superclass still holds the caller's layout, but newView inflates the
        // grid layout instead, so the ids looked up in bindView must exist in both layouts.
        if (gridMode) {
            this.layoutId = R.layout.row_music_album_artist_grid;
        }
        MyApp app = MyApp.getInstance();
        mediaLoader = app.getImageLoader();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View v, Context context, Cursor c) {
        super.bindView(v, context, c);
        int position = c.getPosition();
        TextView number = (TextView) v.findViewById(R.id.number);
        // Cursor positions start at 0, so the first row shows 1.
        number.setText(String.valueOf(position + 1));
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setTextColor(ThemeManager.accentColor);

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
