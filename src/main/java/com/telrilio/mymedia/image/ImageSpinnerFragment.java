/*
 * Hosts the image page: a spinner of image folders with counts, loaded in the background, plus a
 * sort dialog. onCreateView finds the spinner and starts the folder loader. When the load
 * finishes, populateSpinner fills the spinner and restores the saved position. Each selection
 * saves its position and name to preferences and swaps in an ImageListFragment for that pair.
 * sortItems writes the chosen sort to AppSettings and, if it changed while an ImageListFragment is
 * shown, rebuilds that list from the same saved pair. The loader lives in the activity's
 * LoaderManager, so onDestroy removes it.
 */
package com.telrilio.mymedia.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import app.media.core.loader.FolderLoaderFactory;
import app.media.core.model.CountedItem;
import app.media.core.util.MediaUtils;
import app.adapter.ItemCountAdapter;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.AppSettings;
import com.telrilio.mymedia.base.MainPageFragment;

import java.util.ArrayList;

public class ImageSpinnerFragment extends MainPageFragment {

	private static final int FOLDER_LOADER_ID = 1732411138;
	
	/**
	 * Replaced wholesale by each finished load; a null result keeps the previous list.
	 */
	private ArrayList<CountedItem> folders = new ArrayList<CountedItem>();

	private LoaderManager.LoaderCallbacks<ArrayList<CountedItem>> folderLoaderCallbacks = new LoaderManager.LoaderCallbacks<ArrayList<CountedItem>>() {

		@Override
		public void onLoadFinished(
				Loader<ArrayList<CountedItem>> loader,
				ArrayList<CountedItem> data) {
			if (data != null) {
				folders = data;
			}
			// Runs even when data is null, so the spinner is rebuilt from whatever list is held.
			populateSpinner();
		}

		@Override
		public void onLoaderReset(Loader<ArrayList<CountedItem>> loader) {
			// Nothing to do here...
		}

		@Override
		public Loader<ArrayList<CountedItem>> onCreateLoader(int id,
				Bundle args) {
			return FolderLoaderFactory.createImageFolderLoader(getActivity().getApplicationContext());
		}
	};

	@Override
	public void sortItems() {
		final Activity activity = getActivity();
		final String[] entries = getResources().getStringArray(R.array.entries_media_sort_image);
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		final View v = LayoutInflater.from(activity).inflate(R.layout.fragment_list, null);
		
		final ListView gv = (ListView) v.findViewById(R.id.grid);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, entries);
		
		// Captured before the dialog opens, so a tap can compare the new choice with it.
		final int savedSort = AppSettings.sortImage;
		
		builder.setTitle(getString(R.string.order_photo));
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		final AlertDialog dialog = builder.setView(v).create();
		dialog.show();
		
		gv.setAdapter(adapter);
		gv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i("onItemClick()", "onItemClick()");
				// Saved on every tap, even when the same entry is picked again.
				AppSettings.instance.setSortImage(activity, position);
				
				if (savedSort != position) {
					Fragment fragment = getFragmentManager().findFragmentById(R.id.conteiner);
					
					// An exact class match, so a subclass of ImageListFragment in the container is
					// left alone.
					if (fragment != null && fragment.getClass() == ImageListFragment.class) {
						// Rebuilds from the folder saved by the spinner, so the list keeps its
						// filter under the new sort; with nothing saved this is id 0 with an empty
						// name, which shows all images.
						int restoreId = MediaUtils.getIntPreference(getActivity(), 
								"SPINNER_POSITION_TYPE_IMAGE_INT", 0);
						
						String restoreLabel = MediaUtils.getStringPreference(getActivity(), 
								"SPINNER_POSITION_TYPE_IMAGE_STRING", "");
						
						Log.i("onItemSelected images", position + "\t" + restoreLabel);
						
						changeContentPage(ImageListFragment.newInstance(restoreId, restoreLabel));
					}
				}
				
				dialog.dismiss();
			}
		});

		// Only a stored index inside the entries array is checked; otherwise no entry starts
		// checked.
		if (AppSettings.sortImage < adapter.getCount())
			gv.setItemChecked(AppSettings.sortImage, true);
	}
	
	/**
	 * Fills the folder spinner and restores the last selected folder.
	 */
	protected void populateSpinner() {
		
		ArrayAdapter<CountedItem> adapter = new ItemCountAdapter(getActivity(), folders);
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		sortSpinner.setAdapter(adapter);
		
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				CountedItem folder = (CountedItem) parent.getItemAtPosition(position);
				String itemName = folder.name;
				
				// Position and name are stored as a pair, so sortItems and the restore below can
				// rebuild the same list.
				MediaUtils.saveInt(getActivity(), 
						"SPINNER_POSITION_TYPE_IMAGE_INT", position);
				
				MediaUtils.saveStringPreference(getActivity(), 
						"SPINNER_POSITION_TYPE_IMAGE_STRING", itemName);
				
				Log.i("onItemSelected images", position + "\t" + itemName);
				
				// The spinner position doubles as the list id, so positions 0 and 1 take
				// ImageListFragment's all-images and GIF meanings.
				changeContentPage(ImageListFragment.newInstance(position, itemName));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		/**
		 * Restoring save state or select default.
		 */
		int restorePosition = MediaUtils.getIntPreference(getActivity(),
				"SPINNER_POSITION_TYPE_IMAGE_INT", 0);
		// If the folder list has shrunk since the position was saved, this falls back to the first
		// entry. The listener is already set, so the restored selection loads its list through
		// onItemSelected.
		if (restorePosition < adapter.getCount()) {
			// set latest state
			sortSpinner.setSelection(restorePosition);
		} else {
			sortSpinner.setSelection(0);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRetainInstance(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		menuButton.setImageResource(R.drawable.ic_photos);
		
		sortSpinner = (Spinner) v.findViewById(R.id.spinnerType);
		
		// forceLoad starts a fresh load even when initLoader hands back an existing loader.
		getActivity().getLoaderManager()
		.initLoader(FOLDER_LOADER_ID,
				savedInstanceState, folderLoaderCallbacks).forceLoad();
		
		return v;
	}
	
	@Override
	public void onDestroy() {
		folders = new ArrayList<CountedItem>();
		// The loader lives in the activity; it must not call this page back once it is gone.
		getActivity().getLoaderManager().destroyLoader(FOLDER_LOADER_ID);
		super.onDestroy();
	}
}
