/*
 * Main music page. A spinner picks one of eight categories and swaps the matching fragment into
 * the content area. The choice is saved as a preference and restored when the view is built.
 * sortItems shows a single-choice dialog of sort orders, saves the pick and reloads the song list
 * when the order changed and the plain song list is showing. onCreateView builds on the superclass
 * view, whose menu button and filter button the code here uses.
 */
package app.audio.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import app.fragment.MediaListFragment;
import app.adapter.MusicCategoryAdapter;
import app.media.core.util.MediaUtils;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.AppSettings;
import com.telrilio.mymedia.base.MainPageFragment;

public class MusicFragment extends MainPageFragment {

	@Override
	public void sortItems() {
		final Activity activity = getActivity();
		// Used only to mark the saved order as checked in the dialog.
		int sortId = -1;
		String[] sorts = getResources().getStringArray(R.array.entries_media_sort_music);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View dialogView = LayoutInflater.from(activity).inflate(
				R.layout.fragment_list, null);

		ListView list = (ListView) dialogView.findViewById(R.id.grid);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_single_choice, sorts);
		// Captured before the dialog opens, so a later click can tell whether the order changed.
		int currentSort = AppSettings.sortMusic;

		builder.setTitle(getString(R.string.order_audio));
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
		
		final AlertDialog dialog = builder.setView(dialogView).create();
		dialog.show();
		
		list.setAdapter(arrayAdapter);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The new order is saved even when it equals the current one.
				AppSettings.instance.setSortMusic(activity, position);
				if (currentSort == position) {}
				else {
					Fragment fragment = 
							getFragmentManager().findFragmentById(R.id.conteiner);
					
					// The exact class comparison leaves subclasses such as the album or artist
					// song lists untouched; only the plain song list is replaced to pick up the
					// new order.
					if (fragment != null &&
							fragment.getClass() == AudioBaseFragment.class)   
			            changeContentPage(new AudioBaseFragment());
				}
				dialog.dismiss();
			}
		});

		// The saved order is checked only when it indexes into the sort entries; an out-of-range
		// value leaves nothing checked.
		if (AppSettings.sortMusic < arrayAdapter.getCount()) {
			sortId = AppSettings.sortMusic;
			list.setItemChecked(sortId, true);
		}	
	}

	protected void setupTypeSpinner(View view) {
		// The order of these labels fixes the positions handled in the switch below, from 0 for
		// all songs to 7 for bookmarks.
		String[] filterTypes = new String[]{
				getString(R.string.all_songs),
				getString(R.string.artists),
				getString(R.string.albums),
				getString(R.string.genres),
				getString(R.string.rington),
				getString(R.string.alarm),
				getString(R.string.recorded_audio),
				getString(R.string.bookmarks)
		};

		filterAdapter = new MusicCategoryAdapter(getActivity(),
				filterTypes);
		filterAdapter
				.setDropDownViewResource(R.layout.row_spinner_image_dropdown);
		sortSpinner = (Spinner) view.findViewById(R.id.spinnerType);
		sortSpinner.setAdapter(filterAdapter);
		sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Saved before switching pages, so the next view creation restores the same
				// category.
				MediaUtils.saveInt(getActivity(),
						"SPINNER_POSITION_TYPE_MUSIC", position);

				switch (position) {
				case 0:
					changeContentPage(new AudioBaseFragment());
                    filterButton.setVisibility(View.VISIBLE);
					break;
				case 1:
					changeContentPage(new ArtistsFragment());
                    filterButton.setVisibility(View.VISIBLE);
					break;
				case 2:
					changeContentPage(new AlbumsFragment());
                    filterButton.setVisibility(View.VISIBLE);
					break;	
				case 3:
					// Genre tags have no text filter, so this is the one category that hides the
					// filter button.
					changeContentPage(new GenreTagsFragment());
                    filterButton.setVisibility(View.GONE);
					break;	
				case 4:
					changeContentPage(new RingtoneFragment());
                    filterButton.setVisibility(View.VISIBLE);
					break;	
				case 5:
					changeContentPage(new AlarmListFragment());
                    filterButton.setVisibility(View.VISIBLE);
                    break;
				case 6:
					changeContentPage(new RecorderAlbumFragment());
                    filterButton.setVisibility(View.VISIBLE);
                    break;	
				case 7:
					changeContentPage(new MediaListFragment());
                    filterButton.setVisibility(View.VISIBLE);
                    break;						
				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The listener is attached before the selection is restored, so the same switch handles
		// the saved category. A stored position past the adapter's range falls back to the first
		// category.
		int position = MediaUtils.getIntPreference(getActivity(), 
				"SPINNER_POSITION_TYPE_MUSIC", 0);
		if (position < filterAdapter.getCount()) 
			sortSpinner.setSelection(position);
		else
			sortSpinner.setSelection(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// menuButton belongs to the view built by super.onCreateView, so it is set only after that
		// call.
		menuButton.setImageResource(R.drawable.ic_song);
		setupTypeSpinner(view);
		return view;
	}
}
