/*
 * Lists favorite music from the external audio store, optionally limited to one playlist.
 * createCursorLoader reads the app's favorite rows of MUSIC type and joins their track ids into a
 * comma list. It then loads only audio rows with those ids, sorted by title. queryTitles narrows
 * the same id set by title, so it relies on createCursorLoader having run first.
 */
package app.favorite;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.audio.fragment.AudioBaseFragment;
import app.media.core.model.MediaType;

import com.telrilio.mymedia.db.MyProvider;

public class PlaylistMusicFragment extends AudioBaseFragment {
    /**
     * trackIds links createCursorLoader and queryTitles: it holds the id list from the last loader
     * build.
     */
    private String trackIds, sortOrder = "title";

    public static PlaylistMusicFragment newInstance(String search) {
        PlaylistMusicFragment audioByCategoryFragment = new PlaylistMusicFragment();
        Bundle arguments = new Bundle();
        arguments.putString("EXTRA_QUERY ", search);
        audioByCategoryFragment.setArguments(arguments);
        return audioByCategoryFragment;
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {

        String selection = "type" + " = ?";
        String[] selectionArgs = new String[]{
                MediaType.MUSIC.name()
        };

        // searchText holds the playlist name read from the arguments in onCreate; when empty,
        // every MUSIC favorite is used.
        if (!TextUtils.isEmpty(searchText)) {
            selection += " AND " +
                    "playlist_name" + " = ?";
            selectionArgs = new String[]{
                    MediaType.MUSIC.name(),
                    searchText
            };
        }

        // Comma-separated ids of the favorite tracks, used in the IN clause below
        StringBuilder builder = new StringBuilder();

        // Favorite rows come from the app's own provider, while media rows come from MediaStore;
        // the two are joined only through the id list built here.
        Cursor favoriteCursor = getActivity().getContentResolver().query(MyProvider.favoriteUri, null, selection, selectionArgs, null);
        if(favoriteCursor != null && favoriteCursor.moveToFirst()){
            do {
                String trackId = favoriteCursor.getString(favoriteCursor.getColumnIndex("track_id"));
                builder.append(trackId);
                // No trailing comma is left: ids 3, 8 and 21 yield "3,8,21", giving "_id IN
                // (3,8,21)".
                if(!favoriteCursor.isLast()){
                    builder.append(",");
                }
            }while(favoriteCursor.moveToNext());
        }
        if(favoriteCursor != null){
            favoriteCursor.close();
        }

        trackIds = builder.toString();
        String selectionFavoriteMedias = MediaStore.Audio.Media._ID + " IN (" + trackIds + ")";

        return new CursorLoader(getActivity(),
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                selectionFavoriteMedias, null,
                sortOrder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null){
            // The key, trailing space included, matches the one written by newInstance.
            searchText = args.getString("EXTRA_QUERY ");
        }
        showHeader = true;
    }

    @Override
    protected Cursor queryTitles(String query) {
        // Matches titles containing the query anywhere, within ids from the last loader build;
        // "love" becomes "%love%".
        String selection = MediaStore.Audio.Media.TITLE + " LIKE ? AND " +
                MediaStore.Audio.Media._ID + " IN (" + trackIds + ")";
        String[] selectionArgs = new String[]{
                "%" + query + "%"
        };
        return getActivity().
                getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs,
                sortOrder);
    }
}
