/*
 * Lists favorite items of every media type from the external files store, optionally limited to
 * one playlist. createCursorLoader first reads matching favorite rows from the app's provider and
 * joins their track ids into a comma list. It then builds a loader filtered by those ids.
 * searchFiles reuses that list to narrow by title, so it depends on a prior loader build.
 */
package app.favorite;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import app.ui.files.FilesListFragment;
import app.media.core.model.MediaType;

import com.telrilio.mymedia.db.MyProvider;

public class PlaylistAllFragment extends FilesListFragment {
    /**
     * trackIds is filled by createCursorLoader and read by searchFiles; results of both are
     * ordered by the title column.
     */
    private String trackIds, sortOrder = "title";

    public static PlaylistAllFragment newInstance(String search) {
        PlaylistAllFragment filesByCategoryFragment = new PlaylistAllFragment();
        Bundle arguments = new Bundle();
        // The key, trailing space included, must match the one read in onCreate.
        arguments.putString("EXTRA_QUERY ", search);
        filesByCategoryFragment.setArguments(arguments);
        return filesByCategoryFragment;
    }

    @Override
    protected MediaType getMediaType() {
        return MediaType.ALL_TYPES;
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        String selection = null;
        String[] selectionArgs = null;
        // No type condition is added, so with no playlist name every favorite row of any type is
        // used.
        if (!TextUtils.isEmpty(filterText)) {
            selection = "playlist_name = ?";
            selectionArgs = new String[]{
                    filterText,
            };
        }

        // Comma-separated ids of the favorite tracks, used in the IN clause below
        StringBuilder builder = new StringBuilder();

        Cursor favoriteCursor = getActivity().getContentResolver().query(MyProvider.favoriteUri, null, selection, selectionArgs, null);
        if(favoriteCursor != null && favoriteCursor.moveToFirst()){
            do {
                String trackId = favoriteCursor.getString(favoriteCursor.getColumnIndex("track_id"));
                builder.append(trackId);
                // The separator goes only between ids: rows 12, 40 and 7 give "12,40,7" and the
                // selection "_id IN (12,40,7)".
                if(!favoriteCursor.isLast()){
                    builder.append(",");
                }
            }while(favoriteCursor.moveToNext());
        }
        if(favoriteCursor != null){
            favoriteCursor.close();
        }

        trackIds = builder.toString();
        String selectionFavoriteMedias = MediaStore.Files.FileColumns._ID + " IN (" + trackIds + ")";

        return new CursorLoader(getActivity(),
                MediaStore.Files.getContentUri("external"), null,
                selectionFavoriteMedias, null,
                sortOrder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null){
            // filterText is inherited and carries the playlist name into createCursorLoader; it
            // stays unset when no arguments were given.
            filterText = args.getString("EXTRA_QUERY ");
        }
        selectable = true;
    }

    protected Cursor searchFiles(String query) {
        Log.i("getNames", query);
        String selection = MediaStore.Files.FileColumns.TITLE + " LIKE ? AND " +
                MediaStore.Files.FileColumns._ID + " IN (" + trackIds + ")";
        String[] selectionArgs = new String[] {
                "%" + query + "%",
        };

        return getActivity().
                getContentResolver().query(MediaStore.Files.getContentUri("external"),
                        null,
                        selection,
                        selectionArgs,
                        sortOrder);
    }
}
