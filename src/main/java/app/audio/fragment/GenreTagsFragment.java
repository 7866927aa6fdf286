/*
 * Shows each distinct genre name from the application's genre map as a tappable tag, sorted
 * alphabetically; tapping a tag opens that genre's songs in a new window. If the map is still
 * empty when the view is built, a wait message appears instead. A genre-update receiver,
 * registered in onCreate and unregistered in onDestroy, then draws the tags once the map has
 * entries.
 */
package app.audio.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.media.core.model.BookmarkType;
import app.media.core.model.Track;
import app.media.core.util.MediaUtils;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.MyApp;
import com.telrilio.mymedia.base.BaseMediaFragment;
import com.telrilio.mymedia.views.TagGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GenreTagsFragment extends BaseMediaFragment {
	private TagGroup tagGroup;
	private HashMap<String, String> genreMap;
	private	IntentFilter updateFilter = new IntentFilter("ACTION_UPDATE_MAIN_GENRES");
	
	/**
	 * The genre map may still be filling when the view is built. This broadcast shows the tags anew
	 * once the map has entries, and does nothing while the fragment is detached.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if (getActivity() != null) {
				genreMap = MyApp.getInstance().getGenreMap();
				if (genreMap != null && !genreMap.isEmpty())
					addGenreTags();
			}
		}
	};
	
	/**
	 * The button text is the genre name, and it reaches the opened window as the track's title.
	 */
	private View.OnClickListener tagClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			TagGroup.TagButton tagButton = (TagGroup.TagButton) v;
			String query = tagButton.getText().toString();
			Track track = new Track();
			track.setTitle(query);
			openInNewWindow(BookmarkType.MEDIA_GENRE, track);		
		}
	};	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	setRetainInstance(false);
		getActivity().registerReceiver(updateReceiver, updateFilter);
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_tags, container, false);
		tagGroup = (TagGroup) v.findViewById(R.id.tag_group);
		tagGroup.setBrightColor(getResources().getColor(R.color.gray));
		// Reading the map here lets a recreated view show tags right away, without waiting for
		// another broadcast.
		genreMap = MyApp.getInstance().getGenreMap();

		if (genreMap != null && !genreMap.isEmpty()) 
		    addGenreTags();
		else
			Toast.makeText(getActivity(), R.string.please_wait_genres, Toast.LENGTH_LONG).show();
		
		return v;
	}

	/**
	 * Several ids can share a genre, so the map's values pass through a set to drop duplicates
	 * before sorting; values Rock, Jazz, Rock give the tags Jazz, Rock. Existing tags are removed
	 * first, so a repeat call from the receiver replaces them instead of appending.
	 */
	private void addGenreTags() {
		int color = getResources().getColor(R.color.blue);
		Collection<String> genreList = genreMap.values();
		Set<String> uniqueTags = new HashSet<String>(genreList);
		List<String> genres = new ArrayList<String>(uniqueTags);
		Collections.sort(genres);		
		tagGroup.removeAllViews();
		Activity activity = getActivity();
		for (int i= 0; i < genres.size(); i++) {
			String text = genres.get(i);
			// TagButton is an inner class of TagGroup, so it is created through the tagGroup
			// instance.
			TagGroup.TagButton tagButton = tagGroup.new TagButton(activity, 1, text);
		    tagButton.setTextColor(color);
		    tagButton.setOnClickListener(tagClickListener);
			tagGroup.setCustomTag(tagButton);
			tagButton.setBackgroundResource(R.drawable.selector_button);
			MediaUtils.styleView(-1, tagButton);
		}
	}
	
	@Override
	public void onDestroy() {
		// Matches the registration in onCreate, so broadcasts reach the fragment until it is
		// destroyed.
		getActivity().unregisterReceiver(updateReceiver);
		super.onDestroy();
	}
}
