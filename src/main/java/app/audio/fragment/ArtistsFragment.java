/*
 * Shows one row per artist in a list or grid and opens the artist's songs when a row is tapped.
 * The loader selects music rows grouped by artist, and onLoadFinished swaps the result into the
 * adapter. Filtering goes from applyFilter through the adapter's query provider to queryByArtist.
 * Besides the base class's playing-row receiver, a second receiver redraws the rows on genre
 * updates. onCreate registers it and onDestroy unregisters it before the base class undoes its
 * own.
 */
package app.audio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Audio;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;

import app.media.adapter.ArtistDetailAdapter;
import app.media.core.model.BookmarkType;
import app.media.core.model.Track;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.AppSettings;

public class ArtistsFragment extends AbstractSongListFragment {
	/**
	 * Differs from the albums screen's loader id, so both can live on the activity's LoaderManager
	 * without replacing each other.
	 */
	protected static int loaderId = 0x8ee471ac;
	
	private ArtistDetailAdapter artistAdapter;

	private	IntentFilter genreUpdateFilter = new IntentFilter("ACTION_UPDATE_MAIN_GENRES");	
	private BroadcastReceiver genreUpdateReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Skips the redraw while the fragment is detached or before setupAdapter has created
			// the adapter.
			if (getActivity() != null && artistAdapter != null)
				artistAdapter.notifyDataSetChanged();
		}
	};
	
	@Override
	public void applyFilter(String query) {
		// Dropped until onCreateView has built the adapter.
		if (artistAdapter != null) {
			Log.i("filter", "" + query);
			artistAdapter.getFilter().filter(query);
		}
	}	
	
	@Override
	protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
		String where;
		
		// closes the selection's parenthesis so that rows are grouped by artist
		where = "is_music != 0" + ") GROUP BY (artist";
		
		return new CursorLoader(
				getActivity(), 
				Audio.Media.EXTERNAL_CONTENT_URI,
				null,
				where, 
				null, 
				null);
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// A null cursor, or no adapter yet, leaves the list unchanged.
		if (artistAdapter != null && data != null) {
			artistAdapter.swapCursor(data);
			Log.i("onLoadFinished", "" + data.getCount());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRetainInstance(false);		
		// super.onCreate has already registered the playing-row receiver, so two receivers are
		// active from here on.
		getActivity().registerReceiver(genreUpdateReceiver, genreUpdateFilter);
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		int layout;
		// Same artist/album layout setting as the albums screen; 1 to 3 pick grids of two, three
		// or four columns.
		selectedPosition = AppSettings.layoutArtistAlbum;
		switch (selectedPosition) {
		case 1:
			isGridLayout = true;
			layout = R.layout.fragment_grid_2;
			break;

		case 2:
			isGridLayout = true;
			layout = R.layout.fragment_grid_3;
			break;
			
		case 3:
			isGridLayout = true;
			layout = R.layout.fragment_grid_4;
			break;
			
		default:
			layout = R.layout.fragment_list;
			break;
		}
		
		View view = inflater.inflate(layout, container, false);
		listView = (AbsListView)view.findViewById(R.id.grid);
		setupAdapter();
		return view;
	}
	
	@Override
	public void onDestroy() {
		// Removes only the genre receiver; super.onDestroy then removes the base class's, undoing
		// both registrations from onCreate.
		getActivity().unregisterReceiver(genreUpdateReceiver);
		super.onDestroy();
	}	

	@Override
	protected void setupAdapter() {
		// Only the artist name is mapped, to the row's title view.
		String[] from = new String[] { Audio.Albums.ARTIST };
		int[] to = new int[] { R.id.title };

		artistAdapter = new ArtistDetailAdapter(getActivity(), 
				R.layout.row_music_album_artist, null, from, to, isGridLayout);
		artistAdapter.setFilterQueryProvider(new FilterQueryProvider() {

			@Override
			public Cursor runQuery(CharSequence constraint) {
				String query = constraint != null ? constraint.toString() : null;
				return queryByArtist(query);
			}
		});		
		listView.setAdapter(artistAdapter);
		listView.setTextFilterEnabled(true);
		getActivity().getLoaderManager()
				.restartLoader(loaderId, null, this);

		/**
		 * An item has been clicked. Get its attributes and open equivalent
		 * fragment
		 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The clicked row is the adapter's cursor positioned at that row.
				Cursor cursor = (Cursor) adapterView.getItemAtPosition(position);

				String artistId = cursor.getString(cursor
						.getColumnIndex(Audio.Media.ARTIST_ID));
				String artistName = cursor.getString(cursor
						.getColumnIndex(Audio.Media.ARTIST));
				
				// The artist id fills both artistId and the generic id, and the name both artist
				// and title, in the track handed to openInNewWindow.
				Track track = new Track();
				track.setArtistId(artistId);
				track.setArtist(artistName);
				track.setTitle(artistName);
				track.setId(artistId);
				
		        openInNewWindow(BookmarkType.MEDIA_ARTIST, track);
			}
		});
	}	
	
	/**
	 * Unlike the album search, no sort order is passed, so grouped rows come in the provider's
	 * default order.
	 */
	Cursor queryByArtist(String filterText) {

		String where = Audio.Media.ARTIST + " LIKE ? " + ") GROUP BY (artist";

		// For "beat" the argument is %beat%, matching any artist name containing it.
		String[] whereVals = new String[] { "%" + filterText + "%" };

		return getActivity().getContentResolver().query(
				Audio.Media.EXTERNAL_CONTENT_URI, null,
				where, whereVals, null);
	}	
}
