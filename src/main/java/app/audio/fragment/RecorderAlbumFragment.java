/*
 * Shows only tracks from the album named "Recorder", reusing the list, filter and playback wiring
 * of AudioBaseFragment and changing only its two queries.
 */
package app.audio.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

public class RecorderAlbumFragment extends AudioBaseFragment {

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        // Unlike the parent, the music flag is not checked, so any audio row in that album is
        // listed.
        String selection = MediaStore.Audio.AudioColumns.ALBUM + " = ?";
        String[] selectionArgs = {"Recorder"};
        return new CursorLoader(getActivity(),
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                selection, selectionArgs, getSongSortOrder());
    }

    @Override
    protected Cursor queryTitles(String s) {
        String WHERE = MediaStore.Audio.AudioColumns.ALBUM + " = ?" + " AND " + MediaStore.Audio.Media.TITLE + " LIKE ?";
        // Argument order follows the placeholders: album name first, then the %text% title
        // pattern.
        String[] selectionArgs = {"Recorder", "%" + s + "%"};
        return getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, WHERE, selectionArgs, getSongSortOrder());
    }
}
