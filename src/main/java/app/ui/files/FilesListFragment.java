/*
 * Lists non-media files from the MediaStore external Files table and opens the one tapped. A
 * numeric file type from the fragment arguments picks the filter. createCursorLoader builds the
 * initial query, and searchFiles builds the same query plus a title match for the adapter's text
 * filter. Every type except 8 excludes video, audio and image MIME prefixes, while type 8 keeps
 * only rows with no MIME type. setupList wires the cursor adapter, starts the loader and handles
 * clicks. Videos and images can go to in-app viewers together with the later rows of the same
 * kind, and anything else goes to MediaUtils.openFile.
 */
package app.ui.files;

import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;

import app.media.adapter.FileCursorAdapter;
import app.media.core.model.MediaType;
import app.media.core.model.Track;
import app.media.core.util.MediaUtils;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.AppSettings;
import com.telrilio.mymedia.base.AdActivity;
import com.telrilio.mymedia.base.CursorListFragment;
import com.telrilio.mymedia.image.ImagePagerActivity;
import com.telrilio.mymedia.player_music.MyPlayerService;
import com.telrilio.mymedia.player_video.VideoPlayerActivity;

import java.util.ArrayList;

public class FilesListFragment extends CursorListFragment {

	/**
	 * A fixed loader id, so restartLoader in setupList replaces any loader previously started
	 * under it.
	 */
	protected static int loaderId = 379884493;
	/**
	 * Set from the arguments in onCreate. 0 adds no MIME filter, 1 to 6 select one exact MIME type
	 * through getMimeType, 7 excludes those six types, and 8 selects rows whose MIME type is null.
	 */
	private int fileType;

	protected int layoutType;
	protected String filterText = "";
	protected boolean selectable;

	@Override
	protected Loader<Cursor> createCursorLoader(int id, Bundle bundle) {
		
		// The three LIKE patterns drop video, audio and image rows by MIME prefix. Each ? is bound
		// in order, so selection and selectionArgs must grow together.
		String[] selectionArgs = new String[] { "video%", "audio%", "image%" };
		String selection = MediaStore.Files.FileColumns.MIME_TYPE + " NOT LIKE ?"
				+ " AND " + MediaStore.Files.FileColumns.MIME_TYPE + " NOT LIKE ?" 
				+ " AND " + MediaStore.Files.FileColumns.MIME_TYPE + " NOT LIKE ?";
		
		// For example, fileType 3 appends "= ?" and a fourth argument, text/html, giving the three
		// exclusions plus one exact match.
		if((fileType != 0) && (fileType != 7) && (fileType != 8)){

			selection += " AND " + MediaStore.Files.FileColumns.MIME_TYPE + " = ?";
			selectionArgs = new String[] { "video%", "audio%", "image%", getMimeType() };
		
		} else if(fileType == 7){
			// Everything except the known document types
			selection += " AND " +  MediaStore.Files.FileColumns.MIME_TYPE + " NOT LIKE ?"
							+ " AND " +  MediaStore.Files.FileColumns.MIME_TYPE + " NOT LIKE ?"
							+ " AND " +  MediaStore.Files.FileColumns.MIME_TYPE + " NOT LIKE ?"
							+ " AND " +  MediaStore.Files.FileColumns.MIME_TYPE + " NOT LIKE ?"
							+ " AND " +  MediaStore.Files.FileColumns.MIME_TYPE + " NOT LIKE ?"
							+ " AND " +  MediaStore.Files.FileColumns.MIME_TYPE + " NOT LIKE ?";
						
			selectionArgs = new String[] { "video%", "audio%", "image%",
					"application/pdf",
					"text/plain",
					"text/html",
					"application/msword",
					"application/vnd.android.package-archive",
					"application/zip"};
		}else if(fileType == 8){
			// Files without a MIME type
			selection = MediaStore.Files.FileColumns.MIME_TYPE + " IS NULL";
			// Here the selection is replaced rather than extended, so this type also drops the
			// media exclusions and has nothing to bind.
			selectionArgs = null;
		}
		

		Log.i("getCursorLoader", ""+selection);
		
		// Both this loader and searchFiles take their order from getSortOrder, so filtered results
		// keep the same ordering.
		return new CursorLoader(getActivity(),
				MediaStore.Files.getContentUri("external"), null, selection, selectionArgs, getSortOrder());
	}

	/**
	 * Returns null for 0, 7, 8 and any value outside 1 to 6. Both queries call it only in the
	 * branch for types other than 0, 7 and 8.
	 */
	private String getMimeType() {
		
		switch(fileType){
		
		case 1:
			return "application/pdf";
		case 2:
			return "text/plain";
		case 3:
			return "text/html";
		case 4:
			return "application/msword";
		case 5:
			return "application/vnd.android.package-archive";
		case 6:
			return "application/zip";
		}
		return null;		
	}

