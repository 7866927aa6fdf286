/*
 * Shows audio rows flagged as ringtones, reusing the list, filter and playback wiring of
 * AudioBaseFragment with its own loader and filter queries.
 */
package app.audio.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

public class RingtoneFragment extends AudioBaseFragment {

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        // This selection has no placeholders, hence the null argument array below; neither the
        // music flag nor the album is checked.
        String selection = android.provider.MediaStore.Audio.AudioColumns.IS_RINGTONE + " != 0";
        return new CursorLoader(getActivity(),
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                selection, null, getSongSortOrder());
    }

    @Override
    protected Cursor queryTitles(String s) {
        String WHERE = android.provider.MediaStore.Audio.AudioColumns.IS_RINGTONE + " != 0"
                + " AND " + MediaStore.Audio.Media.TITLE + " LIKE ?";
        // One argument for the single LIKE placeholder, matching the text anywhere in the title.
        String[] selectionArgs = {"%" + s + "%"};
        return getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, WHERE, selectionArgs, getSongSortOrder());
    }
}
