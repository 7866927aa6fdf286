/*
 * Lists every file of one folder picked in MediaListFragment by querying the external MediaStore
 * Files table for the row IDs given to newInstance, newest first. The ID string travels in the
 * fragment arguments and is read back in onCreate for createCursorLoader to use. onDestroy
 * broadcasts the main-folders action with an empty title.
 */
package app.media.browse;

import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import app.ui.files.FilesListFragment;
import com.telrilio.mymedia.base.AdActivity;

public class AllTypesFragment
		extends FilesListFragment {

	private String index;

	public static AllTypesFragment newInstance(String index) {
		final AllTypesFragment f = new AllTypesFragment();
		final Bundle args = new Bundle();
		args.putString("EXTRA_INDEX", index);
		f.setArguments(args);
		return f;
	}

	@Override
	protected Loader<Cursor> createCursorLoader(int id, Bundle args) {

		// index is spliced verbatim between the parentheses, so it must already be a
		// comma-separated ID list such as "12,40,41"; with no arguments it stays null and the
		// clause becomes "_id IN (null)", which matches no rows.
		String selection = MediaStore.Files.FileColumns._ID + " IN (" + index + ")";

		// The same excludeNoType flag filters the ALL_TYPES scan in MediaLoaders, so rows without
		// a MIME type are left out in both places.
		if (AdActivity.excludeNoType)
			selection = MediaStore.Files.FileColumns.MIME_TYPE + " IS NOT NULL AND " + selection;

		return new CursorLoader(getActivity(),
				MediaStore.Files.getContentUri("external"),
				null,
				selection,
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
