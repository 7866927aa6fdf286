/*
 * Shows images from the media store in a grid, narrowed by the id and name passed to newInstance:
 * id 1 keeps rows whose path ends in .gif, id 0 keeps all, and any other id keeps the bucket whose
 * display name equals the name. onCreate reads both values from the arguments, and
 * createCursorLoader and queryImages turn them into matching selections, the first for the loader
 * that fills the grid and the second for the adapter's text filter. populateGrid wires the
 * adapter, filter and click handlers and restarts the loader with this fragment as callbacks. Taps
 * either open the built-in pager or hand one file to MediaUtils.openFile, while long presses start
 * selection.
 */
package com.telrilio.mymedia.image;

import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;

import app.media.adapter.PhotosAdapter;
import app.media.core.model.Track;
import app.media.core.util.MediaUtils;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.base.AdActivity;

import java.util.ArrayList;

public class ImageListFragment extends AbstractGridFragment {

	/**
	 * Static, so every instance shares one loader id; restartLoader in populateGrid replaces
	 * whatever query was running under it.
	 */
	protected static int loaderId = 427978796;
	protected boolean showFavorite;

	private int playlistId;

	private String playlistName;

	/**
	 * Handed to PhotosAdapter together with showFavorite; it starts empty.
	 */
	protected String favoritePlaylist = "";
	
	// id = 1 => GIF images
	// id = 0 => all
	// other ids => images of the bucket given by name
	public static ImageListFragment newInstance(int id, String name) {
		ImageListFragment fragment = new ImageListFragment();
		Bundle args = new Bundle();
		args.putInt("EXTRA_PLAYLIST_ID", id);
		args.putString("EXTRA_PLAYLIST_NAME", name);
		
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected Loader<Cursor> createCursorLoader(int id, Bundle bundle) {
		String where = null;
		String[] selectionArgs = null;
		
		// Same three-way choice as queryImages. For example, id 5 with name "Camera" gives
		// BUCKET_DISPLAY_NAME = ? bound to "Camera", while id 0 leaves where and the args null, so
		// the loader returns every image.
		if (playlistId == 1) {
			where = MediaStore.Images.Media.DATA + " LIKE ?";
			Log.i("getCursorLoader", where);

			// The leading % matches any prefix, so only paths ending in .gif pass.
			selectionArgs = new String[] { "%.gif" };
		} else if (playlistId != 0) {
			where = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ?";
			selectionArgs = new String[] { playlistName };
		}
		
		return new CursorLoader(getActivity(),
				// Retrieve media items from the media store
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				where,

				// Whereargs
				selectionArgs,
				getImageSortOrder()
		);
	}

	@Override
	protected void populateGrid() {
		// Binds the title column to the row's title view.
		String[] from = new String[] { MediaStore.Audio.AudioColumns.TITLE };
		int[] to = new int[] { R.id.title };

		// The adapter starts without a cursor; the loader restarted below supplies the rows.
		adapter = new PhotosAdapter(getActivity(), R.layout.row_images, null, from, to,
				showFavorite, favoritePlaylist);
		adapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence filterString) {
				String query = null;
				if (filterString != null) {
					query = filterString.toString();
				}
				return queryImages(query);
			}
		});

		listView.setAdapter(adapter);
		listView.setTextFilterEnabled(true);

		// Restarted rather than initialised, so a loader left under the shared id is rebuilt with
		// this fragment's playlistId and name.
		getActivity().getLoaderManager().restartLoader(loaderId, null, this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {

				// While selection mode is on, a tap only toggles the row and opens nothing.
				if (adapter.isSelectionActive()) {
					adapter.toggleSelection(view);
					return;
				}

				Cursor item = (Cursor) parent.getItemAtPosition(position);
				
				// The built-in viewer hands every row of the cursor to the pager, together with the tapped
				// position. The loop moves the cursor, so afterwards item no longer points at the
				// tapped row.
				if (AdActivity.openImagesInViewer) {
					String[] from = new String[] {
							MediaStore.Images.ImageColumns.DATA,
							MediaStore.Images.ImageColumns._ID,
							MediaStore.Images.ImageColumns.MIME_TYPE };

					ArrayList<Track> parcels = new ArrayList<Track>();
					if (from != null && item != null) {
						if (item.moveToFirst()) {
							do {
								String data = item.getString(item.getColumnIndex(from[0]));
								String id = item.getString(item.getColumnIndex(from[1]));
								String mime = item.getString(item.getColumnIndex(from[2]));
								
								Track p = new Track();
								p.setId(id);
								p.setMimeType(mime);
								p.setPath(data);

								parcels.add(p);
							} while (item.moveToNext());
						}
					}

					Intent intent = new Intent(getActivity(),ImagePagerActivity.class);
					intent.putParcelableArrayListExtra("EXTRA_PHOTOS", parcels);
					// The pager gets the tapped position, which indexes into parcels because both
					// follow cursor order.
					intent.putExtra("EXTRA_POSITION", position);
					startActivity(intent);
				} else {
	
				if (item != null) {
					String[] from = new String[] {
							MediaStore.Images.ImageColumns.DATA,
							MediaStore.Images.ImageColumns.TITLE,
							MediaStore.Images.ImageColumns.MIME_TYPE };
					// Here from[1] is the TITLE column, so openFile receives the path, then the
					// title, then the MIME type.
					String name = item.getString(item.getColumnIndex(from[0]));
					String id = item.getString(item.getColumnIndex(from[1]));
					String mime = item.getString(item.getColumnIndex(from[2]));

					MediaUtils.openFile(getActivity(), name, id, mime);
				}
		
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				adapter.startSelection(view);
				// Returning false reports the long press as not consumed.
				return false;
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is not kept across configuration changes, so onCreate reads the arguments
		// again each time.
		setRetainInstance(false);

		Bundle args = getArguments();
		// Without arguments the id stays 0 and the name null, so the grid shows every image.
		if (args != null) {
			playlistId = args.getInt("EXTRA_PLAYLIST_ID");
			playlistName = args.getString("EXTRA_PLAYLIST_NAME");
		}
	}

	/**
	 * Text filter: the title contains the query, narrowed as the list is: to GIF paths for id 1, to
	 * the bucket named playlistName for any other nonzero id. For example, query "cat" gives the
	 * pattern "%cat%".
	 */
	protected Cursor queryImages(String query) {
		String selection = MediaStore.Images.Media.TITLE + " LIKE ?";
		String[] selectionArgs = new String[] { "%" + query + "%" };
		if (playlistId == 1) {
			selection += " AND " + MediaStore.Images.Media.DATA + " LIKE ?";
			selectionArgs = new String[] { "%" + query + "%", "%.gif" };
		} else if (playlistId != 0) {
			selection += " AND " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
			selectionArgs = new String[] { "%" + query + "%", playlistName };
		}
		// Runs synchronously through the content resolver; the adapter's filter calls runQuery on
		// a background thread.
		return getActivity().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection,
				selectionArgs, getImageSortOrder());
	}
}
