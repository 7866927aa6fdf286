/*
 * Lists the songs of one artist. The loader and the title search both select external audio rows
 * whose artist_id equals the id that onCreate reads from the arguments stored by newInstance, in
 * the shared song sort order.
 */
package app.audio.fragment;

import android.app.Activity;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Audio;

public class ArtistListFragment extends AudioBaseFragment {
	protected String artistId;

	@Override
	protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
		String where;
		
		where =  "artist_id = ?";
		String[] vals = { artistId };
		
		return new CursorLoader(
				getActivity(), 
				Audio.Media.EXTERNAL_CONTENT_URI,
				null,
				where,
				vals, 
				getSongSortOrder());
	}
	
	/**
	 * Stores the id and name under the keys onCreate reads back; only the id is kept afterwards.
	 */
	public static ArtistListFragment newInstance(String itemId, String artistName) {
		Bundle args = new Bundle();
		args.putString("EXTRA_ARTIST_ID", itemId);
		args.putString("EXTRA_ARTIST_NAME", artistName);
		ArtistListFragment fragment = new ArtistListFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Activity activity = getActivity();
		activity.getIntent();
		
		Bundle args = getArguments();
		artistId = args.getString("EXTRA_ARTIST_ID");
		args.getString("EXTRA_ARTIST_NAME");
	}
	
	@Override
	protected Cursor queryTitles(String query) {
		String where = "title LIKE ? AND artist_id = ?";
		// The wildcarded title binds first and the artist id second, so "love" finds titles
		// containing it by that artist only.
		String[] whereVals = new String[] { "%" + query + "%", artistId };
		String orderBy = getSongSortOrder();
		return getActivity().getContentResolver().query(
				Audio.Media.EXTERNAL_CONTENT_URI, null,
				where, whereVals, orderBy);
	}
}
