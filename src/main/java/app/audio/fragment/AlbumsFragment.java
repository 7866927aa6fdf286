/*
 * Shows one row per album in a list or grid and opens that album's songs when a row is tapped. The
 * loader selects music rows and appends a GROUP BY to collapse songs into albums. Results arrive
 * in onLoadFinished and replace the adapter's cursor. applyFilter drives the adapter's filter,
 * whose query provider calls queryByAlbum for a grouped LIKE search. setupAdapter must run after
 * onCreateView sets listView, because it attaches the adapter there and restarts the loader.
 */
package app.audio.fragment;

import android.content.CursorLoader;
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

import app.media.adapter.ArtistAlbumAdapter;
import app.media.core.model.BookmarkType;
import app.media.core.model.Track;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.AppSettings;

public class AlbumsFragment extends AbstractSongListFragment {
	/**
	 * Loader id on the activity's LoaderManager. It differs from the artists screen's id, so the
	 * two loaders don't replace each other, and restarting with the same id discards any earlier
	 * load.
	 */
	protected static int loaderId = 0x46a98b6a;
	
	private ArtistAlbumAdapter albumAdapter;

	
	@Override
	public void applyFilter(String query) {
		// A filter request made before onCreateView has built the adapter is dropped.
		if (albumAdapter != null) {
			Log.i("filter", "" + query);
			albumAdapter.getFilter().filter(query);
		}
	}	
	
	@Override
	protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
		String where;
		
		// closes the selection's parenthesis so that rows are grouped by album
		where = "is_music != 0" + ") GROUP BY (album";
		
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
		// A null cursor, or no adapter yet, leaves the list as it was.
		if (albumAdapter != null && data != null) {
			albumAdapter.swapCursor(data);
			Log.i("onLoadFinished", "" + data.getCount());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		int layout;
		// Albums use the shared artist/album layout setting rather than the music one; values 1 to
		// 3 pick two, three or four columns.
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
	protected void setupAdapter() {
		// The album and artist columns fill each row's title and description views, pairwise in
		// order.
		String[] from = new String[] { Audio.Albums.ALBUM, Audio.Albums.ARTIST };
		int[] to = new int[] { R.id.title, R.id.desc };

		albumAdapter = new ArtistAlbumAdapter(getActivity(), 
				R.layout.row_music_album_artist, null, from, to, isGridLayout);
		albumAdapter.setFilterQueryProvider(new FilterQueryProvider() {

			@Override
			public Cursor runQuery(CharSequence constraint) {
				// CursorAdapter calls the provider from its background filtering thread, so the
				// resolver query below does not run on the UI thread.
				String query = constraint != null ? constraint.toString() : null;
				return queryByAlbum(query);
			}
		});		
		listView.setAdapter(albumAdapter);
		listView.setTextFilterEnabled(true);
		// Results come back to onLoadFinished above, since this fragment is the loader's callback.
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
				// The item at a position is the adapter's cursor moved to that row, so its columns
				// are read directly.
				Cursor cursor = (Cursor) adapterView.getItemAtPosition(position);

				String albumId = cursor.getString(cursor
						.getColumnIndex(Audio.Media.ALBUM_ID));
				String albumName = cursor.getString(cursor
						.getColumnIndex(Audio.Media.ALBUM));

				// The album id goes into both the album id and the generic id, and the name into
				// both album and title, before the track is handed to openInNewWindow.
				Track track = new Track();
				track.setAlbumId(albumId);
				track.setId(albumId);
				track.setAlbum(albumName);
				track.setTitle(albumName);
				
		        openInNewWindow(BookmarkType.MEDIA_ALBUM, track);
			}
		});
	}	

	Cursor queryByAlbum(String filterText) {

		// For filter text "rock" the provider gets the selection album LIKE ? ) GROUP BY (album
		// with argument %rock%, and the grouped rows come back sorted by artist, descending.
		String where = Audio.Albums.ALBUM + " LIKE ? " + ") GROUP BY (album";

		String[] whereVals = new String[] { "%" + filterText + "%" };
		String orderBy = Audio.Albums.ARTIST + " DESC";

		return getActivity().getContentResolver().query(
				Audio.Media.EXTERNAL_CONTENT_URI, null,
				where, whereVals, orderBy);
	}
}
