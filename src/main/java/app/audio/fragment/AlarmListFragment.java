/*
 * Shows alarm sounds from external audio storage: the loader selects rows whose is_alarm flag is
 * nonzero in the shared song sort order, and title search adds a LIKE match to that same
 * condition.
 */
package app.audio.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;

public class AlarmListFragment extends AudioBaseFragment {
	@Override
	protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
		return new CursorLoader(
				getActivity(), 
				Audio.Media.EXTERNAL_CONTENT_URI,
				null,
				"is_alarm != 0",
				null, 
				getSongSortOrder());
	}

	@Override
	protected Cursor queryTitles(String query) {
		String where = "is_alarm != 0 AND title LIKE ?";
		// The text is bound as an argument wrapped in % wildcards, so "bell" matches any title
		// containing it.
		String[] whereVals = new String[] { "%" + query + "%" };
		String orderBy = getSongSortOrder();
		return getActivity().getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				where, whereVals, orderBy);
	}
}
