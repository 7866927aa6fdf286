/*
 * Binds music tracks from a MediaStore audio cursor into list or grid rows with title, artist,
 * album, duration and album art, building on the selection support of SelectableCursorAdapter.
 * Each row's tag holds the track id and file path for selection toggling. Each row's menu button
 * carries the track id and hands its clicks to the superclass, which opens the music menu. Row
 * styling gives selection first priority, then the now-playing marker, then the plain style.
 */
package app.media.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.MyApp;
import com.telrilio.mymedia.app.ThemeManager;

import app.media.core.model.MediaType;
import app.media.core.util.ImageLoader;
import app.media.core.util.MediaUtils;

public class MusicAdapter extends SelectableCursorAdapter {

    private int layoutId = R.layout.row_music;
    protected LayoutInflater inflater;
    private MyApp app;
    private ImageLoader mediaLoader;
    private final Activity activity;

    public MusicAdapter(Activity activity, String[] from, int[] to, boolean showFavorite, String playlistName, boolean gridMode) {
        // The superclass is built with the list layout and no cursor; newView inflates the grid
        // layout instead when grid mode is on.
        super(activity, R.layout.row_music, MediaType.MUSIC, from, to, 0, showFavorite, playlistName);
        this.activity = activity;
        app = MyApp.getInstance();
        mediaLoader = app.getImageLoader();
        inflater = LayoutInflater.from(activity);
        if (gridMode) {
            layoutId = R.layout.row_music_grid;
        }
    }

    @Override
    public void bindView(View v, Context context, Cursor c) {
        super.bindView(v, context, c);

        ImageButton menuBtn = (ImageButton) v.findViewById(R.id.menuButton);
        menuBtn.setImageResource(ThemeManager.menuIcon);
        TextView time = (TextView) v.findViewById(R.id.time);
        TextView title = (TextView) v.findViewById(R.id.title);
        ImageView image = (ImageView) v.findViewById(R.id.image);
        TextView desc = (TextView) v.findViewById(R.id.desc);
        TextView desc2 = (TextView) v.findViewById(R.id.desc2);
        title.setTextColor(ThemeManager.accentColor);

        ImageView playingTrack = (ImageView) v.findViewById(R.id.playImageView);

        String artistName = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST));
        String albumName = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM));
        String albumId = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
        String localPath = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
        final String id = c.getString(c.getColumnIndex(MediaStore.Audio.Media._ID));
        String name = c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE));
        // MediaStore stores duration in milliseconds, so it is divided by 1000 before formatting;
        // 215000 becomes 215 seconds.
        Long duration = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DURATION));

        desc.setText(artistName);
        desc2.setText(albumName);
        title.setText(name);

        // Tracks whose album is named "Recorder" get the fixed recording icon instead of loaded
        // album art.
        if (!TextUtils.isEmpty(albumName) && albumName.equals("Recorder")) {
            image.setImageResource(R.drawable.ic_recording_audio);
        } else {
            mediaLoader.loadAlbumArt(artistName, albumId, image);
        }

        time.setText(MediaUtils.formatDuration(duration / 1000));

        menuBtn.setTag(id);

        menuBtn.setOnClickListener(this);

        Pair pair = Pair.create(id, localPath);
        v.setTag(pair);

        // The marker is hidden first because row views are reused, and a reused row may have shown
        // it for another track.
        playingTrack.setVisibility(View.GONE);
        // A selected row is highlighted even when it is the track that is playing. Only an
        // unselected current track gets the marker and the drop-shadow background.
        if (selectedItems.containsKey(id)) {
            highlightRow(v);
        } else if (app.isCurrentPath(localPath)) {
            playingTrack.setVisibility(View.VISIBLE);
            v.setBackgroundResource(R.drawable.drop_shadow_row);
        } else {
            clearRowStyle(v);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(layoutId, null);
    }
}
