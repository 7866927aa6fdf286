/*
 * Lets the user move a track, passed as a parcelable extra, into one of the playlists listed from
 * the app's provider, or create a new playlist first. A CursorLoader on the playlist URI fills the
 * list. A tap reads the row's playlist_name, and moveTrackToPlaylist updates the database on a
 * worker thread, then posts back through the shared handler to toast, set the result and finish.
 * The new button opens MakePlaylistActivity for a result; a returned name is created on another
 * worker thread and, on success, the loader is restarted so the new playlist appears.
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
import com.telrilio.mymedia.db.MediaDbHelper;
import com.telrilio.mymedia.db.MyProvider;

public class MoveToOtherPlaylistActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener
{
	/**
	 * Created during construction on the main thread, so posted runnables run where views and
	 * toasts may be touched.
	 */
	protected Handler handler = new Handler();
	protected ListView listView;
	protected PlaylistRowAdapter playlistAdapter;
	protected LinearLayout promptLayout;
	protected Track track;
	
	protected ImageView newButton;
  /**
   * Ends with RESULT_OK after a successful update and RESULT_CANCELED otherwise; the activity
   * finishes in both cases.
   */
  protected void moveTrackToPlaylist(final String playlistName)
  {
    Thread thread = new Thread(new Runnable()
    {
      public void run()
      {
        // The database work stays off the main thread; only the boolean outcome crosses back
        // through the handler.
        final boolean updated = MediaDbHelper.updateTrackPlaylist(getApplicationContext(), track, playlistName);
        handler.post(new Runnable()
        {
          public void run()
          {
            if (updated)
            {
              Toast.makeText(MoveToOtherPlaylistActivity.this, track.getTitle() + " " + getResources().getString(R.string.moved_to_playlist) + " " + playlistName, Toast.LENGTH_SHORT).show();
              MoveToOtherPlaylistActivity.this.setResult(RESULT_OK);
            }
            else
            {
              MoveToOtherPlaylistActivity.this.setResult(RESULT_CANCELED);
            }
            finish();
          }
        });
      }
    });
    thread.start();
  }
  
  protected void setupList()
  {
    // Starts with no cursor; onLoadFinished swaps one in.
    this.playlistAdapter = new PlaylistRowAdapter(this, R.layout.row_add_to_playlist, null, new String[] { "playlist_name" }, new int[] { R.id.title }, 0);
    listView.setAdapter(this.playlistAdapter);
    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
      {
        Cursor c = (Cursor) adapterView.getItemAtPosition(position);
        if (c != null)
        {
          String name = c.getString(c.getColumnIndex("playlist_name"));
          moveTrackToPlaylist(name);
        }
      }
    });
    // initLoader reuses an existing loader under this id if there is one and delivers its cursor
    // again.
    getLoaderManager().initLoader(12345, null, this);
  }
  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(resultCode, requestCode, data);

		// Only the MakePlaylistActivity request (code 3340) is handled, and the extra is read only
		// after RESULT_OK, where that activity always sets the name.
		if ((resultCode == RESULT_OK) && (requestCode == 3340)) {
			final String name = data.getStringExtra("EXTRA_ALBUM_TITLE");
			final Activity a = this;
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					final boolean isUpdated = MediaDbHelper.createPlaylist(a.getApplicationContext(), name);
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (isUpdated) {
								// update our cursor
								getLoaderManager().restartLoader(12345, null, MoveToOtherPlaylistActivity.this);
							} else {
								Toast.makeText(a, R.string.playlist_created_fail, Toast.LENGTH_LONG).show();
							}

						}
					});

				}
			});
			thread.start();
    }
	}
	
  public void onClick(View v)
  {
    switch (v.getId())
    {
      // Unknown ids do nothing; the ok case moves the track with an empty playlist name.
      default: return;
      case R.id.cancel:
        finish();
      return;
      case R.id.ok:
        moveTrackToPlaylist("");
    }
  }
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate and setContentView, as window features must be set
		// before any content.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		this.track = getIntent().getParcelableExtra("EXTRA_TRACK");
		// Without a track there is nothing to move, so the activity closes before any layout is
		// set.
		if (this.track == null) {
			finish();
			return;
		}
		this.track.load(this);

		setContentView(R.layout.activity_move_to_other_playlist);

		this.listView = ((ListView) findViewById(R.id.grid));
		this.promptLayout = ((LinearLayout) findViewById(R.id.promptSec));
		((Button) findViewById(R.id.cancel)).setOnClickListener(this);

		this.promptLayout.setBackgroundColor(ThemeManager.accentColor);
		this.newButton = ((ImageView) findViewById(R.id.newButton));
		this.newButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MoveToOtherPlaylistActivity.this,
						MakePlaylistActivity.class);
				startActivityForResult(intent, 3340);
			}
		});
	setupList();
	}
	
  public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle)
  {
    // No projection, selection or sort order, so every column of every playlist row comes back in
    // the provider's default order.
    return new CursorLoader(this, MyProvider.playlistUri, null, null, null, null);
  }
  
  public void onLoaderReset(Loader<Cursor> loader)
  {
    // Dropping the cursor here keeps the adapter from reading one the loader is about to close.
    if (this.playlistAdapter != null)
      this.playlistAdapter.swapCursor(null);
  }
  
  public void onLoadFinished(Loader<Cursor> loader, Cursor cur)
  {
    // A null cursor is ignored, leaving the previous rows on screen.
    if ((this.playlistAdapter != null) && (cur != null))
      this.playlistAdapter.swapCursor(cur);
  }
  
  /**
   * Binds rows the standard way, then colours each title with the theme's accent colour.
   */
  protected class PlaylistRowAdapter extends SimpleCursorAdapter
  {
    public PlaylistRowAdapter(Context context, int rowLayout, Cursor c, String[] from, int[] to, int flags)
    {
      super(context, rowLayout, c, from, to, flags);
      LayoutInflater.from(context).inflate(rowLayout, null);
    }
    
    @Override
    public void bindView(View view, Context context, Cursor c)
    {
      // The colour is applied on every bind because row views are recycled.
      super.bindView(view, context, c);
      ((TextView)view.findViewById(R.id.title)).setTextColor(ThemeManager.accentColor);
    }
  }
}
