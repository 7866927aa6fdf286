/*
 * Shows a titleless list of existing playlists and moves a batch of media items, passed as one id
 * string with a type and a display count, to the playlist the user taps. A CursorLoader on
 * MyProvider.playlistUri feeds PlaylistAdapter, and a tap reads playlist_name from the row's
 * cursor and hands it to moveItemsToPlaylist. That method updates the database on a background
 * thread, then posts back through the shared Handler to show a toast, set the result and finish.
 * The new-playlist button opens MakePlaylistActivity, whose returned title is created on another
 * thread; on success the loader is restarted so the list includes the new playlist.
 */
package com.telrilio.mymedia.layout;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.ThemeManager;
import com.telrilio.mymedia.db.MyProvider;
import com.telrilio.mymedia.db.MediaDbHelper;

public class MoveToOtherPlaylistBatchActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * All three come from the launching Intent extras "ids", "type" and "size"; only selectedIds
     * is checked, and itemCount is used only as text in the success toast.
     */
    private String selectedIds, mediaType, itemCount;

    protected ListView listView;
    protected LinearLayout promptLayout;
    protected ImageView newButton;
    protected PlaylistAdapter playlistAdapter;
    /**
     * Created on the main thread when the activity is constructed, so runnables posted from worker
     * threads run on the UI thread, where Toast, setResult, finish and loader calls are made.
     */
    protected Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, which Android requires for window features; here it
        // even precedes super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        selectedIds = getIntent().getStringExtra("ids");
        mediaType = getIntent().getStringExtra("type");
        itemCount = getIntent().getStringExtra("size");

        // Without ids there is nothing to move, so the screen closes before any layout is
        // inflated; mediaType and itemCount are not checked and may still be null.
        if (selectedIds == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_move_to_other_playlist);

        listView = (ListView) findViewById(R.id.grid);
        promptLayout = (LinearLayout) findViewById(R.id.promptSec);

        Button cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);

        promptLayout.setBackgroundColor(ThemeManager.accentColor);
        newButton = (ImageView) findViewById(R.id.newButton);
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MoveToOtherPlaylistBatchActivity.this, MakePlaylistActivity.class);
                // 3340 is the request code that onActivityResult compares against to recognise the
                // reply from MakePlaylistActivity.
                MoveToOtherPlaylistBatchActivity.this.startActivityForResult(intent, 3340);
            }
        });

        // Must run after listView is looked up, because setupPlaylistList attaches the adapter and
        // click listener to it.
        setupPlaylistList();
    }

    /**
     * The update runs on a worker thread and the UI steps follow on the main thread; the activity
     * finishes whether or not the update worked, with RESULT_OK only when it reports true. For
     * example, itemCount "5" and a tapped "Rock" give a toast of "5", the items string, the
     * moved_to_playlist string and "Rock".
     */
    protected void moveItemsToPlaylist(final String playlistName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking database call kept off the UI thread; its boolean decides both the
                // toast and the result code.
                final boolean moved = MediaDbHelper.updatePlaylistForTracks(getApplicationContext(), selectedIds, mediaType, playlistName);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (moved)
                            Toast.makeText(MoveToOtherPlaylistBatchActivity.this, itemCount + " " + getResources().getString(R.string.items) + " " + getResources().getString(R.string.moved_to_playlist) + " " + playlistName, Toast.LENGTH_SHORT).show();
                        setResult(moved ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                        finish();
                    }
                });
            }
        }).start();

    }

    /**
     * The adapter starts with a null cursor and shows rows once onLoadFinished swaps in the
     * loader's cursor, binding playlist_name to R.id.title in each row. Loader id 12345 is the
     * same id restartLoader uses after a playlist is created, so both address this one loader.
     */
    protected void setupPlaylistList() {
        String[] fromColumns = new String[]{"playlist_name"};
        int[] toViews = new int[]{R.id.title};

        playlistAdapter = new PlaylistAdapter(this, R.layout.row_add_to_playlist, null, fromColumns, toViews, 0);
        listView.setAdapter(playlistAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // For a cursor adapter the item is the adapter's cursor moved to row i, so reading
                // playlist_name yields the tapped playlist's name.
                Cursor record = (Cursor) adapterView.getItemAtPosition(i);
                if (record != null) {
                    String playlistName = record.getString(record.getColumnIndex("playlist_name"));
                    moveItemsToPlaylist(playlistName);
                }
            }
        });
        // initLoader reuses an existing loader with this id, for example after a configuration
        // change, instead of querying again.
        getLoaderManager().initLoader(12345, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Null projection, selection and sort order request every column and row the provider
        // returns for playlistUri, in its default order.
        return new CursorLoader(this, MyProvider.playlistUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // A null cursor is ignored so the list keeps its previous rows; the loader, not the
        // adapter, owns and closes the cursors it delivers.
        if (playlistAdapter != null && cursor != null)
            playlistAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Dropping the cursor here stops the adapter from reading a cursor the loader is about to
        // close.
        if (playlistAdapter != null)
            playlistAdapter.swapCursor(null);
    }


    /**
     * Uses SimpleCursorAdapter's column-to-view binding and adds the theme accent colour to each
     * row's title.
     */
    protected class PlaylistAdapter extends SimpleCursorAdapter {

        public PlaylistAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
            final LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(layout, null);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);

            TextView title = (TextView) view.findViewById(R.id.title);
            // Set on every bind because recycled row views are bound again for other rows.
            title.setTextColor(ThemeManager.accentColor);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(resultCode, requestCode, data);
        // Only successful replies are handled; a cancelled MakePlaylistActivity changes nothing.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 3340) {
                // The new playlist's name arrives in the "EXTRA_ALBUM_TITLE" extra.
                final String albumTitle = data.getStringExtra("EXTRA_ALBUM_TITLE");
                final MoveToOtherPlaylistBatchActivity act = this;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final boolean created = MediaDbHelper.createPlaylist(act.getApplicationContext(), albumTitle);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (created) {
                                    // restartLoader drops the old results and queries again so the
                                    // new playlist appears; initLoader would only hand back the
                                    // existing data.
                                    getLoaderManager().restartLoader(12345, null, act);
                                } else {
                                    // On failure the list stays as it was and the screen remains
                                    // open.
                                    Toast.makeText(act, R.string.playlist_created_fail, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }).start();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Cancel finishes without calling setResult, so the caller receives RESULT_CANCELED; the
        // ok case runs the same move path as a row tap, with an empty name instead of a tapped
        // one.
        switch (view.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.ok:
                moveItemsToPlaylist("");
                break;
        }
    }
}
