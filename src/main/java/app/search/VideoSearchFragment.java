/*
 * Lists videos in external media storage whose title contains a search query, using the inherited
 * video list and its sort order. newInstance puts the query in the arguments, onCreate reads it
 * back, and createCursorLoader turns it into a LIKE pattern.
 */
package app.search;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import app.video.browse.VideoListFragment;

public class VideoSearchFragment extends VideoListFragment {

	private String query = "";
	
	public static VideoSearchFragment newInstance(String query) {
		VideoSearchFragment fragment = new VideoSearchFragment();
		Bundle args = new Bundle();
		args.putString("EXTRA_QUERY ", query);
		fragment.setArguments(args);
		return fragment;		
	}
	
	@Override
	protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
		String titleSelection = "title LIKE ?";	
        // The query "trip" becomes "%trip%"; with no arguments the query stays empty and every
        // title matches.
        String[] selectionArgs = {
            "%" + query + "%"
        };
		
		return new CursorLoader(getActivity(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
				titleSelection, selectionArgs, getVideoSortOrder());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null)
			query = args.getString("EXTRA_QUERY ");
	}
}
