/*
 * Binds MediaStore video cursor rows to list or grid rows showing title, duration and a thumbnail
 * from the app image loader, after the superclass binds the row. Each row's menu button carries
 * the media id, and pressing it opens MenuVideoActivity with that id plus the favourite and
 * playlist values. The row view itself is tagged with an id and path pair.
 */
package app.media.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.AppSettings;
import com.telrilio.mymedia.app.MyApp;
import com.telrilio.mymedia.app.ThemeManager;
import com.telrilio.mymedia.submenu.MenuVideoActivity;

import app.media.core.model.MediaType;
import app.media.core.util.ImageLoader;
import app.media.core.util.MediaUtils;

public class VideoCursorAdapter extends SelectableCursorAdapter implements View.OnClickListener {

    protected LayoutInflater inflater;
    private int layoutId;
    private boolean gridMode;
    private Activity activity;
    private ImageLoader mediaLoader;

    public VideoCursorAdapter(Activity activity, int resourceId, Cursor data,
                              String[] columns, int[] views, boolean showFavoriteMenu, String playlistName) {
        super(activity, resourceId, MediaType.VIDEO, columns, views, 0, showFavoriteMenu, playlistName);

        this.layoutId = resourceId;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.mediaLoader = MyApp.getInstance().getImageLoader();

        // Any non-zero video layout setting selects the grid layout, replacing the resourceId
        // passed in; zero keeps resourceId and list mode.
        boolean isLayoutGrid = AppSettings.layoutVideo != 0;
        gridMode = isLayoutGrid;
        if (isLayoutGrid) {
            this.layoutId = R.layout.row_video_grid;
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        ImageButton menu = (ImageButton) view.findViewById(R.id.menuButton);
        menu.setImageResource(ThemeManager.menuIcon);

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView time = (TextView) view.findViewById(R.id.time);

        String id = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE));
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
        // Duration is read in milliseconds and divided by 1000 before formatting, e.g. 125000
        // becomes 125 s.
        Long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
        title.setText(name);
        // The menu button keeps this row's id so the shared onClick can tell which video was
        // chosen.
        menu.setTag(id);
        menu.setOnClickListener(this);
        time.setText(MediaUtils.formatDuration(duration / 1000));

        ImageView imageView = (ImageView) view.findViewById(R.id.image);

        // Only list rows get the accent title colour; grid rows keep the colour from their layout.
        if (!gridMode) {
            title.setTextColor(ThemeManager.accentColor);
        }

        mediaLoader.loadThumbnail(path, imageView);
        view.setTag(Pair.create(id, path));

        applyRowStyle(id, view);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // Inflated with no parent, so the layoutId chosen in the constructor decides list or grid.
        return inflater.inflate(layoutId, null);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.menuButton) {
            String mediaId = (String) view.getTag();
            // Passes the id as a string extra named EXTRA_TRACK along with the favourite flag and
            // playlist name.
            activity.startActivity(new Intent(activity, MenuVideoActivity.class)
                    .putExtra("EXTRA_TRACK", mediaId)
                    .putExtra("EXTRA_IS_FAVORITE", showFavorite)
                    .putExtra("EXTRA_PLAYLIST_NAME", playlistName));
        }
    }
}
