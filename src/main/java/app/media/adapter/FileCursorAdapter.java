package app.media.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.ThemeManager;
import com.telrilio.mymedia.submenu.MenuFileActivity;

import app.media.core.model.MediaType;

/**
 * File rows with an icon by MIME type and a per-row menu button.
 */
public class FileCursorAdapter extends SelectableCursorAdapter implements View.OnClickListener {

    public FileCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, boolean showFavorite, String playlistName, MediaType mediaType) {
        super(context, layout, mediaType, from, to, 0, showFavorite, playlistName);
    }

    @Override
    public void bindView(View v, Context context, Cursor c) {
        super.bindView(v, context, c);

        ImageButton menuBtn = (ImageButton) v.findViewById(R.id.menuButton);
        menuBtn.setImageResource(ThemeManager.menuIcon);
        ImageView image = (ImageView) v.findViewById(R.id.image);

        String id = c.getString(c.getColumnIndex(MediaStore.Files.FileColumns._ID));
        String path = c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.DATA));
        String mime = c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));

        // Same icons as FilesAdapter: empty file for no MIME type, ic_files for documents.
        int icon = R.drawable.ic_file_empty;
        if (!TextUtils.isEmpty(mime)) {
            if (mime.startsWith("video/")) {
                icon = R.drawable.ic_video;
            } else if (mime.startsWith("audio/")) {
                icon = R.drawable.ic_song;
            } else if (mime.startsWith("image/")) {
                icon = R.drawable.ic_photos;
            } else {
                icon = R.drawable.ic_files;
            }
        }
        image.setImageResource(icon);

        // onClick reads the id back to open the file menu.
        menuBtn.setTag(id);
        menuBtn.setOnClickListener(this);

        // Row tag pairs the _ID with the file path for the selection.
        v.setTag(Pair.create(id, path));
        applyRowStyle(id, v);
    }

    /**
     * Replaces the parent's handler so the menu opens MenuFileActivity instead of the music menu.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menuButton) {
            context.startActivity(new Intent(context, MenuFileActivity.class)
                    .putExtra("EXTRA_TRACK", (String) v.getTag())
                    .putExtra("EXTRA_IS_FAVORITE", showFavorite)
                    .putExtra("EXTRA_PLAYLIST_NAME", playlistName));
        }
    }
}
