/*
 * Lists audio in external media storage whose title contains a search query, using the inherited
 * audio list and its song sort order. newInstance stores the query in the arguments, onCreate
 * copies it into the query field, and createCursorLoader binds it into a LIKE filter.
 */
package app.search;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import app.audio.fragment.AudioBaseFragment;

public class AudioSearchFragment extends AudioBaseFragment{

	private String query = "";
	
	public static AudioSearchFragment newInstance(String query) {
		AudioSearchFragment fragment = new AudioSearchFragment();
		Bundle args = new Bundle();
		args.putString("EXTRA_QUERY ", query);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        String titleSelection = "title LIKE ?";
		// Wrapping the query in % matches it anywhere in the title, e.g. "love" becomes "%love%";
		// an empty query gives "%%", which matches every title.
		String[] selectionArgs = {
	            "%" + query + "%"
	        };
		
		return new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				titleSelection, selectionArgs, getSongSortOrder());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Reads the same key that newInstance wrote, including its trailing space.
		if (args != null)
			query = args.getString("EXTRA_QUERY ");
	}

	
}
