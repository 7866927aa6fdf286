/*
 * Base for the audio list screens. It picks a list or grid layout from the music layout setting,
 * hands the inflated AbsListView to the subclass's setupAdapter, and converts a media cursor into
 * Track objects. A broadcast receiver is registered in onCreate and unregistered in onDestroy, so
 * it lives for the whole fragment rather than only its view. While registered, it redraws the
 * adapter's rows whenever the playing-row update action arrives.
 */
package app.audio.fragment;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Video;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import app.media.core.model.Track;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.AppSettings;
import com.telrilio.mymedia.base.CursorListFragment;

import java.util.ArrayList;

public abstract class AbstractSongListFragment  extends CursorListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	protected boolean isGridLayout;

	/**
	 * Matches on the action string alone; onCreate binds the receiver below to this filter.
	 */
	private	IntentFilter updateFilter = new IntentFilter("ACTION_UPDATE_PLAYING_ROW");	
	private BroadcastReceiver updateReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// The adapter may not exist yet if a broadcast arrives before a subclass's
			// setupAdapter has run, so such a broadcast is ignored.
			if(adapter != null)
			   adapter.notifyDataSetChanged();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without retention the fragment is rebuilt on configuration change, so each instance runs
		// its own onCreate and onDestroy pair and registrations stay balanced.
		setRetainInstance(false);		
		getActivity().registerReceiver(updateReceiver, updateFilter);
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		int layout;
		// Values 1, 2 and 3 choose grids of two, three or four columns. Any other value falls back
		// to the plain list.
		selectedPosition = AppSettings.layoutMusic;
		switch (selectedPosition) {
		case 1:
			isGridLayout = true;
			layout = R.layout.fragment_grid_2;
			break;

		case 2:
			isGridLayout= true;
			layout = R.layout.fragment_grid_3;
			break;
			
		case 3:
			isGridLayout= true;
			layout = R.layout.fragment_grid_4;
			break;
			
		default:
			isGridLayout = false;
			layout = R.layout.fragment_list;
			break;
		}
		
		View view = inflater.inflate(layout, container, false);
		// Every layout choice above must contain a view with id grid. listView has to be set
		// before setupAdapter, which attaches its adapter to it.
		listView = (AbsListView)view.findViewById(R.id.grid);
		setupAdapter();
		return view;
	}

	protected abstract void setupAdapter();

	/**
	 * Walks the cursor from its first row and builds one Track per row; an empty cursor gives an
	 * empty list. The id parameter is not read. Column indices are looked up by name on every row,
	 * so the cursor must contain each column read below.
	 */
	protected ArrayList<Track> readSongs(int id, Cursor cursor) {
		ArrayList<Track> tracks = new ArrayList<Track>();
		if (cursor.moveToFirst()) {
			do {
				Track item = new Track();

				// TITLE, MIME_TYPE and DATA come from the MediaColumns shared by audio and video,
				// so these names also fit an audio cursor.
				String title = cursor.getString(cursor.getColumnIndex(Video.VideoColumns.TITLE));
				String mimeType = cursor.getString(cursor.getColumnIndex(Video.VideoColumns.MIME_TYPE));
				
				String path = cursor.getString(cursor.getColumnIndex(Video.VideoColumns.DATA));
				String audioId = cursor.getString(cursor.getColumnIndex(Audio.Media._ID));

				String albumName = cursor.getString(cursor.getColumnIndex(Audio.Media.ALBUM));
				String albumId = cursor.getString(cursor.getColumnIndex(Audio.Media.ALBUM_ID));
				String artistName = cursor.getString(cursor.getColumnIndex(Audio.Media.ARTIST));
				
				// duration is stored in milliseconds, kept in seconds
				int duration = cursor.getInt(cursor
						.getColumnIndex(MediaStore.Audio.Media.DURATION)) / 1000;

				item.setId(audioId);

				item.setTitle(title);

				item.setMimeType(mimeType);
				
				item.setArtist(artistName);
				
				item.setAlbum(albumName);				
				item.setAlbumId(albumId);
				item.setPath(path);
				// Duration is kept as a string of whole seconds. The integer division above
				// truncates, so 215999 ms becomes "215".
				item.setDuration(String.valueOf(duration));

				tracks.add(item);

			} while (cursor.moveToNext());
		}
		return tracks;
	}

	@Override
	public void onDestroy() {
		// Undoes the registration from onCreate while the activity is still reachable, before the
		// superclass tears down.
		getActivity().unregisterReceiver(updateReceiver);
		super.onDestroy();
	}	
}
