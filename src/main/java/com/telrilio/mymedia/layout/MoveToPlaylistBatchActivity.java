/*
 * Adds a batch of tracks, received as a string list in "EXTRA_TRACK" with an optional
 * "EXTRA_TYPE", to a playlist chosen from a titleless list. Playlists load through a CursorLoader
 * on MyProvider.playlistUri into PlaylistAdapter, and a tap sends the row's playlist_name to
 * addTracksToPlaylist. That method writes on a worker thread, gets back a count and posts to the
 * main thread to toast and finish. The new-playlist button opens MakePlaylistActivity with its own
 * request code; a returned title is created in the background and then the loader is restarted.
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

import java.util.ArrayList;

public class MoveToPlaylistBatchActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Required: onCreate finishes at once when the extra is missing; it is passed unchanged to
     * MediaDbHelper.addTracksToPlaylist.
     */
    private ArrayList<String> tracks;

    private ListView listView;
    private LinearLayout promptLayout;
    private ImageView newButton;
    protected PlaylistAdapter playlistAdapter;
    private String mediaType;
    /**
     * Created on the main thread, so worker threads post UI work through it.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede setContentView; it also runs before super.onCreate here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        tracks = getIntent().getStringArrayListExtra("EXTRA_TRACK");
        if (tracks == null) {
            finish();
            return;
        }

        // Not checked, so mediaType may be null when it reaches the database helper.
        mediaType = getIntent().getStringExtra("EXTRA_TYPE");

        // Shares the layout of the single-track screen, with the same view ids.
        setContentView(R.layout.activity_move_to_playlist);

        listView = (ListView) findViewById(R.id.grid);
        promptLayout = (LinearLayout) findViewById(R.id.promptSec);

        Button cancelButton = (Button) findViewById(R.id.cancel);
        Button addButton = (Button) findViewById(R.id.ok);
        cancelButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        newButton = (ImageView) findViewById(R.id.newButton);
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MoveToPlaylistBatchActivity.this, MakePlaylistActivity.class);
                // 33430 is the request code that onActivityResult compares against for
                // MakePlaylistActivity's reply.
                MoveToPlaylistBatchActivity.this.startActivityForResult(intent, 33430);
            }
        });

        setupPlaylistList();
    }

    /**
     * The helper returns how many tracks were added; the toast appears only when that count is
     * positive, and the screen finishes in every case without calling setResult. For example, 3
     * added tracks give "3" followed by the added_in_playlist_batch string, while 0 shows nothing
     * and just closes.
     */
    private void addTracksToPlaylist(final String playlistName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking database call, kept off the UI thread.
                final int added = MediaDbHelper.addTracksToPlaylist(getApplicationContext(), tracks, playlistName, mediaType);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (added > 0)
                            Toast.makeText(MoveToPlaylistBatchActivity.this, added + " " + getResources().getString(R.string.added_in_playlist_batch), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        }).start();

    }

    /**
     * Rows appear when onLoadFinished swaps in a cursor, with playlist_name bound to R.id.title;
     * id 12345 is also the id restarted after a playlist is created.
     */
    private void setupPlaylistList() {
        String[] fromColumns = new String[]{"playlist_name"};
        int[] toViews = new int[]{R.id.title};

        playlistAdapter = new PlaylistAdapter(this, R.layout.row_add_to_playlist, null, fromColumns, toViews, 0);
        listView.setAdapter(playlistAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item of a cursor adapter is its cursor positioned at row i, so this reads
                // the tapped playlist's name.
                Cursor record = (Cursor) adapterView.getItemAtPosition(i);
                if (record != null) {
                    String playlistName = record.getString(record.getColumnIndex("playlist_name"));
                    addTracksToPlaylist(playlistName);
                }
            }
        });
        // initLoader reuses an existing loader with this id rather than querying again.
        getLoaderManager().initLoader(12345, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Null projection, selection and sort order return every column and row from playlistUri.
        return new CursorLoader(this, MyProvider.playlistUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Null cursors are skipped, leaving the current rows; the loader closes its own cursors.
        if (playlistAdapter != null && cursor != null)
            playlistAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Detaches the cursor before the loader closes it.
        if (playlistAdapter != null)
            playlistAdapter.swapCursor(null);
    }


    /**
     * SimpleCursorAdapter binding with the title tinted in the accent colour.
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
            // Set on every bind because recycled row views move between positions.
            title.setTextColor(ThemeManager.accentColor);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(resultCode, requestCode, data);
        // Replies other than RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 33430) {
                // The new playlist's name comes back in "EXTRA_ALBUM_TITLE".
                final String albumTitle = data.getStringExtra("EXTRA_ALBUM_TITLE");
                final MoveToPlaylistBatchActivity act = this;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final boolean created = MediaDbHelper.createPlaylist(act.getApplicationContext(), albumTitle);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (created) {
                                    // Restarting drops the cached results and requeries so the new
                                    // playlist is listed.
                                    getLoaderManager().restartLoader(12345, null, act);
                                } else {
                                    // On failure the list is left as it was and the screen stays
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
        // Cancel finishes; ok runs the batch add with an empty name instead of a tapped playlist.
        switch (view.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.ok:
                addTracksToPlaylist("");
                break;
        }
    }
}
