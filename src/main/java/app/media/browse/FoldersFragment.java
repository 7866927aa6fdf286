/*
 * Shows the media folders one type at a time, or the folder bookmarks, under a spinner that swaps
 * with a folder title and bookmark button while a folder is open. The spinner's listener sets
 * selectedType and replaces the content page. A receiver registered in onCreate and unregistered
 * in onDestroy switches the header on folder open and close broadcasts. It also rebuilds the list
 * on update broadcasts. sortItems stores a folder order through AppSettings and rebuilds the shown
 * list the same way. selectedType being null marks the bookmarks page, and both the receiver and
 * sortItems skip reloading then.
 */
package app.media.browse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.MediaTypeAdapter;
import app.fragment.FolderListFragment;
import app.media.core.model.MediaType;
import app.media.core.util.MediaUtils;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.AppSettings;
import com.telrilio.mymedia.base.MainPageFragment;
import com.telrilio.mymedia.db.MediaDbHelper;

/**
 * Folders page: the spinner picks a media type, whose folders are shown by a MediaListFragment,
 * or at its last position the folder bookmarks. While a folder is open its title replaces the
 * spinner, with a button to bookmark it.
 */
public class FoldersFragment extends MainPageFragment {
	/**
	 * Spinner positions 0 to 4 in the order of the spinner titles; position 5 is the bookmarks.
	 */
	private static final MediaType[] TYPES = { MediaType.MUSIC, MediaType.VIDEO,
			MediaType.PHOTO, MediaType.FILES, MediaType.ALL_TYPES };

	private TextView folderTitle;
	private ImageButton bookmarkButton;
	/**
	 * The type shown, or null while the bookmarks are shown.
	 */
	private MediaType selectedType;

	/**
	 * A folder opened (title and hide_bookmark extras), closed, or changed on disk.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.telrilio.mymedia.ACTION_BASE_FOLDERS".equals(action)) {
				showFolderHeader(intent.getStringExtra("title"),
						intent.getBooleanExtra("hide_bookmark", false));
			} else if ("com.telrilio.mymedia.ACTION_MAIN_FOLDERS".equals(action)) {
				showTypeHeader();
			} else if (selectedType != null) {
				// Any other action here is ACTION_UPDATE_FOLDERS, which MediaUtils sends after
				// moving, copying or archiving files; a fresh MediaListFragment requeries the
				// folders, and the bookmarks page is left alone.
				changeContentPage(MediaListFragment.newInstance(selectedType));
			}
		}
	};

	/**
	 * The bookmark button shows only for a folder of the list (not one opened from a bookmark)
	 * that is not saved yet.
	 */
	private void showFolderHeader(String title, boolean hideBookmark) {
		sortSpinner.setVisibility(View.GONE);
		folderTitle.setText(title);
		folderTitle.setVisibility(View.VISIBLE);
		// With no selected folder there is nothing to save; isFolderSaved queries the database
		// each time a folder opens, so a folder bookmarked earlier keeps the button hidden.
		boolean canSave = !hideBookmark && MediaListFragment.selectedItem != null
				&& !MediaDbHelper.isFolderSaved(getActivity(), MediaListFragment.selectedItem);
		bookmarkButton.setVisibility(canSave ? View.VISIBLE : View.GONE);
	}

	private void showTypeHeader() {
		folderTitle.setVisibility(View.GONE);
		bookmarkButton.setVisibility(View.GONE);
		sortSpinner.setVisibility(View.VISIBLE);
	}

	protected void setupSpinner() {
		String[] titles = new String[] { getString(R.string.music),
				getString(R.string.video), getString(R.string.images),
				getString(R.string.document), getString(R.string.all_files),
				getString(R.string.bookmarks) };

		filterAdapter = new MediaTypeAdapter(getActivity(), titles);
		filterAdapter.setDropDownViewResource(R.layout.row_spinner_image_dropdown);
		sortSpinner.setAdapter(filterAdapter);
		sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is stored before the page changes, so setupSpinner reselects the
				// same entry when the view is built again.
				MediaUtils.saveInt(getActivity(), "SPINNER_POSITION_TYPE_FOLDERS_INT", position);
				// For example, position 2 gives PHOTO, while position 5 (bookmarks) is past the
				// five TYPES entries and sets selectedType to null.
				if (position < TYPES.length) {
					selectedType = TYPES[position];
					changeContentPage(MediaListFragment.newInstance(selectedType));
				} else {
					selectedType = null;
					changeContentPage(new FolderListFragment());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// A saved position out of range falls back to the first entry.
		int savedPosition = MediaUtils.getIntPreference(getActivity(), "SPINNER_POSITION_TYPE_FOLDERS_INT", 0);
		// The selection set here reaches the listener above, which loads the first content page. A
		// stored position of 6 or more falls back to music.
		sortSpinner.setSelection(savedPosition < filterAdapter.getCount() ? savedPosition : 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter("com.telrilio.mymedia.ACTION_BASE_FOLDERS");
		filter.addAction("com.telrilio.mymedia.ACTION_MAIN_FOLDERS");
		filter.addAction("com.telrilio.mymedia.ACTION_UPDATE_FOLDERS");
		// RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps from delivering these
		// actions, while the app's own broadcasts still arrive.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, filter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The spinner, title and button are looked up in the view the parent inflates, and they
		// must exist before setupSpinner and the receiver use them.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		sortSpinner = (Spinner) view.findViewById(R.id.spinnerType);
		folderTitle = (TextView) view.findViewById(R.id.folderTitle);
		bookmarkButton = (ImageButton) view.findViewById(R.id.bookmarkButton);
		bookmarkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the folder opened last; the button hides once it is saved.
				if (MediaDbHelper.addFolder(getActivity(), MediaListFragment.selectedItem)) {
					bookmarkButton.setVisibility(View.GONE);
					Toast.makeText(getActivity(), R.string.saved, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// setupSpinner comes last because it needs sortSpinner assigned and selects the content
		// page.
		setupSpinner();
		return view;
	}

	@Override
	public void onDestroy() {
		// Unregisters from the same activity that registered in onCreate; leaving it registered
		// would keep delivering broadcasts to a destroyed fragment.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Saves one of MediaLoaders' eight folder orders and reloads a shown folder list.
	 */
	@Override
	public void sortItems() {
		final Activity context = getActivity();
		final String[] items = getResources().getStringArray(R.array.entries_media_sort_folder);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(R.layout.fragment_list, null);
		ListView listView = (ListView) view.findViewById(R.id.grid);
		ArrayAdapter<String> sortedAdapter = new ArrayAdapter<String>(
				context, android.R.layout.simple_list_item_single_choice, items);

		alertDialog.setTitle(getString(R.string.order_folder));
		alertDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		final AlertDialog alert = alertDialog.setView(view).create();
		alert.show();

		listView.setAdapter(sortedAdapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked row's index is stored as the order. The list is rebuilt only when a
				// MediaListFragment for a type is on screen; the bookmark list is left as it is.
				AppSettings.instance.setSortFolder(context, position);
				Fragment content = getFragmentManager().findFragmentById(R.id.conteiner);
				if (content instanceof MediaListFragment && selectedType != null) {
					changeContentPage(MediaListFragment.newInstance(selectedType));
				}
				alert.dismiss();
			}
		});

		// A stored order at or beyond the number of entries checks no row instead of passing an
		// out-of-range index.
		if (AppSettings.sortFolder < sortedAdapter.getCount()) {
			listView.setItemChecked(AppSettings.sortFolder, true);
		}
	}
}
