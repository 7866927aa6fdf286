/*
 * Lists favorite videos from the external video store, optionally limited to one playlist.
 * createCursorLoader reads the app's favorite rows of VIDEO type and joins their track ids into a
 * comma list. It then loads only video rows with those ids, sorted by title. queryVideos reuses
 * that list to narrow by title, so its result reflects the most recent loader build.
 */
package app.favorite;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import app.media.core.model.MediaType;
import app.video.browse.VideoListFragment;

import com.telrilio.mymedia.db.MyProvider;

public class PlaylistVideoFragment extends VideoListFragment {

    /**
     * trackIds is shared state: createCursorLoader fills it, and queryVideos reads it.
     */
    private String trackIds, sortOrder = "title";

    public static PlaylistVideoFragment newInstance(String search) {
        PlaylistVideoFragment videoByCategoryFragment = new PlaylistVideoFragment();
        Bundle arguments = new Bundle();
        arguments.putString("EXTRA_QUERY ", search);
        videoByCategoryFragment.setArguments(arguments);

        return videoByCategoryFragment;
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        String selection = "type" + " = ?";
        String[] selectionArgs = new String[]{
                MediaType.VIDEO.name()
        };

        // favoritePlaylist is the playlist name read in onCreate; when empty, only the VIDEO type
        // filter applies.
        if (!TextUtils.isEmpty(favoritePlaylist)) {
            selection += " AND " +
                    "playlist_name" + " = ?";
            selectionArgs = new String[]{
                    MediaType.VIDEO.name(),
                    favoritePlaylist
            };
        }

        // Comma-separated ids of the favorite tracks, used in the IN clause below
        StringBuilder builder = new StringBuilder();

        // Favorite rows come from the app's provider, while the video rows loaded below come from
        // MediaStore; only the id list links the two.
        Cursor favoriteCursor = getActivity().getContentResolver().query(MyProvider.favoriteUri, null, selection, selectionArgs, null);
        if(favoriteCursor != null && favoriteCursor.moveToFirst()){
            do {
                String trackId = favoriteCursor.getString(favoriteCursor.getColumnIndex("track_id"));
                builder.append(trackId);
                // A comma follows each id but the last: ids 2 and 11 give "2,11" and the selection
                // "_id IN (2,11)".
                if(!favoriteCursor.isLast()){
                    builder.append(",");
                }
            }while(favoriteCursor.moveToNext());
        }
        if(favoriteCursor != null){
            favoriteCursor.close();
        }

        trackIds = builder.toString();
        String selectionFavoriteMedias = MediaStore.Video.Media._ID + " IN (" + trackIds + ")";

        return new CursorLoader(getActivity(),
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,null,
                selectionFavoriteMedias, null,
                sortOrder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if(args != null){
            // The key, trailing space included, must match the one used in newInstance.
            favoritePlaylist = args.getString("EXTRA_QUERY ");
        }

        showFavorite = true;
    }

    /**
     * Matches titles containing the query anywhere, within ids from the last loader build; "trip"
     * becomes "%trip%".
     */
    protected Cursor queryVideos(String query) {
        Log.i("getNames", query);
        String selection = MediaStore.Video.Media.TITLE + " LIKE ? AND " +
                MediaStore.Video.Media._ID + " IN (" + trackIds + ")";
        String[] selectionArgs = new String[]{
                "%" + query + "%"
        };
        return getActivity().
                getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null,
                selection,
                selectionArgs,
                sortOrder);
    }
}
