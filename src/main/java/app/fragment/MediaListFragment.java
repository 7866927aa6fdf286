/*
 * Shows album, artist and genre bookmarks from the bookmark content provider and opens a tapped
 * one through openInNewWindow with a Track built from the row. onCreateView assigns listView and
 * calls setupList. setupList creates the adapter without a cursor, links filtering to queryByName
 * and restarts the loader, whose results onLoadFinished swaps in. Filter queries run directly on
 * the content resolver, separate from the loader.
 */
package app.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;

import app.media.adapter.BookmarkAdapter;

import app.media.core.model.BookmarkType;
import app.media.core.model.Track;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.base.CursorListFragment;
import com.telrilio.mymedia.db.MyProvider;

public class MediaListFragment extends CursorListFragment {

    /**
     * Loader id for the activity's shared LoaderManager; it has to differ from the ids other
     * loaders use there.
     */
    protected static int LOADER_ID = -253812259;
    private BookmarkAdapter bookmarkAdapter;

    @Override
    public void applyFilter(String filterType) {
        if (bookmarkAdapter != null) {
            Log.i("filter", "" + filterType);
            bookmarkAdapter.getFilter().filter(filterType);
        }
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        String sortOrder = "type";

        String[] types = new String[]{BookmarkType.MEDIA_ALBUM.name(), BookmarkType.MEDIA_ARTIST.name(),
                BookmarkType.MEDIA_GENRE.name()};
        String whereString = " type = ? OR type = ? OR type = ?";
        return new CursorLoader(getActivity(), MyProvider.bookmarkUri, null, whereString, types, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Skips the swap when the adapter or the cursor is null, keeping the rows already shown.
        // swapCursor returns the old cursor without closing it.
        if (bookmarkAdapter != null && cursor != null) {
            bookmarkAdapter.swapCursor(cursor);
            Log.i("onLoadFinished", "" + cursor.getCount());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // listView has to be set before setupList attaches the adapter and the click listener to
        // it.
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        listView = (AbsListView) rootView.findViewById(R.id.grid);
        setupList();
        return rootView;
    }

    Cursor queryByName(String name) {
        // A name such as "rock" becomes "%rock%", matching bookmark names that contain it
        // anywhere. The pattern binds to the first ? and the three type names to the rest.
        String title = "%" + name + "%";
        String[] types = new String[]{title, BookmarkType.MEDIA_ALBUM.name(), BookmarkType.MEDIA_ARTIST.name(),
                BookmarkType.MEDIA_GENRE.name()};
        String whereString = "name LIKE ? AND (type = ? OR type = ? OR type = ?)";
        return getActivity().getContentResolver().query(MyProvider.bookmarkUri, null, whereString, types, null);
    }

    protected void setupList() {
        String[] columnsToDisplay = new String[]{"name"};
        int[] layoutItemsToBind = new int[]{R.id.title};
        // Only the name column is bound, to R.id.title. The adapter holds no cursor until a load
        // or filter supplies one.
        bookmarkAdapter = new BookmarkAdapter(getActivity(), R.layout.row_bookmarks, null, columnsToDisplay, layoutItemsToBind);
        bookmarkAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                String filterStr = constraint != null ? constraint.toString() : null;
                return queryByName(filterStr);
            }
        });
        listView.setAdapter(bookmarkAdapter);
        listView.setTextFilterEnabled(true);
        // restartLoader discards any earlier loader with this id, so the new adapter receives a
        // fresh result.
        getActivity().getLoaderManager().restartLoader(LOADER_ID, null, this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item is its cursor positioned on the tapped row, so the reads
                // below come from that bookmark.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);

                // The bookmark's id, read as text, becomes the Track id. For artists and albums it
                // is also used as the artist or album id.
                String _id = cursor.getString(cursor.getColumnIndex("id"));
                String _id2 = "" + _id;

                String type = cursor.getString(cursor.getColumnIndex("type"));
                String name = cursor.getString(cursor.getColumnIndex("name"));

                // An empty type is ignored. A type that is not one of the three media names
                // matches no branch and also does nothing.
                if (TextUtils.isEmpty(type))
                    return;

                // Each branch fills a new Track with just the fields its kind uses, with the
                // bookmark name as the title and as the artist or album name. It then passes the
                // matching BookmarkType along with the Track.
                if (BookmarkType.MEDIA_ARTIST.name().equals(type)) {
                    Track track = new Track();
                    track.setArtistId(_id2);
                    track.setId(_id2);
                    track.setArtist(name);
                    track.setTitle(name);
                    openInNewWindow(BookmarkType.MEDIA_ARTIST, track);
                } else if (BookmarkType.MEDIA_ALBUM.name().equals(type)) {
                    Track track = new Track();
                    track.setAlbumId(_id2);
                    track.setId(_id2);
                    track.setAlbum(name);
                    track.setTitle(name);
                    openInNewWindow(BookmarkType.MEDIA_ALBUM, track);
                } else if (BookmarkType.MEDIA_GENRE.name().equals(type)) {
                    // A genre Track gets only an id and a title; no genre-specific field is set.
                    Track track = new Track();
                    track.setId(_id2);
                    track.setTitle(name);
                    openInNewWindow(BookmarkType.MEDIA_GENRE, track);
                }
            }
        });
    }
}
