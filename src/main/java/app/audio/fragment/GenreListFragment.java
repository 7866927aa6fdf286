/*
 * Lists the songs of one genre. onCreate scans the application's genre map, whose keys serve as
 * audio ids and whose values are genre names. It joins the ids whose genre equals the requested
 * one into a comma-separated list. The loader and the title search then select the rows whose _id
 * is in that list, in the shared song sort order.
 */
package app.audio.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Audio;

import com.telrilio.mymedia.app.MyApp;

import java.util.HashMap;
import java.util.Map;

public class GenreListFragment extends AudioBaseFragment {
	private String songIds;
	private String tagValue;
	private HashMap<String, String> tagMap;	
	
	public static GenreListFragment newInstance(String tagValue) {
		GenreListFragment fragment = new GenreListFragment();
		Bundle args = new Bundle();
		// onCreate reads this exact key, trailing space included, so the two must stay identical.
		args.putString("EXTRA_QUERY ", tagValue);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
		String where;

		where = "_id IN (" + songIds + ")";

		return new CursorLoader( getActivity(), 
				Audio.Media.EXTERNAL_CONTENT_URI, 
				null, 
				where, 
				null,
				getSongSortOrder());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null)
			tagValue = args.getString("EXTRA_QUERY ");
		
		// collect the ids of all songs tagged with the requested genre
		String audioId;
		StringBuilder builder = new StringBuilder();
		tagMap = MyApp.getInstance().getGenreMap();

		for (Map.Entry<String, String> entry : tagMap.entrySet()) {
			audioId = entry.getKey();
			String tag = entry.getValue();
			// An exact, case-sensitive match on the genre name. The map's iteration order decides
			// the id order, which the sort order then overrides in the results.
			if (tagValue.equals(tag)) 
				builder.append(audioId).append(",");

		}		
		 
		// If ids 12 and 40 match, the builder holds "12,40," and the trailing comma is cut to give
		// "12,40"; with no match the string stays empty.
		songIds = builder.toString();
		if (songIds.length() > 0)
			songIds = songIds.substring(0, songIds.length()-1);
	}
	
	@Override
	protected Cursor queryTitles(String query) {
		String where = "title LIKE ? AND _id IN (" + songIds + ")";
		// Only the title is bound; the ids come from the list built in onCreate.
		String[] whereVals = new String[] { "%" + query + "%" };
		String orderBy = getSongSortOrder();
		return getActivity().getContentResolver().query(
				Audio.Media.EXTERNAL_CONTENT_URI, null,
				where, whereVals, orderBy);
	}
}
