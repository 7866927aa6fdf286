/*
 * Lists device tracks flagged as music from the external audio media store, leaving out the album
 * named "Recorder", in a list fed by a cursor loader and a filterable adapter. setupAdapter builds
 * the adapter, routes its text filter to queryTitles and restarts the loader under loaderId, which
 * makes createCursorLoader supply the rows. Subclasses change what is listed by overriding only
 * those two query methods. A tap plays the tracks read from the cursor, unless multi-selection is
 * active, in which case it only toggles the tapped row.
 */
package app.audio.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;

import com.telrilio.mymedia.R;

import app.media.adapter.MusicAdapter;
import app.media.core.model.Track;

import java.util.ArrayList;

public class AudioBaseFragment extends AbstractSongListFragment {

    /**
     * Static, so this class and every subclass restart the same loader slot.
     */
    protected static int loaderId = 831044774;
    protected String searchText = "";
    protected boolean showHeader;

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        // A row must be flagged as music and must not belong to the album bound to the
        // placeholder; the album name is passed as a selection argument rather than spliced into
        // the SQL.
        String selection = MediaStore.Audio.AudioColumns.IS_MUSIC + " != 0"
                + " AND " + MediaStore.Audio.AudioColumns.ALBUM + " != ?";
        String[] selectionArgs = {"Recorder"};
        return new CursorLoader(getActivity(),
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                selection, selectionArgs, getSongSortOrder());
    }

    @Override
    protected void setupAdapter() {
        String[] aFrom = new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST};
        int[] aTo = new int[]{R.id.title, R.id.desc};
        adapter = new MusicAdapter(getActivity(), aFrom, aTo, showHeader, searchText, isGridLayout);

        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence sequence) {
                // A null constraint is passed on as null.
                String s = null;
                if (sequence != null) {
                    s = sequence.toString();
                }
                return queryTitles(s);
            }
        });

        listView.setAdapter(adapter);
        listView.setTextFilterEnabled(true);

        // restartLoader drops any earlier loader under this id, so running setup again reloads
        // with the current selection instead of reusing old rows.
        getActivity().getLoaderManager().restartLoader(loaderId, null, this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // While multi-selection is on, a tap only flips the row's selected state and
                // nothing plays.
                if (adapter.isSelectionActive()) {
                    adapter.toggleSelection(view);
                    return;
                }
                Cursor cursor = (Cursor) adapterView.getItemAtPosition(position);
                ArrayList<Track> list = readSongs(position, cursor);
                playTracks(list, position);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                adapter.startSelection(view);
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }

    protected Cursor queryTitles(String s) {
        String WHERE = MediaStore.Audio.AudioColumns.IS_MUSIC + " != 0"
                + " AND " + MediaStore.Audio.Media.TITLE + " LIKE ?"
                + " AND " + MediaStore.Audio.AudioColumns.ALBUM + " != ?";
        // Arguments follow placeholder order: the %text% title pattern first, then the excluded
        // album; e.g. "love" matches a title such as "Glove Song".
        String[] selectionArgs = {"%" + s + "%", "Recorder"};
        return getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                , null, WHERE, selectionArgs, getSongSortOrder());
    }
}
