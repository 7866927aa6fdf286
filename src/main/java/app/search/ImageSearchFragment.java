/*
 * Lists images in external media storage whose title contains a search query, using the inherited
 * image list and its image sort order. The query goes from newInstance through the fragment
 * arguments into the query field in onCreate, and the loader binds it into a LIKE filter.
 */
package app.search;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.telrilio.mymedia.image.ImageListFragment;

public class ImageSearchFragment extends ImageListFragment {

	private String query = "";
	
	
	public static ImageSearchFragment newInstance(String query) {
		ImageSearchFragment fragment = new ImageSearchFragment();
		Bundle args = new Bundle();
		args.putString("EXTRA_QUERY ", query);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        String titleSelection = "title LIKE ?";
        
        // The query "beach" becomes "%beach%", so any title containing it matches, wherever the
        // text falls.
        String[] selectionArgs = {
            "%" + query + "%"
        };
		
		return new CursorLoader(getActivity(), 
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, 
				titleSelection, selectionArgs, getImageSortOrder());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null)
			query = args.getString("EXTRA_QUERY ");
	}
}
