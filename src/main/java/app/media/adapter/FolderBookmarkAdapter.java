package app.media.adapter;

import android.content.Context;
import android.database.Cursor;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.db.MediaDbHelper;

import app.media.core.model.BookmarkType;

/**
 * Folder bookmark rows: an icon by the folder's media type and a delete button.
 */
public class FolderBookmarkAdapter extends BookmarkAdapter {

    public FolderBookmarkAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
        keyColumn = "id";
    }

    @Override
    protected int getIcon(String type) {
        if (BookmarkType.FOLDER_MUSIC.name().equals(type)) {
            return R.drawable.ic_song;
        } else if (BookmarkType.FOLDER_VIDEO.name().equals(type)) {
            return R.drawable.ic_video;
        } else if (BookmarkType.FOLDER_IMAGE.name().equals(type)) {
            return R.drawable.ic_photos;
        } else if (BookmarkType.FOLDER_DOCUMENT.name().equals(type)) {
            return R.drawable.ic_files;
        } else if (BookmarkType.FOLDER_ALL.name().equals(type)) {
            return R.drawable.ic_file_empty;
        }
        return 0;
    }

    /**
     * Folder bookmarks are matched by the ids column, as isFolderSaved finds them.
     */
    @Override
    protected void deleteBookmark(String type, String key) {
        MediaDbHelper.deleteFolderById(context, type, key);
    }
}
