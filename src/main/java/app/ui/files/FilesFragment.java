/*
 * Builds the document-type spinner and the sort dialog for the files page, and swaps the content
 * area to a FilesListFragment for the chosen type. setupSpinner fills the adapter with an
 * all-documents entry followed by the entries_files array. Each selection is saved to preferences
 * as a position and a label, and the saved position is restored on setup. sortItems stores the
 * chosen order through AppSettings. If the content area already shows a FilesListFragment, it
 * rebuilds that list from the saved spinner values so the new order takes effect.
 */
package app.ui.files;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import app.adapter.FileTypeAdapter;
import app.media.core.util.MediaUtils;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.AppSettings;
import com.telrilio.mymedia.base.MainPageFragment;

import java.util.ArrayList;

public class FilesFragment extends MainPageFragment {

	protected void setupSpinner() {
		
		// Index 0 is the all-documents entry. Spinner positions are passed unchanged to
		// FilesListFragment.newInstance as the file type, where 0 adds no MIME filter.
		final ArrayList<String> entries = new ArrayList<String>();
		entries.add(getString(R.string.all_docs));
		
		String[] fileTypes = getResources().getStringArray(R.array.entries_files);

		for (String s : fileTypes) {
			entries.add(s);
		}

		// Create an adapter for the file type entries
		filterAdapter = new FileTypeAdapter(getActivity(), entries);

		// Set layout to use when the list of choices appear
		filterAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Set Adapter to Spinner
		sortSpinner.setAdapter(filterAdapter);
		sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				String name = (String) parent.getItemAtPosition(position);

				// Both values are saved so sortItems can rebuild the list for the current type
				// without reading the spinner.
				MediaUtils.saveInt(getActivity(), "SPINNER_POSITION_TYPE_FILES_INT", position);
				MediaUtils.saveStringPreference(getActivity(), "SPINNER_POSITION_TYPE_FILES_STRING", name);

				Log.i("onItemSelected images", "" + position +"\t"+name);
				// Each selection replaces the content page with a fresh list fragment, so the
				// query runs again for the new type.
				changeContentPage(FilesListFragment.newInstance(position, name));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// A saved position past the end of the adapter falls back to 0. For example, 9 with 5
		// entries selects the all-documents entry.
		int savedPosition = MediaUtils.getIntPreference(getActivity(), "SPINNER_POSITION_TYPE_FILES_INT", 0);

		if(savedPosition < filterAdapter.getCount()){
			sortSpinner.setSelection(savedPosition);
		}else{
			sortSpinner.setSelection(0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// sortSpinner must be assigned before setupSpinner, which attaches the adapter and
		// listener to it.
		sortSpinner = (Spinner) view.findViewById(R.id.spinnerType);
		menuButton.setImageResource(R.drawable.ic_files);
		setupSpinner();
		return view;
	}

	@Override
	public void sortItems() {
		
		final Activity context = getActivity();
		final String[] items = getResources().getStringArray(
				R.array.entries_media_sort_image);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.fragment_list, null);

		ListView listView = (ListView) view.findViewById(R.id.grid);
		final ArrayAdapter<String> sortedAdapter = new ArrayAdapter<String>(
				context, android.R.layout.simple_list_item_single_choice, items);

		// Captured before any click so the listener can tell whether the choice actually changed.
		final int currentSort = AppSettings.sortFiles;

		alertDialog.setTitle(getString(R.string.order_document));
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
				// The choice is saved even when it equals the current sort. An unchanged choice
				// only closes the dialog and skips the reload.
				AppSettings.instance.setSortFiles(context, position);
				if (currentSort == position) {
					if (alert != null) {
						alert.dismiss();
					}
					return;
				}

				Fragment content = getFragmentManager()
						.findFragmentById(R.id.conteiner);

				// An exact class match, so the list is rebuilt only when the content area holds a
				// FilesListFragment itself.
				if (content != null && content.getClass() == FilesListFragment.class) {

					// Type position and label come from the preferences written by the spinner
					// listener. The defaults are 0 and an empty string.
					int pos = MediaUtils.getIntPreference(getActivity(), "SPINNER_POSITION_TYPE_FILES_INT", 0);

					String name =  MediaUtils.getStringPreference(getActivity(), "SPINNER_POSITION_TYPE_FILES_STRING", "");
					Log.i("onItemSelected images", "" +position +"\t"+name);
					changeContentPage(FilesListFragment.newInstance(pos, name));
				}

				if (alert != null) {
					alert.dismiss();
				}
			}
		});

		// A stored sort index beyond the options array leaves no row checked.
		if(AppSettings.sortFiles < sortedAdapter.getCount()){
			listView.setItemChecked(AppSettings.sortFiles,
					true);
		}
	}

}
