/*
 * Searches the external files table for items whose MIME type is not video, audio or image and
 * whose title contains the query, and shows them in the inherited file list. The query arrives
 * through the fragment arguments and is read in onCreate.
 */
package app.search;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import app.ui.files.FilesListFragment;

public class FileSearchFragment extends FilesListFragment {
	
	private String query = "";
	
	public static FileSearchFragment newInstance(String query) {
		FileSearchFragment fragment = new FileSearchFragment();
		Bundle args = new Bundle();
		args.putString("EXTRA_QUERY ", query);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	protected Loader<Cursor> createCursorLoader(int id, Bundle args) {	
		// These values bind to the four ? placeholders in order: first the three MIME prefixes,
		// then the title pattern. For example, the query "notes" gives "%notes%". Reordering them
		// would bind a MIME pattern to the title test.
		String[] mSelectionArgs = {
			
		    "video%",
		    "audio%",
		    "image%",
		    "%"+query + "%"
		    
		};
		
		// Everything that is not video, audio or image, filtered by title
	    String mSelectionClause = "mime_type NOT LIKE ? AND mime_type NOT LIKE ? AND mime_type NOT LIKE ? AND title LIKE ?";

		
		return new CursorLoader(getActivity(), MediaStore.Files.getContentUri("external"), null, mSelectionClause , mSelectionArgs, getSortOrder());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// The key must match newInstance exactly, trailing space included; otherwise query stays
		// empty.
		if (args != null)
			query = args.getString("EXTRA_QUERY ");
	}
	
}
