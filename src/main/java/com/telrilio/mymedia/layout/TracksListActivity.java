/*
 * Shows the music player's current playlist, with the playing track's title as the heading and the
 * list scrolled to its row. Tapping a row sends a skip_to command with that row's index to
 * MyPlayerService and closes the screen. A receiver registered for "ACTION_UPDATE_PLAYING_ROW"
 * keeps the heading, scroll position and row drawing in step with the player while the screen is
 * open.
 */
package com.telrilio.mymedia.layout;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.media.adapter.TrackListAdapter;
import app.media.core.model.Track;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.MyApp;
import com.telrilio.mymedia.app.ThemeManager;
import com.telrilio.mymedia.player_music.MyPlayerService;
import com.telrilio.mymedia.player_music.Playlist;

public class TracksListActivity extends Activity {

    protected TextView titleView;
    protected ListView trackList;
    protected TextView closeButton;
    protected ArrayAdapter<Track> trackAdapter;
    /**
     * Index of the current track, used as the scroll target; it is updated by the receiver.
     */
    protected int playingPosition;
    protected IntentFilter filter = new IntentFilter("ACTION_UPDATE_PLAYING_ROW");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tracks_list);

        // Registered before the early finish() returns, so the unregisterReceiver in onDestroy
        // always has a matching registration.
        registerReceiver(playingReceiver, filter);
        Playlist playlist = MyApp.getInstance().getPlayerMusic().getPlaylist();
        if (playlist == null) {
            finish();
            return;
        }
        // Both checks close the screen when there is no playlist or no current track to show.
        Track selectedTrack = playlist.getCurrentTrack();

        if (selectedTrack == null) {
            finish();
            return;
        }

        playingPosition = playlist.getCurrentIndex();

        titleView = (TextView) findViewById(R.id.title);
        titleView.setBackgroundColor(ThemeManager.accentColor);
        titleView.setText(selectedTrack.getTitle());
        trackList = (ListView) findViewById(R.id.list);

        closeButton = (TextView) findViewById(R.id.close);
        closeButton.setTextColor(ThemeManager.accentColor);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TracksListActivity.this.finish();
            }
        });

        trackAdapter = new TrackListAdapter(this);

        // The adapter is filled once from the playlist at creation; the receiver later only
        // redraws these rows and never adds or removes tracks.
        for(Track track : playlist.getTracks()) trackAdapter.add(track);

        trackList.setAdapter(trackAdapter);
        trackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //play track

                startService(new Intent(TracksListActivity.this, MyPlayerService.class).setAction("com.telrilio.mymedia.player.skip_to").putExtra("EXTRA_INDEX", i));

                // The row position i is sent as the track index, which matches the playlist
                // because rows were added in playlist order; the screen closes without waiting for
                // the player.
                TracksListActivity.this.finish();
            }
        });

        // Scrolls so the playing track's row is visible when the screen opens.
        trackList.setSelection(playingPosition);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(playingReceiver);
        super.onDestroy();
    }

    /**
     * On ACTION_UPDATE_PLAYING_ROW, re-reads the playing index and title and redraws the rows. If
     * there is no current track (the screen then finished in onCreate), it does nothing.
     */
    protected BroadcastReceiver playingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("ListTracksActivity", "onReceive");

            Playlist playlist = MyApp.getInstance().getPlayerMusic().getPlaylist();
            // The player may have no playlist or current track by the time a broadcast arrives, so
            // the update is skipped in that case.
            if (playlist == null || playlist.getCurrentTrack() == null) {
                return;
            }
            playingPosition = playlist.getCurrentIndex();
            titleView.setText(playlist.getCurrentTrack().getTitle());
            trackList.setSelection(playingPosition);
            // Redraws rows in place so they reflect the new playing track.
            trackAdapter.notifyDataSetChanged();
        }
    };

}
