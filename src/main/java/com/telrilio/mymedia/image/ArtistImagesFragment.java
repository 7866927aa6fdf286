/*
 * Lists the images of one media-store bucket, whose id arrives in the fragment arguments. A loader
 * supplies the full list, and queryImages runs a direct title search limited to the same bucket.
 * Both queries use the sort order from getImageSortOrder.
 */
package com.telrilio.mymedia.image;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

public class ArtistImagesFragment extends ImageListFragment {

    protected String artistId;

    /**
     * Only the id is read back in onCreate; the name is stored beside it under its own key.
     */
    public static ArtistImagesFragment newInstance(String artistId, String artistName) {
        Bundle args = new Bundle();

        args.putString("EXTRA_ARTIST_ID", artistId);
        args.putString("EXTRA_ARTIST_NAME", artistName);

        ArtistImagesFragment frag = new ArtistImagesFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        // The bucket id is bound as a parameter, so it never becomes part of the SQL text.
        String selectArtist = MediaStore.Images.ImageColumns.BUCKET_ID + " = ?";

        String[] selectArtistParams = new String[]{artistId};

        // A null projection returns every column of the matching rows.
        return new CursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, selectArtist, selectArtistParams, getImageSortOrder());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        this.artistId = args.getString("EXTRA_ARTIST_ID");

    }

    @Override
    protected Cursor queryImages(String query) {
        String select = MediaStore.Images.ImageColumns.TITLE + " LIKE ? AND " + MediaStore.Images.ImageColumns.BUCKET_ID + " = ?";
        // The search text is wrapped in % on both sides, so "sun" matches any title containing it,
        // such as "sunset"; a % or _ inside the text also acts as a LIKE wildcard.
        String[] selectParams = new String[]{"%" + query + "%", artistId};
        // Unlike the loader, this query runs synchronously on the calling thread.
        return getActivity().getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, select, selectParams,getImageSortOrder());
    }
}
