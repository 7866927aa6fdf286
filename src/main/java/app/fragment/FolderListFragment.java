/*
 * Shows bookmarks of the five folder types from the bookmark content provider and opens a matching
 * browse fragment when one is tapped. onCreateView inflates the layout, assigns listView, then
 * calls setupList. setupList builds the cursor adapter with no cursor, wires name filtering to
 * queryByName and restarts the loader. createCursorLoader supplies the bookmark query, and
 * onLoadFinished swaps each loaded cursor into the adapter, so rows appear only once the first
 * load finishes. Filtering, whether from typed text or applyFilter, bypasses the loader and runs
 * queryByName through the adapter's filter.
 */
package app.fragment;

import android.content.CursorLoader;
import android.content.Intent;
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

import app.media.adapter.FolderBookmarkAdapter;
import app.media.browse.AllTypesFragment;
import app.media.browse.FilesFragment;
import app.media.browse.MusicFragment;
import app.media.browse.PhotoFragment;
import app.media.browse.VideoFragment;

import app.media.core.model.BookmarkType;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.base.CursorListFragment;
import com.telrilio.mymedia.db.MyProvider;

public class FolderListFragment extends CursorListFragment {

    /**
     * Loader id used with the activity's LoaderManager. Because that manager is shared across the
     * activity, this id must not clash with other loaders there.
     */
    protected static int LOADER_ID = 1673892011;

    private FolderBookmarkAdapter bookmarkAdapter;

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

        String[] types = new String[]{BookmarkType.FOLDER_MUSIC.name(), BookmarkType.FOLDER_VIDEO.name(),
                BookmarkType.FOLDER_IMAGE.name(), BookmarkType.FOLDER_DOCUMENT.name(), BookmarkType.FOLDER_ALL.name()};
        String whereString = " type = ? OR type = ? OR type = ? OR type = ? OR type = ?";
        return new CursorLoader(getActivity(), MyProvider.bookmarkUri, null, whereString, types, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor, or a call before the adapter exists, leaves the current rows unchanged.
        // swapCursor hands back the previous cursor without closing it.
        if (bookmarkAdapter != null && cursor != null) {
            bookmarkAdapter.swapCursor(cursor);
            Log.i("onLoadFinished", "" + cursor.getCount());
        }
    }


    /**
     * Wraps name in % on both sides so LIKE matches it anywhere in the bookmark name; for example,
     * "mus" becomes "%mus%". The pattern fills the first ? and the five type names fill the ones
     * in parentheses. The query runs synchronously and has no sort order.
     */
    Cursor queryByName(String name) {
        String title = "%" + name + "%";
        String[] types = new String[]{title, BookmarkType.FOLDER_MUSIC.name(), BookmarkType.FOLDER_VIDEO.name(),
                BookmarkType.FOLDER_IMAGE.name(), BookmarkType.FOLDER_DOCUMENT.name(), BookmarkType.FOLDER_ALL.name()};
        String whereString = "name LIKE ? AND (type = ? OR type = ? OR type = ? OR type = ? OR type = ?)";
        return getActivity().getContentResolver().query(MyProvider.bookmarkUri, null, whereString, types, null);
    }

    protected void setupList() {
        String[] columnsToDisplay = new String[]{"name"};
        int[] layoutItemsToBind = new int[]{R.id.title};
        // Binds only the name column to R.id.title in each row. The cursor starts null until
        // onLoadFinished or a filter query supplies one.
        bookmarkAdapter = new FolderBookmarkAdapter(getActivity(), R.layout.row_bookmarks, null, columnsToDisplay, layoutItemsToBind);
        bookmarkAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                String filterStr = constraint != null ? constraint.toString() : null;
                return queryByName(filterStr);
            }
        });
        listView.setAdapter(bookmarkAdapter);
        listView.setTextFilterEnabled(true);
        // restartLoader replaces any existing loader under LOADER_ID, so each new view starts a
        // fresh query whose result reaches the adapter just created.
        getActivity().getLoaderManager().restartLoader(LOADER_ID, null, this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For a cursor adapter, the item at a position is its cursor moved to that row, so
                // the reads below come from the tapped bookmark.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);

                String _id = cursor.getString(cursor.getColumnIndex("id"));
                String _id2 = "" + _id;

                String type = cursor.getString(cursor.getColumnIndex("type"));
                String other = cursor.getString(cursor.getColumnIndex("other"));
                String name = cursor.getString(cursor.getColumnIndex("name"));

                // type decides which fragment to build and other is its only argument, so a row
                // missing either one is ignored.
                if (TextUtils.isEmpty(type) || TextUtils.isEmpty(other))
                    return;

                // A type outside the five folder names leaves fragment null, and the tap does
                // nothing.
                CursorListFragment fragment = null;
                if (BookmarkType.FOLDER_MUSIC.name().equals(type)) {
                    fragment = MusicFragment.newInstance(other);

                } else if (BookmarkType.FOLDER_VIDEO.name().equals(type)) {
                    fragment = VideoFragment.newInstance(other);

                } else if (BookmarkType.FOLDER_IMAGE.name().equals(type)) {
                    fragment = PhotoFragment.newInstance(other);

                } else if (BookmarkType.FOLDER_DOCUMENT.name().equals(type)) {
                    fragment = FilesFragment.newInstance(other);

                } else if (BookmarkType.FOLDER_ALL.name().equals(type)) {
                    fragment = AllTypesFragment.newInstance(other);

                }
                if (fragment != null) {
                    // setAction replaces the action given to the Intent constructor, so receivers
                    // must match the ACTION_BASE_FOLDERS action. The broadcast carries the
                    // bookmark name as title and sets hide_bookmark to true.
                    getActivity().sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FOLDERS")
                            .setAction("com.telrilio.mymedia.ACTION_BASE_FOLDERS")
                            .putExtra("title", name)
                            .putExtra("hide_bookmark", true));
                    addFragment(fragment, other);
                }

            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // listView must be assigned before setupList, which sets its adapter, filtering and click
        // listener.
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        listView = (AbsListView) rootView.findViewById(R.id.grid);
        setupList();
        return rootView;
    }
}
