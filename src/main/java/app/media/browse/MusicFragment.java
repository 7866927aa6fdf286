/*
 * Lists the audio tracks of one folder picked in MediaListFragment by querying the external
 * MediaStore Audio table for the IDs given to newInstance, newest first. onCreate reads the ID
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

import app.audio.fragment.AudioBaseFragment;

public class MusicFragment 
		extends AudioBaseFragment {

	private String index;

	public static MusicFragment newInstance(String index) {
		final MusicFragment f = new MusicFragment();
        final Bundle args = new Bundle();
		args.putString("EXTRA_INDEX", index);
		f.setArguments(args);

		return f;
	}

	@Override
	protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
		
		// The IDs are row IDs from MediaLoaders' MUSIC scan of this same Audio table, spliced
		// verbatim into the IN list; a null index gives "IN (null)", which matches nothing.
		return new CursorLoader(getActivity(),
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				null,
				MediaStore.Audio.Media._ID + " IN ("+ index + ")",
				null,
				MediaStore.Audio.Media.DATE_ADDED + " DESC");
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
