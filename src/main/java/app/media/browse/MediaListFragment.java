/*
 * Shows the device's media grouped into folders for one MediaType, in a list or grid chosen by a
 * setting. onCreateView inflates the layout, wires the click handlers and starts a MediaLoaders
 * loader whose result becomes a new FoldersAdapter. A tap outside selection mode records the
 * folder in selectedItem, broadcasts its title and opens a per-type fragment for its file IDs; a
 * long press starts multi-selection.
 */
package app.media.browse;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.AppSettings;
import com.telrilio.mymedia.base.CursorListFragment;
import com.telrilio.mymedia.base.BaseMediaFragment;

import app.media.adapter.FoldersAdapter;
import app.media.core.model.FolderItem;
import app.media.core.model.MediaType;

import java.util.ArrayList;

public class MediaListFragment
		extends BaseMediaFragment {

	/**
	 * Holds the folder opened by the last tap; being static, it stays readable from other classes
	 * after this fragment is gone.
	 */
	public static volatile FolderItem selectedItem = null;

	/**
	 * Null until the first non-empty load finishes, so applyFilter ignores filters before then.
	 */
	private FoldersAdapter adapter;
	private MediaType type;
	private int gridColumns;
	private AbsListView gridView;

	public static MediaListFragment newInstance(MediaType type) {
		final MediaListFragment f = new MediaListFragment();
		final Bundle args = new Bundle();
		args.putSerializable("EXTRA_PAGE", type);
		f.setArguments(args);
		return f;
	}

	private void showResults(final Activity activity,
			final ArrayList<FolderItem> list) {
		adapter = new FoldersAdapter(activity, list);
		gridView.setAdapter(adapter);
	}

	public void applyFilter(final String s) {
		if (adapter != null)
			adapter.getFilter().filter(s);
	}

	public FoldersAdapter getAdapter() {
		return adapter;
	}

	private LoaderManager.LoaderCallbacks<ArrayList<FolderItem>> loaderCallbacks = new LoaderManager.LoaderCallbacks<ArrayList<FolderItem>>() {
		@Override
		public void onLoadFinished(final Loader<ArrayList<FolderItem>> loader,
				final ArrayList<FolderItem> list) {
			final Activity activity = getActivity();
			if (activity != null) {
				// An empty result only shows a toast and keeps whatever adapter the grid already
				// had; with no activity the fragment is detached and the result is dropped.
				if (list.isEmpty())
					Toast.makeText(activity, R.string.nothing_found,
							Toast.LENGTH_SHORT).show();
				else
					showResults(activity, list);
			}
		}

		@Override
		public void onLoaderReset(final Loader<ArrayList<FolderItem>> loader) {
		}

		@Override
		public Loader<ArrayList<FolderItem>> onCreateLoader(final int id,
				final Bundle args) {
			// type is set in onCreate, which runs before onCreateView starts this loader.
			return MediaLoaders.createLoader(getActivity(), type);
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle args = getArguments();
		if (args != null)
			type = (MediaType) args.getSerializable("EXTRA_PAGE");
		else
			type = MediaType.MUSIC;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		gridColumns = AppSettings.layoutFolders;

		View content = null;

		// the folder layout setting picks a list or a grid with 2, 3 or 4 columns
		switch (gridColumns) {

		case 1:
			content = inflater.inflate(R.layout.fragment_grid_2, container,
					false);
			break;
		case 2:
			content = inflater.inflate(R.layout.fragment_grid_3, container,
					false);
			break;
		case 3:
			content = inflater.inflate(R.layout.fragment_grid_4, container,
					false);
			break;
		
		default:
			content = inflater.inflate(R.layout.fragment_list, container,
					false);

		}

		gridView = (AbsListView) content.findViewById(R.id.grid);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// In selection mode a tap only toggles the item and opens nothing.
				if (MediaListFragment.this.adapter.isSelectionActive())
					MediaListFragment.this.adapter.toggleSelection(view);
				else {
					
					final FolderItem folderItem = (FolderItem) adapter
							.getItemAtPosition(position);
					selectedItem = folderItem;
					MediaType mediaType = folderItem.getMediaType();
					String title = folderItem.getTitle();
					
					// The folder's ID string is passed unchanged to the chosen fragment, which
					// splices it into an SQL IN list.
					String index = folderItem.getId();
					
					Log.i("ids", "" + index);

					final CursorListFragment f;
					switch (mediaType) {
					case MUSIC:
						f = MusicFragment.newInstance(index);
						break;
					case VIDEO:
						f = VideoFragment.newInstance(index);
						break;
					case PHOTO:
						f = PhotoFragment.newInstance(index);
						break;
					case FILES:
						f = FilesFragment.newInstance(index);
						break;
					case ALL_TYPES:
						f = AllTypesFragment.newInstance(index);
						break;
					// Any other media type ignores the tap, with no broadcast and no navigation.
					default:
						return;
					}
					
					// setAction replaces the constructor's action, so receivers get the
					// base-folders action with this title; the child fragments send the
					// main-folders action with an empty title when destroyed.
					getActivity().sendBroadcast(
							new Intent("ACTION_UPDATE_MAIN_FOLDERS")
									.setAction("com.telrilio.mymedia.ACTION_BASE_FOLDERS")
									.putExtra("title",
											title));

					addFragment(f, index);
				}
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press only starts selection mode; later taps then go to toggleSelection.
				adapter.startSelection(view);

				return false;
			}
		});

		// The loader ID comes from the media type, so each type gets its own loader; forceLoad
		// starts a fresh scan even when initLoader reuses an existing one.
		getLoaderManager().initLoader(type.hashCode(), savedInstanceState,
				loaderCallbacks).forceLoad();

		return content;
	}
}
