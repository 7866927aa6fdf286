/*
 * Lists files from the external files media store whose title contains the query passed to
 * newInstance, optionally leaving out rows with no MIME type. The query is read from the arguments
 * in onCreate and then used by createCursorLoader to build the title pattern.
 */
package app.search;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.telrilio.mymedia.base.AdActivity;

import app.ui.files.FilesListFragment;
import app.media.core.model.MediaType;

public class FilesSearchFragment extends FilesListFragment {

    private String query = "";

    public static FilesSearchFragment newInstance(String text) {
        FilesSearchFragment fragment = new FilesSearchFragment();
        Bundle args = new Bundle();
        // The key, trailing space included, must equal the one read in onCreate.
        args.putString("EXTRA_QUERY ", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        // Files whose title contains the query. With excludeNoType set, rows without a MIME type are
        // left out.
        String selection = MediaStore.Files.FileColumns.TITLE + " LIKE ?";
        // The query is wrapped as %query% so it matches anywhere in the title; e.g. "tax" matches
        // "my tax form".
        String[] selectionArgs = {"%" + query + "%"};
        if (AdActivity.excludeNoType) {
            selection =selection+" AND "+ MediaStore.Files.FileColumns.MIME_TYPE+" IS NOT NULL" ;
        }

        return new CursorLoader(getActivity(),
                MediaStore.Files.getContentUri("external"), null,
                selection, selectionArgs, getSortOrder());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            query = arguments.getString("EXTRA_QUERY ");
        }
    }

    @Override
    protected MediaType getMediaType() {
        return MediaType.ALL_TYPES;
    }

}
