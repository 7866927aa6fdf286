package app.media.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.db.MediaDbHelper;

import app.media.core.model.BookmarkType;

/**
 * Album, artist and genre bookmark rows: an icon by the bookmark type and a delete button.
 */
public class BookmarkAdapter extends SimpleCursorAdapter {

    protected Context context;
    /**
     * The column that names a bookmark for deleteBookmark.
     */
    protected String keyColumn = "name";

    public BookmarkAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to, 0);
        this.context = context;
    }

    /**
     * Icon for a type column value; an unknown type keeps the layout's image.
     */
    protected int getIcon(String type) {
        if (BookmarkType.MEDIA_ALBUM.name().equals(type)) {
            return R.drawable.ic_album;
        } else if (BookmarkType.MEDIA_ARTIST.name().equals(type)) {
            return R.drawable.ic_artist;
        } else if (BookmarkType.MEDIA_GENRE.name().equals(type)) {
            return R.drawable.ic_genre;
        }
        return 0;
    }

    /**
     * Media bookmarks are matched by name, as isTrackInFolder finds them.
     */
    protected void deleteBookmark(String type, String key) {
        MediaDbHelper.deleteFolderByName(context, type, key);
    }

    @Override
    public void bindView(View v, Context context, Cursor c) {
        super.bindView(v, context, c);
        final String type = c.getString(c.getColumnIndex("type"));
        int icon = getIcon(type);
        if (icon != 0) {
            ((ImageView) v.findViewById(R.id.image)).setImageResource(icon);
        }
        final String key = c.getString(c.getColumnIndex(keyColumn));
        v.findViewById(R.id.deleteButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The provider notifies the bookmark URI, so the list's loader reloads.
                deleteBookmark(type, key);
            }
        });
    }
}
