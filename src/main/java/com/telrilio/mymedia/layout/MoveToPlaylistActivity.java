/*
 * Lets the user add one track, received as a parcelable "EXTRA_TRACK" extra, to a playlist picked
 * from a titleless list. A CursorLoader on MyProvider.playlistUri fills PlaylistAdapter, and a tap
 * passes the row's playlist_name to addTrackToPlaylist, which writes on a background thread and
 * posts back through the Handler to toast and finish. The new-playlist button opens
 * MakePlaylistActivity; the returned title is created on a worker thread and, on success, the
 * loader is restarted so the new playlist is listed.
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

import app.media.core.model.Track;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.ThemeManager;
import com.telrilio.mymedia.db.MyProvider;
import com.telrilio.mymedia.db.MediaDbHelper;

public class MoveToPlaylistActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Read from the Intent in onCreate; every later step uses it, so the screen closes when it is
     * absent.
     */
    private Track track;

    private ListView listView;
    private LinearLayout promptLayout;
    private ImageView newButton;
    protected PlaylistAdapter playlistAdapter;
    /**
     * Bound to the main thread at construction, so posted runnables can touch views, show toasts
     * and finish.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Has to precede setContentView; here it also runs before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        track = getIntent().getParcelableExtra("EXTRA_TRACK");
        if (track == null) {
            finish();
            return;
        }

        // Track.load runs on the main thread with this activity before any layout is set, and its
        // work completes before the list appears.
        track.load(this);

        setContentView(R.layout.activity_move_to_playlist);

        listView = (ListView) findViewById(R.id.grid);
        promptLayout = (LinearLayout) findViewById(R.id.promptSec);

        Button cancelButton = (Button) findViewById(R.id.cancel);
        Button addButton = (Button) findViewById(R.id.ok);
        // Both buttons share the activity's onClick, which dispatches on the view id.
        cancelButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        newButton = (ImageView) findViewById(R.id.newButton);
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MoveToPlaylistActivity.this, MakePlaylistActivity.class);
                // 3340 is the request code that onActivityResult checks to pick out
                // MakePlaylistActivity's reply.
                MoveToPlaylistActivity.this.startActivityForResult(intent, 3340);
            }
        });

        setupPlaylistList();
    }

    /**
     * The database write happens off the UI thread and the toast and finish are posted back; the
     * activity finishes even when the add fails, and it never calls setResult, so the caller gets
     * RESULT_CANCELED either way. A toast reads the track's title followed by the
     * added_in_playlist string.
     */
    private void addTrackToPlaylist(final String playlistName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking call; the boolean only decides whether the toast is shown.
                final boolean added = MediaDbHelper.addTrackToPlaylist(getApplicationContext(), track, playlistName);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (added)
                            Toast.makeText(MoveToPlaylistActivity.this, track.getTitle() + " " + getResources().getString(R.string.added_in_playlist), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        }).start();

    }

    /**
     * The adapter starts empty and is filled by onLoadFinished, binding playlist_name to
     * R.id.title; loader id 12345 matches the id used by restartLoader after a playlist is
     * created.
     */
    private void setupPlaylistList() {
        String[] fromColumns = new String[]{"playlist_name"};
        int[] toViews = new int[]{R.id.title};

        playlistAdapter = new PlaylistAdapter(this, R.layout.row_add_to_playlist, null, fromColumns, toViews, 0);
        listView.setAdapter(playlistAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item of a cursor adapter is its cursor positioned at row i, so the
                // playlist_name read here belongs to the tapped row.
                Cursor record = (Cursor) adapterView.getItemAtPosition(i);
                if (record != null) {
                    String playlistName = record.getString(record.getColumnIndex("playlist_name"));
                    addTrackToPlaylist(playlistName);
                }
            }
        });
        // Reuses a loader with this id if one already exists instead of starting a new query.
        getLoaderManager().initLoader(12345, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Null projection, selection and order return every column and row the provider gives for
        // playlistUri.
        return new CursorLoader(this, MyProvider.playlistUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // A null cursor keeps whatever rows are already shown; the loader manages closing the
        // cursors it delivers.
        if (playlistAdapter != null && cursor != null)
            playlistAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Releases the cursor before the loader closes it, so no row binds against a closed
        // cursor.
        if (playlistAdapter != null)
            playlistAdapter.swapCursor(null);
    }


    /**
     * SimpleCursorAdapter binding plus an accent-coloured title on every row.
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
            // Applied on each bind since row views are recycled for other positions.
            title.setTextColor(ThemeManager.accentColor);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(resultCode, requestCode, data);
        // Ignores replies that are not RESULT_OK, so backing out of MakePlaylistActivity leaves
        // this screen untouched.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 3340) {
                // The created playlist's name is carried in the "EXTRA_ALBUM_TITLE" extra.
                final String albumTitle = data.getStringExtra("EXTRA_ALBUM_TITLE");
                final MoveToPlaylistActivity act = this;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final boolean created = MediaDbHelper.createPlaylist(act.getApplicationContext(), albumTitle);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (created) {
                                    // restartLoader forces a fresh query so the new playlist shows
                                    // up; initLoader would keep the old results.
                                    getLoaderManager().restartLoader(12345, null, act);
                                } else {
                                    // The list and screen stay as they were when creation fails.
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
        // Cancel just finishes; ok goes through the same add path as a tapped row, but with an
        // empty name.
        switch (view.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.ok:
                addTrackToPlaylist("");
                break;
        }
    }
}
