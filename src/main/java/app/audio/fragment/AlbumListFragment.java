/*
 * Loads the external audio rows of one album in the shared song sort order, and runs a title
 * search limited to that album. Both queries bind albumId as a selection argument, so onCreate
 * must fill it from the arguments before either runs.
 */
package app.audio.fragment;

import android.app.Activity;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Audio;

/**
 * Lists the songs of one album. The album id arrives under the "EXTRA_ARTIST_ID" key and is kept
 * in albumId.
 */
public class AlbumListFragment extends AudioBaseFragment {
	protected String albumId;

	@Override
	protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
		String where;
		
		where =  "album_id = ?";
		// The id is bound as an argument rather than pasted into the selection; it holds whatever
		// onCreate read from the arguments.
		String[] vals = { albumId };
		
		return new CursorLoader(
				getActivity(), 
				Audio.Media.EXTERNAL_CONTENT_URI,
				null,
				where,
				vals, 
				getSongSortOrder());
	}
	
	public static AlbumListFragment newInstance(String itemId, String albumName) {
		Bundle args = new Bundle();
		args.putString("EXTRA_ARTIST_ID", itemId);
		args.putString("EXTRA_ARTIST_NAME", albumName);
		AlbumListFragment fragment = new AlbumListFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Activity activity = getActivity();
		activity.getIntent();
		
		// Arguments set by newInstance are kept across fragment recreation, so albumId is read
		// back from them on every onCreate.
		Bundle args = getArguments();
		albumId = args.getString("EXTRA_ARTIST_ID");
		args.getString("EXTRA_ARTIST_NAME");
	}
	
	@Override
	protected Cursor queryTitles(String query) {
		String where = "title LIKE ? AND album_id = ?";
		// The two values bind in order: the wildcarded title to the first placeholder, the album
		// id to the second.
		String[] whereVals = new String[] { "%" + query + "%", albumId };
		String orderBy = getSongSortOrder();
		return getActivity().getContentResolver().query(
				Audio.Media.EXTERNAL_CONTENT_URI, null,
				where, whereVals, orderBy);
	}
}
