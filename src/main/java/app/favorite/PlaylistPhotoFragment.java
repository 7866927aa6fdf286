/*
 * Lists favorite photos from the external images store, optionally limited to one playlist.
 * createCursorLoader reads the app's favorite rows of PHOTO type and collects their track ids into
 * a comma list. It then loads only image rows with those ids, sorted by title. queryImages narrows
 * that same set by title, so it depends on a loader having been built first.
 */
package app.favorite;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.media.core.model.MediaType;

import com.telrilio.mymedia.db.MyProvider;
import com.telrilio.mymedia.image.ImageListFragment;

public class PlaylistPhotoFragment extends ImageListFragment {

    /**
     * trackIds is written by createCursorLoader and read by queryImages.
     */
    private String trackIds, sortOrder = "title";

    public static PlaylistPhotoFragment newInstance(String search) {
        PlaylistPhotoFragment imagesByCategoryFragment = new PlaylistPhotoFragment();
        Bundle arguments = new Bundle();
        arguments.putString("EXTRA_QUERY ", search);
        imagesByCategoryFragment.setArguments(arguments);

        return imagesByCategoryFragment;
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        String selection = "type" + " = ?";
        String[] selectionArgs = new String[]{
                MediaType.PHOTO.name()
        };

        // favoritePlaylist is inherited and set from the arguments in onCreate; when it is empty,
        // only the PHOTO type condition applies.
        if (!TextUtils.isEmpty(favoritePlaylist)) {
            selection += " AND " +
                    "playlist_name" + " = ?";
            selectionArgs = new String[]{
                    MediaType.PHOTO.name(),
                    favoritePlaylist
            };
        }

        // Comma-separated ids of the favorite tracks, used in the IN clause below
        StringBuilder builder = new StringBuilder();

        // A null projection returns every favorite column, but only track_id is read below.
        Cursor favoriteCursor = getActivity().getContentResolver().query(MyProvider.favoriteUri, null, selection, selectionArgs, null);
        if(favoriteCursor != null && favoriteCursor.moveToFirst()){
            do {
                String trackId = favoriteCursor.getString(favoriteCursor.getColumnIndex("track_id"));
                builder.append(trackId);
                // The separator goes only between ids: 4, 15 and 30 give "4,15,30" and the
                // selection "_id IN (4,15,30)".
                if(!favoriteCursor.isLast()){
                    builder.append(",");
                }
            }while(favoriteCursor.moveToNext());
        }
        if(favoriteCursor != null){
            favoriteCursor.close();
        }

        trackIds = builder.toString();
        String selectionFavoriteMedias = MediaStore.Images.Media._ID + " IN (" + trackIds + ")";

        return new CursorLoader(getActivity(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, selectionFavoriteMedias, null,
                sortOrder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null){
            favoritePlaylist = args.getString("EXTRA_QUERY ");
        }
        // showFavorite is an inherited flag, set after super.onCreate has run.
        showFavorite = true;
    }

    /**
     * Substring title match inside the last loaded id set; query "sea" becomes "%sea%".
     */
    protected Cursor queryImages(String query) {
        String selection = MediaStore.Images.Media.TITLE + " LIKE ? AND " +
                MediaStore.Images.Media._ID + " IN (" + trackIds + ")";
        String[] selectionArgs = new String[]{
                "%" + query + "%"
        };
        return getActivity().
                getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null,
                selection,
                selectionArgs,
                sortOrder);
    }
}
