/*
 * Abstract base for list pages fed by a cursor loader: a subclass supplies the Loader through
 * createCursorLoader and sets adapter, and the loader callbacks then swap each delivered cursor
 * into that adapter. Text filtering goes through the adapter's filter and does nothing until an
 * adapter exists.
 */
package com.telrilio.mymedia.base;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.widget.AbsListView;

import app.media.adapter.SelectableCursorAdapter;

import com.telrilio.mymedia.app.MyApp;

public abstract class CursorListFragment extends BaseMediaFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    protected SelectableCursorAdapter adapter;
    protected AbsListView listView;
    protected int selectedPosition;

    public CursorListFragment() {
        getClass();
    }

    public void applyFilter(String filter) {
    	if (adapter != null) {
    		Log.i("filter", "" + filter);
            adapter.getFilter().filter(filter);
		}
    }

    public SelectableCursorAdapter getAdapter() {
        return adapter;
    }

	protected abstract Loader<Cursor> createCursorLoader(int id, Bundle args);

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor or a missing adapter leaves the list showing its previous data.
        if (adapter != null && cursor != null) {
            adapter.swapCursor(cursor);
            Log.i("onLoadFinished", "" + cursor.getCount());
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
        MyApp.getInstance();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return createCursorLoader(id, args);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            // Clearing the cursor here stops the adapter from reading a cursor the loader is about
            // to release.
            adapter.swapCursor(null);
        }
    }
}