	/**
	 * fileType is read back in onCreate, so it must be the spinner position.
	 */
	public static FilesListFragment newInstance(int fileType, String name) {
		
		FilesListFragment cp = new FilesListFragment();
		Bundle bundle = new Bundle();
		
		bundle.putInt("EXTRA_PLAYLIST_ID", fileType);
		bundle.putString("EXTRA_PLAYLIST_NAME", name);
		
		cp.setArguments(bundle);
		
		return cp;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(false);
		// Read the file type filter
		Bundle args = getArguments();
		// Without arguments fileType stays 0, so every non-media file is listed.
		if (args != null) {
			fileType = args.getInt("EXTRA_PLAYLIST_ID");
			args.getString("EXTRA_PLAYLIST_NAME");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// AppSettings.layoutFiles picks the layout. Values 1 to 3 choose fragment_grid_2,
		// fragment_grid_3 or fragment_grid_4, and any other value keeps the single list.
		layoutType = AppSettings.layoutFiles;
		int res = R.layout.fragment_list;
		switch (layoutType) {
		case 1:
			res = R.layout.fragment_grid_2;
			break;
		case 2:
			res = R.layout.fragment_grid_3;
			break;
		case 3:
			res = R.layout.fragment_grid_4;
			break;
		}

		View rootView = inflater.inflate(res, container, false);

		// Every one of these layouts must contain R.id.grid, because setupList uses listView
		// straight away.
		listView = (AbsListView) rootView.findViewById(R.id.grid);

		setupList();

		return rootView;
	}

	// Searches the Files table.
	protected Cursor searchFiles(String filterString) {
		
		Log.i("getNames", filterString);
		
		// The search term is the fourth argument, wrapped in %. For example, "rep" becomes %rep%
		// and matches titles containing it. Arguments for the appended clauses come after it
		// because the title clause precedes them.
		String[] selectionArgs = new String[] { "video%", "audio%", "image%", "%"+filterString+"%" };
		String selection = MediaStore.Files.FileColumns.MIME_TYPE + " NOT LIKE ?"
								+ " AND " + MediaStore.Files.FileColumns.MIME_TYPE + " NOT LIKE ?"
						  		+ " AND " + MediaStore.Files.FileColumns.MIME_TYPE + " NOT LIKE ?"
						 		+ " AND " + MediaStore.Files.FileColumns.TITLE + " LIKE ?";


		if ((fileType != 0) && (fileType != 7) && (fileType != 8)) {
			
			selection += " AND " + MediaStore.Files.FileColumns.MIME_TYPE + " = ?";
			selectionArgs = new String[] { "video%", "audio%", "image%", "%"+filterString+"%", getMimeType() };
		
		} else if (fileType == 7) {
			
			selection += " AND " + MediaStore.Files.FileColumns.MIME_TYPE + " NOT LIKE ?"
							+ " AND " + MediaStore.Files.FileColumns.MIME_TYPE + " NOT LIKE ?"
							+ " AND " + MediaStore.Files.FileColumns.MIME_TYPE + " NOT LIKE ?"
							+ " AND " + MediaStore.Files.FileColumns.MIME_TYPE + " NOT LIKE ?"
							+ " AND " + MediaStore.Files.FileColumns.MIME_TYPE + " NOT LIKE ?"
							+ " AND " + MediaStore.Files.FileColumns.MIME_TYPE + " NOT LIKE ?";
						
			selectionArgs = new String[] { "video%", "audio%",
											"image%",
											"%"+filterString+"%",
											"application/pdf",
											"text/plain",
											"text/html",
											"application/msword",
											"application/vnd.android.package-archive",
											"application/zip"};
		
		}else if(fileType == 8){
	
			// Only the title match and the null MIME test remain, with the single search argument.
			selection = MediaStore.Files.FileColumns.TITLE + " LIKE ?"
					+ " AND " + MediaStore.Files.FileColumns.MIME_TYPE + " IS NULL";
			selectionArgs = new String[] { "%"+filterString+"%" };
		}
		
		// Returns a new Cursor object.
		Context ctx = getActivity();
		ContentResolver cr = ctx.getContentResolver();
		
		// Unlike the loader, this queries the ContentResolver directly and returns the cursor to
		// the adapter's filter.
		return cr.query(MediaStore.Files.getContentUri("external"),
				null, selection, selectionArgs, getSortOrder());
	}
	
	protected MediaType getMediaType() {
		return MediaType.FILES;
	}

	protected void setupList() {

		// Only TITLE is mapped to a view, R.id.title.
		String[] columns = { MediaStore.Files.FileColumns.TITLE };
		int[] to = { R.id.title };

		// Created with a null cursor. The loader started below passes this fragment as its
		// callbacks, and the list is populated once its cursor arrives.
		adapter = new FileCursorAdapter(getActivity(), R.layout.row_files,
				null, columns, to, selectable, filterText, getMediaType());

		// Text typed into the list's filter runs searchFiles with that text in place of the
		// loader's query.
		adapter.setFilterQueryProvider(new FilterQueryProvider() {

			@Override
			public Cursor runQuery(CharSequence constraint) {
				String text;
				if (constraint != null) {
					text = constraint.toString();
				} else {
					text = null;
				}

				return searchFiles(text);

			}
		});

		listView.setAdapter(adapter);
		listView.setTextFilterEnabled(true);

		getActivity().getLoaderManager().restartLoader(loaderId, null, this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {

				// While a selection is active, taps toggle rows instead of opening files.
				if (adapter.isSelectionActive()) {
					adapter.toggleSelection(v);
					return;
				}

				// The adapter returns its cursor moved to this row, so the values needed later are
				// read before the loops below move it again.
				Cursor item = (Cursor) l.getItemAtPosition(position);
				item.getString(item.getColumnIndex(MediaStore.Files.FileColumns._ID));
				
				String _path = item.getString(item.getColumnIndex(MediaStore.Files.FileColumns.DATA));
				String _title = item.getString(item.getColumnIndex(MediaStore.Files.FileColumns.TITLE));
				String _mimeType = item.getString(item.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
	

				Intent intent = null;
				
				// Video rows use VideoPlayerActivity only when openVideosFromFiles is set.
				// Otherwise they fall through to the generic opener at the end.
				if (AdActivity.openVideosFromFiles && !TextUtils.isEmpty(_mimeType) && _mimeType.startsWith("video/")) {

					// When the setting is on, a running music service is told to pause before the
					// video opens.
					if(AppSettings.stopPlayMusicWhenOpenVideo){
						Log.i("isStopPlayingMusicWhenOpenVideo", "true");
						if(MyPlayerService.isRunning()){
							getActivity().startService(
									new Intent(getActivity(), MyPlayerService.class)
										.setAction("com.telrilio.mymedia.player.pause"));
						}
					}else 
						Log.i("isStopPlayingMusicWhenOpenVideo", "false");
					
					ArrayList<Track> videos = new ArrayList<>();
					
					// Collect the videos from the clicked item onwards
					int count = listView.getAdapter().getCount();		
					// Collection starts at the tapped row, so the tapped video is list index 0 and
					// EXTRA_POSITION 0 plays it first. Earlier videos are left out: tapping row 4
					// of 10 gathers only the video rows among rows 4 to 9.
					for (int i=position; i<count; i++) {
												
						Cursor row = (Cursor) l.getItemAtPosition(i);
						
						String rowMimeType = row
								.getString(item.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
						
						if ((!TextUtils.isEmpty(rowMimeType))
								&& (rowMimeType.startsWith("video/"))) {

							String rowId = row .getString(row 
											.getColumnIndex(MediaStore.Files.FileColumns._ID));
										
							String rowPath = row 
									.getString(row .getColumnIndex(MediaStore.Files.FileColumns.DATA));
							
							String rowTitle = row 	.getString(row.getColumnIndex(MediaStore.Files.FileColumns.TITLE));

							Track track = new Track();
							track.setId(rowId);
							track.setTitle(rowTitle);
							track.setMimeType(rowMimeType);
							track.setArtworkUrl("");
							track.setPath(rowPath);

							videos.add(track);
						}
					}
					
					intent = new Intent(getActivity(), VideoPlayerActivity.class)
							.putParcelableArrayListExtra("EXTRA_VIDEOS", videos)
							.putExtra("EXTRA_POSITION", 0);

				} else if(AdActivity.openImagesFromFiles && !TextUtils.isEmpty(_mimeType) && _mimeType.startsWith("image/")){
					
					ArrayList<Track> list = new ArrayList<>();
					
					int count = listView.getAdapter().getCount();	
					
					// The same forward scan as for videos, collecting image rows from the tapped
					// one onward for ImagePagerActivity.
					for (int i=position; i<count; i++) {
						
						Cursor row = (Cursor) l.getItemAtPosition(i); 
						
						String rowMimeType = row.getString(item.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
						
						if ((!TextUtils.isEmpty(rowMimeType)) && (rowMimeType.startsWith("image/"))){

							String rowId = row.getString(row.getColumnIndex(MediaStore.Files.FileColumns._ID));
							String rowPath = row.getString(row.getColumnIndex(MediaStore.Files.FileColumns.DATA));
							row.getString(row.getColumnIndex(MediaStore.Files.FileColumns.TITLE));

							Track photo =  new Track();
							photo.setId(rowId);
							photo.setMimeType(rowMimeType);
							photo.setPath(rowPath);
							
							list.add(photo);
						}
					}
					
					// EXTRA_IS_FILES tells the pager that the photos come from this file list.
					intent = new Intent(
							getActivity(),
							ImagePagerActivity.class)
							.putParcelableArrayListExtra("EXTRA_PHOTOS", list)
							.putExtra("EXTRA_POSITION", 0)
							.putExtra("EXTRA_IS_FILES", true);

				} else {
					// Anything else goes to MediaUtils.openFile, including videos and images when
					// the in-app viewers are off. The return skips startActivity, because intent
					// is still null on this path.
					MediaUtils.openFile(getActivity(), _path, _title, _mimeType);
					return;
				}

				startActivity(intent);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press starts selection mode on the pressed row. After that, taps go to
				// toggleSelection instead of opening files.
				adapter.startSelection(view);
				return false;
			}
		});

	}

}
