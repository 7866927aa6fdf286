/*
 * Lists the non-media files of one folder picked in MediaListFragment by querying the external
 * MediaStore Files table for the IDs given to newInstance, newest first. onCreate reads the ID
 * string from the arguments for createCursorLoader, and onDestroy broadcasts the main-folders
 * action with an empty title.
 */
package app.media.browse;

import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import app.ui.files.FilesListFragment;

public class FilesFragment
		extends FilesListFragment {

	private String index;
	
    public static FilesFragment newInstance(String index) {
		final FilesFragment f = new FilesFragment();
		final Bundle args = new Bundle();
		args.putString("EXTRA_INDEX", index);
		f.setArguments(args);
		return f;
	}

	@Override
	protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
		// No MIME filter is needed here: the IDs come from MediaLoaders' FILES query, which
		// already left out audio, video and image types.
		return new CursorLoader(getActivity(),
				MediaStore.Files.getContentUri("external"),
				null,
				MediaStore.Files.FileColumns._ID + " IN (" + index + ")",
				null,
				MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle args = getArguments();
		if (args != null)
                index = args.getString("EXTRA_INDEX");
	}
	
	@Override
	public void onDestroy() {
		getActivity().sendBroadcast(
				new Intent("ACTION_UPDATE_MAIN_FOLDERS")
						.setAction("com.telrilio.mymedia.ACTION_MAIN_FOLDERS")
						.putExtra("title", ""));

		super.onDestroy();
	}
}
