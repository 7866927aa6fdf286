/*
 * Builds the background loader that turns MediaStore rows into folder items for MediaListFragment.
 * loadInBackground queries IDs and file paths for the requested MediaType and groups the rows by
 * parent directory into FolderItems that collect file IDs, paths and sizes. It then fills in each
 * folder's type, path and title and sorts the list by the folder sort setting. Each createLoader
 * call returns a new loader bound to the given context and type.
 */
package app.media.browse;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.provider.MediaStore;

import com.telrilio.mymedia.app.AppSettings;
import com.telrilio.mymedia.base.AdActivity;

import app.media.core.model.FolderItem;
import app.media.core.model.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class MediaLoaders {

	public static Loader<ArrayList<FolderItem>> createLoader(
			final Context context, final MediaType type) {

		return new AsyncTaskLoader<ArrayList<FolderItem>>(context) {

			@Override
			public ArrayList<FolderItem> loadInBackground() {
				final ContentResolver cr = context.getContentResolver();

				Cursor cursor = null;

				// Every branch reads only the _ID and DATA columns, whose names equal the Files
				// column constants used below, so one read loop serves all types.
				switch (type) {
				case MUSIC:
					String[] projection = new String[] {
						MediaStore.Audio.Media._ID,
						MediaStore.Audio.Media.DATA
					};
					cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
							null, null, null);
					break;
				case VIDEO:
					projection = new String[] {
						MediaStore.Video.Media._ID,
						MediaStore.Video.Media.DATA
					};
					cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							projection,
							null,
							null,
							null);
					break;

				case PHOTO:
					projection = new String[] {
						MediaStore.Images.Media._ID,
						MediaStore.Images.Media.DATA
					};
					cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							projection,
							null,
							null,
							null);
					break;
				case FILES:
					// Drops MIME types starting with video, audio or image; NOT LIKE on a NULL
					// MIME type is not true, so rows with no MIME type are dropped too.
					String selection = MediaStore.Files.FileColumns.MIME_TYPE
							+ " NOT LIKE ? AND " + MediaStore.Files.FileColumns.MIME_TYPE
							+ " NOT LIKE ? AND " + MediaStore.Files.FileColumns.MIME_TYPE
							+ " NOT LIKE ?";
					String[] selectionArgs = new String[] {
							"video%", "audio%", "image%"
					};

					projection = new String[] {
						MediaStore.Files.FileColumns._ID,
						MediaStore.Files.FileColumns.DATA
					};

					cursor = cr.query(MediaStore.Files.getContentUri("external"),
							projection,
							selection,
							selectionArgs,
							null);
					break;
				case ALL_TYPES:
					selection = null;

					projection = new String[] {
						MediaStore.Files.FileColumns._ID,
						MediaStore.Files.FileColumns.DATA
					};

					// With excludeNoType set, rows with no MIME type are skipped, the same filter
					// AllTypesFragment applies when listing a folder.
					if (AdActivity.excludeNoType)
						selection = MediaStore.Files.FileColumns.MIME_TYPE + " IS NOT NULL";
					cursor = cr.query(MediaStore.Files.getContentUri("external"),
							projection,
							selection,
							null,
							null);
					break;
				}

				// directory path -> folder item collecting the files in it
				HashMap<String, FolderItem> folders = new HashMap<String, FolderItem>();

				// A null cursor, from a failed query or an unhandled type, or an empty result
				// leaves the map empty, so an empty list is returned and MediaListFragment shows a
				// toast.
				if (cursor != null && cursor.moveToFirst()) {
					do {

						try {
                            
							String filePath;
							int columnIndex = cursor
	                                   .getColumnIndex(MediaStore.Files.FileColumns.DATA);
 
							filePath = cursor.getString(columnIndex);
							String index = cursor
									.getString(cursor
											.getColumnIndex(MediaStore.Files.FileColumns._ID));
							

							// The directory is everything before the last separator, e.g.
							// "/sdcard/Music/a.mp3" gives "/sdcard/Music"; a null path or one with
							// no separator throws, and the catch below skips only that row.
							String dirPath = filePath.substring(0,
									filePath.lastIndexOf(File.separator));

							// Rows sharing a directory go into one FolderItem, so its file count
							// and size add up across all its files.
							if (folders.containsKey(dirPath)) {

								FolderItem folderItem = folders.get(dirPath);
								folderItem.addFile(index, filePath);
								// Size is read from the file on disk, not from MediaStore;
								// File.length() gives 0 for a file that no longer exists.
								folderItem.addSize(new File(filePath).length());
							} else {

								FolderItem folderItem = new FolderItem();
								folderItem.addFile(index, filePath);
								folderItem.addSize(new File(filePath).length());
								folders.put(dirPath, folderItem);

							}

						} catch (Exception e) {
							// Catching per row keeps one bad entry from stopping the whole scan.
							e.printStackTrace();
						}

					} while (cursor.moveToNext());
				}
				if (cursor != null)
					cursor.close();

				
				ArrayList<FolderItem> list = new ArrayList<FolderItem>();

				// Type, path and title are set only now, after every row has been grouped.
				for (Map.Entry<String, FolderItem> entry : folders.entrySet()) {

					FolderItem folderItem = entry.getValue();
					folderItem.setMediaType(type);
					String dirPath = entry.getKey();
					folderItem.setFolderPath(dirPath);
					// The title is the last path segment, e.g. "/sdcard/Music" becomes "Music".
					folderItem.setTitle(dirPath.substring(dirPath
							.lastIndexOf(File.separator) + 1, dirPath.length()));
					list.add(folderItem);
					
				}
				try {
					Comparator<FolderItem> comparator = null;
					// 0 and 1 sort by title A to Z and Z to A ignoring case, 2 and 3 by title
					// length ascending and descending, 4 and 5 by total size, 6 and 7 by file
					// count; any other value returns the list in HashMap order, which is
					// unspecified.
					switch (AppSettings.sortFolder) {
					case 0:
						comparator = new Comparator<FolderItem>() {
							@Override
							public int compare(FolderItem lhs, FolderItem rhs) {
								return lhs
										.getTitle()
										.compareToIgnoreCase(
												rhs.getTitle());

							}
						};
						break;
					case 1:

						comparator = new Comparator<FolderItem>() {
							@Override
							public int compare(FolderItem lhs, FolderItem rhs) {
								return rhs
										.getTitle()
										.compareToIgnoreCase(
												lhs.getTitle());

							}
						};
						break;
					case 2:
						comparator = new Comparator<FolderItem>() {
							public int compare(FolderItem lhs, FolderItem rhs) {
								return Integer.valueOf(
                                    lhs.getTitle().length()
									).compareTo(
                                    Integer.valueOf(
                                        rhs.getTitle().length()
                                        )
									);
							}

						};
						break;

					case 3:
						comparator = new Comparator<FolderItem>() {
							public int compare(FolderItem lhs, FolderItem rhs) {
								return Integer.valueOf(
                                    rhs.getTitle().length()
									).compareTo(
                                    lhs.getTitle().length()
									);
							}

						};
						break;
					case 4:
						comparator = new Comparator<FolderItem>() {
							public int compare(FolderItem lhs, FolderItem rhs) {
								return Integer.valueOf(
										lhs.getSize()
                                    ).compareTo(
                                        rhs.getSize()
										);
							}
						};
						break;
					case 5:
						comparator = new Comparator<FolderItem>() {
							public int compare(FolderItem lhs, FolderItem rhs) {
								return Integer.valueOf(
                                    rhs.getSize()
                                    ).compareTo(
                                        lhs.getSize()
                                        );
							}
						};
						break;

					case 6:
						comparator = new Comparator<FolderItem>() {
							public int compare(FolderItem lhs, FolderItem rhs) {
								return Integer.valueOf(
										lhs.getCount()
                                    ).compareTo(
                                        rhs.getCount()
										);
							}
						};
						break;
					case 7:
						comparator = new Comparator<FolderItem>() {
							public int compare(FolderItem lhs, FolderItem rhs) {
								return Integer.valueOf(
                                    rhs.getCount()
                                    ).compareTo(
                                        lhs.getCount()
                                        );
							}
						};

						break;
					default:
						return list;

					}
	
					// A comparator failure, such as a null title, is caught below and the list is
					// returned as it stands.
					Collections.sort(list, comparator);
	
				} catch (Exception e) {
					e.printStackTrace();
				}
				return list;
			}
		};
	}

}
