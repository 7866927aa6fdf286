/*
 * Static helpers that read and write two stores: the platform MediaStore (audio, video, image and
 * generic file rows plus the files on disk) and the app's own provider tables for playlists,
 * favorites, bookmarks, search history, saved web searches and a text scanning index. Favorites
 * link to playlists only through the playlist_name text, so renaming or deleting a playlist also
 * rewrites or deletes favorite rows. addTrackToPlaylist, addTracksToPlaylist, removeFavorite and
 * removeFavorites also update MyApp's key set and broadcast ACTION_UPDATE_MAIN_FAVORITE when their
 * write succeeds. saveSearchSetting, addSearchHistory and removeMediaInBackground work on a new
 * thread; the other methods run on the caller's thread.
 */
package com.telrilio.mymedia.db;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import app.media.core.model.BookmarkType;
import app.media.core.model.FolderItem;
import app.media.core.model.MediaSelection;
import app.media.core.model.MediaType;
import app.media.core.model.SearchQuery;
import app.media.core.model.Track;
import app.media.core.util.MediaUtils;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.MyApp;
import com.telrilio.mymedia.layout.MoveToPlaylistBatchActivity;
import com.telrilio.mymedia.search_text.BookModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MediaDbHelper {
	
	
	/**
	 * Picks the MediaStore table and column names from the type, with ALL_TYPES and FILES sharing
	 * the generic files table. With renameFile set, the file is renamed on disk first and the
	 * row's title and path are written only if that rename succeeded; otherwise only the title is
	 * updated and the result is whether any row changed. The id is concatenated into the where
	 * clause, so it has to be a plain numeric id.
	 */
	public static boolean renameMedia(Context context, MediaType type, String id, final String originName, String name, final String path, boolean renameFile) {
		boolean result = false;
		
		String idColumn = null;
		Uri uri = null;
		String titleColumn = null;
		String dataColumn = null;
		
		switch(type) {
			case MUSIC:
				uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				idColumn = MediaStore.Audio.Media._ID;
				dataColumn = MediaStore.Audio.Media.DATA;
				titleColumn = MediaStore.Audio.Media.TITLE;
				break;
			case VIDEO:
				uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				idColumn = MediaStore.Video.Media._ID;
				dataColumn = MediaStore.Video.Media.DATA;
				titleColumn = MediaStore.Video.Media.TITLE;
				break;
			case PHOTO:
				uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				idColumn = MediaStore.Images.Media._ID;
				dataColumn = MediaStore.Images.Media.DATA;
				titleColumn = MediaStore.Images.Media.TITLE;
				break;
			case ALL_TYPES:
			case FILES:
				uri = MediaStore.Files.getContentUri("external");
				idColumn = MediaStore.Files.FileColumns._ID;
				dataColumn = MediaStore.Files.FileColumns.DATA;
				titleColumn = MediaStore.Files.FileColumns.TITLE;
				break;
		}
		
		if (renameFile) {
			// The target keeps the original folder and extension: path /m/a/old.mp4 with name
			// "new" (after sanitizing) targets /m/a/new.mp4.
			String filePath = MediaUtils.getParentPath(path);
			String ext = MediaUtils.getExtension(path);
			File file = new File(path);
			String nameWithExt = null;
			final String origin = MediaUtils.sanitizeName(originName);
			name = MediaUtils.sanitizeName(name);

			nameWithExt = filePath + "/" + name + "." +ext;
			File fileNew = new File(nameWithExt);

			// keep an existing file by appending a timestamp to the new name
			if (fileNew.exists()){
				fileNew = new File(filePath + "/" + name + "_" + System.currentTimeMillis() + "." +ext);
			}
			
			// File.renameTo reports failure by returning false rather than throwing, and in that
			// case the MediaStore row is left as it was.
			result = file.renameTo(fileNew);
			if (result) {
				ContentValues values = new ContentValues();
				// The title written is the sanitized originName, while the file takes the sanitized
				// new name.
				values.put(titleColumn, origin);
				values.put(dataColumn, fileNew.getAbsolutePath());
				context.getContentResolver().update(uri, values, idColumn + "=" + id, null);
			}
		} else {
			ContentValues values = new ContentValues();
			values.put(titleColumn, originName);
			// True when at least one row matched the id.
			int affected = context.getContentResolver().update(uri, values, idColumn+"="+id, null);
			if (affected <= 0) 
				result = false;
			else result = true;
		}
		return result;
	}
	
	/**
	 * Renames an audio file and/or writes its title, artist and album in one MediaStore update,
	 * writing each field only when it is non-empty. If the disk rename succeeds the method returns
	 * true whatever the row update does; otherwise it returns whether the update touched a row,
	 * and false when there was nothing to write.
	 */
	public static boolean renameMediaMusic(Context context, MediaType type, String id, String origin, String name, final String path,
                                     boolean renameFile, String artist, String album) {
		boolean result = false, update = false, rowUpdated = true;
		String dataColumn = null, titleColumn = null, 
				idColumn = MediaStore.Audio.Media._ID,
				artistColumn = MediaStore.Audio.Media.ARTIST, 
				albumColumn = MediaStore.Audio.Media.ALBUM;
		
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		
		dataColumn = MediaStore.Audio.Media.DATA;
		titleColumn = MediaStore.Audio.Media.TITLE;
		
		String filePath;
		String ext;
		File file;
		String nameWithExt = null;
		if (renameFile) {
			// An empty new name skips the disk rename entirely, but the title, artist and album
			// below can still be written.
			if (!TextUtils.isEmpty(  name)) {
				Log.i("renameMediaMusic()", "" + name);
				filePath = MediaUtils.getParentPath(path);
				ext = MediaUtils.getExtension(path);
				file = new File(path);
				// origin is replaced by its sanitized form here, so only on this path is the
				// stored title the sanitized one.
				origin = MediaUtils.sanitizeName(origin);
				name = MediaUtils.sanitizeName(  name);
				File fileNew = new File(filePath + "/" + name + "." +ext);
				if (fileNew.exists()){
					fileNew = new File(filePath + "/" + name + "_" + System.currentTimeMillis() + "." +ext);
				}
				Log.i("renameMediaMusic()", "" + fileNew.getAbsolutePath());
				Log.i("renameMediaMusic()", "" + file.getAbsolutePath());
				result = file.renameTo(fileNew);
				Log.i("renameMediaMusic()", "" + result);
				
				if (result) {
					update = true;
					nameWithExt = fileNew.getAbsolutePath();
				}
			}
		}
		
		ContentValues values = new ContentValues();
		// nameWithExt is set only after a successful disk rename, so the stored path matches where
		// the file now is.
		if (update && nameWithExt != null) {
			values.put(dataColumn, nameWithExt);
			update = true;
		}
		if (!TextUtils.isEmpty(origin)) {
			values.put(titleColumn, origin);
			update = true;
		}
		if (!TextUtils.isEmpty(artist)) {
			values.put(artistColumn, artist);
			update = true;
		}
		if (!TextUtils.isEmpty(album)) {
			values.put(albumColumn, album);
			update = true;
		}
		
		// Example: renameFile false, origin empty, artist "A" gives values holding only ARTIST,
		// update true, and a result equal to whether that row changed.
		if (update) {
			if (context.getContentResolver().update(uri, values, idColumn+"="+id, null) <= 0) 
				rowUpdated = false;
			else rowUpdated = true;
			
			if (!result) {
				result = rowUpdated;
			}
		}
		return result;
	}

	/**
	 * Renames the playlist row and then the favorite rows carrying the old name. Favorites are
	 * updated only if the playlist row changed, and the result needs both counts above zero, so a
	 * renamed playlist with no tracks returns false. A null or empty new name returns false before
	 * any write.
	 */
	public static boolean renamePlaylist(Context context, String origin, String name) {
		boolean result = false;
		
		if (name == null || name.length() <= 0) {
			return false;
		}
		
		final Uri uri = MyProvider.playlistUri;
		final ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues(1);
		values.put("playlist_name", name);
		
		String where = "playlist_name = ?";
		String[] params = new String[]{origin};
		
		int playlistRows = resolver.update(uri, values, where, params);
		int favoriteRows = 0;
		if (playlistRows > 0) {
			favoriteRows = resolver.update(MyProvider.favoriteUri, values, where, params);
		}
		
		result = playlistRows > 0 && favoriteRows > 0;
		return result;
	}
	
	/**
	 * Deletes every row of the scanning index table and, only when at least one row was removed,
	 * deletes the files in the app-private "index" directory; with no rows to delete those files
	 * stay.
	 */
	public static void clearIndex(Context context, final int mediaTypes) {
		int affected = context.getContentResolver().delete(MyProvider.scanningBooksUri, null, null);
		if (affected > 0) {
			File dir;
			dir = context.getDir("index", Context.MODE_PRIVATE);
			if (dir != null && dir.exists()) {
				File[] allFiles = dir.listFiles();
				for (File f : allFiles) {
					f.delete();
					Log.i("rescan", f.getName() + "");
				}
			}
		}
	}
	
	/**
	 * Inserts the query's fields as one saved web search on a new thread and returns at once. The
	 * result toast is posted through handler, so it runs on the handler's thread rather than the
	 * worker; a null insert Uri selects the cannot_save message.
	 */
	public static void saveSearchSetting(final Context context, final SearchQuery query, final Handler handler) {
		Thread task = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				ContentValues values = new ContentValues();
				
				values.put("query", query.query);
				values.put("exclude", query.excludeWords);
				values.put("filetype", query.fileType);
				values.put("site", query.site);

				values.put("is_define", query.define);
				values.put("is_weather", query.weather);
				values.put("is_phrase", query.exactPhrase);
				
				values.put("time", query.timeRange);
				values.put("type", query.searchType);
				
				final Uri uri = context.getContentResolver().insert(MyProvider.webSearchUri, values);
				Runnable task = new Runnable() {
					@Override
					public void run() {
						int msgId;
						if (uri != null) {
							msgId = R.string.saved;
						} else msgId = R.string.cannot_save;
						
						MediaUtils.showToast(context, msgId);
					}
				};
				handler.post(task);
			}
		});
		task.start();
	}
	
	/**
	 * Inserts the query text into search history on a new thread; any exception is dropped and the
	 * caller gets no outcome.
	 */
	public static void addSearchHistory(final Context context, final String query) {
		Thread task = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final Uri uri = MyProvider.searchUri;
					final ContentResolver resolver = context.getContentResolver();
					ContentValues values = new ContentValues(1);
					values.put("title", query);
					resolver.insert(uri, values);
				} catch (Exception e){}
			}
		});
		
		task.start();
	}
	

    /**
     * Deletes the playlist row but keeps its tracks as favorites by blanking their playlist_name.
     * When matching favorites exist, the returned value is the outcome of that blanking update,
     * replacing the playlist delete's outcome; a null or empty name returns false at once.
     */
    public static boolean deletePlaylist(Context context, String playlist) {
    	boolean result = false;
    	
    	if (TextUtils.isEmpty(playlist)) {
    		return false;
    	}
    	
        ContentResolver resolver = context.getContentResolver();
        
        String where = "playlist_name = ? ";
        String[] params = new String[]{playlist};
        
		int affectedNum1 = resolver.delete(MyProvider.playlistUri, where, params);
        result = affectedNum1 > 0;
        
        // clear the playlist name of the tracks that were in it
        Cursor favorites = resolver.query(MyProvider.favoriteUri, null, where, params, null);
		// moveToFirst only checks that at least one favorite carries the name; the update then
		// uses the same where and params.
		if (favorites != null && favorites.moveToFirst()) {
			try {
				
				int affected2 = 0;
				ContentValues values = new ContentValues();
				values.put("playlist_name", "");
				affected2 = resolver.update(MyProvider.favoriteUri, values, where, params);
				result = affected2 > 0;
			} catch (Exception e) {
			}
		}
		if (favorites != null) {
			favorites.close();
		}
        
        return result;
    }
    
    /**
     * name is matched against the _ID column, so callers pass the saved search's row id as text.
     */
    public static boolean deleteSavedSearch(Context context, String name) {
    	boolean result = false;
    	
		ContentResolver resolver = context.getContentResolver();

        String where = BaseColumns._ID + " = ?";
        String[] params = new String[]{name};
        int affectedNum = resolver.delete(MyProvider.webSearchUri, where, params);
		result = affectedNum > 0;
        
        return result;
    }
    
	/**
	 * Lists MediaStore files whose path ends in one of the extensions from MyApp.getScanTextTypes,
	 * as BookModels titled by file name. The selection is one LIKE per extension joined by OR:
	 * extensions pdf and txt give "_data LIKE ? OR _data LIKE ?" with parameters "%.pdf" and
	 * "%.txt". Clauses and parameters come from the same loop, so their order matches even though
	 * a HashSet's iteration order is unspecified.
	 */
	public static ArrayList<BookModel> findMediaFiles(Context context, int type) {
		BookModel item = null;
        
        final String[] projection = new String[]{
	        	MediaStore.Files.FileColumns.MIME_TYPE,
	            MediaStore.Files.FileColumns._ID,
	            MediaStore.Files.FileColumns.TITLE,
	            MediaStore.Files.FileColumns.DATA,
	            MediaStore.Files.FileColumns.DATE_ADDED
	    };
    	
        ArrayList<BookModel> result = new ArrayList<BookModel>();
		
		HashSet<String> allExts = MyApp.getInstance().getScanTextTypes();
		String sel = "";
		ArrayList<String> params = new ArrayList<String>();

		Iterator<String> it = allExts.iterator();
		while (it.hasNext()) {
			String ext = it.next();
			sel += MediaStore.Files.FileColumns.DATA + " LIKE ? OR ";
			params.add("%." + ext);
		}

		// drop the trailing " OR "
		if (!TextUtils.isEmpty(sel)) {
			sel = sel.substring(0, sel.lastIndexOf(" OR"));
		}

		// With no extensions the selection stays empty and no parameters are passed.
		String[] paramsArr = params.toArray(new String[] {});

		Uri uri = MediaStore.Files.getContentUri("external");

		ContentResolver resolver = context.getContentResolver();

		Cursor cur = resolver.query(uri, projection, sel, paramsArr, null);

		if (cur != null && cur.moveToFirst()) {
			String fullPath = null;
			String fileName = null;
			String id = null;
			String mime = null;
			
			int colData = cur.getColumnIndex(MediaStore.Files.FileColumns.DATA);
			int colId = cur.getColumnIndex(MediaStore.Files.FileColumns._ID);
			int colMime = cur.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
			int colTitle = cur.getColumnIndex(MediaStore.Files.FileColumns.TITLE);

			do {
				
				fullPath = cur.getString(colData);
			    // The file name is the text after the last slash: /sdcard/Books/a.pdf gives a.pdf.
			    // A path with no slash is kept whole, since lastIndexOf returns -1 and the start
			    // index becomes 0.
			    fileName = fullPath.substring(fullPath.lastIndexOf("/") + 1,
			    		fullPath.length());

			    String title = cur.getString(colTitle);
			    id = cur.getString(colId);
			    mime = cur.getString(colMime);
			    
			    item = new BookModel();
			    item.setId(id);
			    item.setData(fullPath);
			    // The model's title is the file name taken from the path, not the MediaStore TITLE
			    // column.
			    item.setTitle(fileName);
			    // insertIndexEntry writes the mime type to the "mime"
			    // column, and loadIndexedEntries reads it back the same way.
			    item.setMimeType(mime);
			    
			    result.add(item);

			} while (cur.moveToNext());
		}
        
        return result;
    }
	
	/**
	 * Returns the path of the first MediaStore file whose path ends with name (pattern "%" +
	 * name), or null when nothing matches. No sort order is passed, so with several matches the
	 * provider's default order decides which path is returned.
	 */
	public static String findFilePath(Context context, String name){
		
		String fullPath = null;
			
		
		final String[] projection = new String[]{
	        	MediaStore.Files.FileColumns.MIME_TYPE,
	            MediaStore.Files.FileColumns._ID,
	            MediaStore.Files.FileColumns.TITLE,
	            MediaStore.Files.FileColumns.DATA,
	            MediaStore.Files.FileColumns.DATE_ADDED
	    };
		
		ArrayList<String> params = new ArrayList<String>();
		
		params.add("%" + name);
		
		String[] paramsArr = params.toArray(new String[] {});
		
		Uri uri = MediaStore.Files.getContentUri("external");
		
		String sel = MediaStore.Files.FileColumns.DATA + " LIKE ?";
		
		ContentResolver resolver = context.getContentResolver();
		Cursor cur = resolver.query(uri, projection, sel, paramsArr, null);
		
		if (cur != null && cur.moveToFirst()) {
			int colData = cur.getColumnIndex(MediaStore.Files.FileColumns.DATA);
			fullPath = cur.getString(colData);
		}
		
		return fullPath;
	}
	
	/**
	 * Finds device files not yet in the scanning index: the MediaStore list minus every entry
	 * equal, by BookModel.equals, to one read back from the index table, then sorted by file name.
	 */
	public static ArrayList<BookModel> findNewMediaFiles(final Context context, final int type) {
		
		ArrayList<BookModel> newModels = null;
		
		ArrayList<BookModel> oldModels = MediaDbHelper.findMediaFiles(context, type);
		
		ArrayList<BookModel> dbModels = MediaDbHelper.loadIndexedEntries(context, type);

		// removeAll changes the MediaStore list in place; that same list is then sorted and
		// returned.
		oldModels.removeAll(dbModels);

		newModels = oldModels;
		
		Collections.sort(newModels, new Comparator<BookModel>() {
			@Override
			public int compare(BookModel object1, BookModel object2) {
				int result = 0;
				String t1 = object1.getTitle();
				String t2 = object2.getTitle();
				if (!TextUtils.isEmpty(t1) && !TextUtils.isEmpty(t2)) {
					result = t1.compareTo(t2);
				}
				return result;
			}
		});
		
		return newModels;
	}
	
	/**
	 * Reads every row of the scanning index table into BookModels, using the id, data and mime
	 * columns that insertIndexEntry writes. The title is rebuilt from the last segment of data in
	 * the same way findMediaFiles builds it, so models from both sources have matching fields.
	 */
	public static ArrayList<BookModel> loadIndexedEntries(Context context, int type) {
		
		ArrayList<BookModel> dbModels = new ArrayList<BookModel>();
		Cursor dbBooks = context.getContentResolver().query(
				MyProvider.scanningBooksUri, null, null, null, null);
		
		if (dbBooks != null && dbBooks.moveToFirst()) {
			int colData = dbBooks.getColumnIndex("data");
			int colId = dbBooks.getColumnIndex("id"),
					colTitle = dbBooks.getColumnIndex("title");
			int colPath = dbBooks.getColumnIndex("mime");
			do {
				String fullPath = dbBooks.getString(colData);
				String title = dbBooks.getString(colTitle);
				String id = dbBooks.getString(colId);
				String mime = dbBooks.getString(colPath);

				String fileName = fullPath.substring(fullPath.lastIndexOf("/") + 1,
						fullPath.length());
				
				BookModel item = new BookModel();
				item.setId(id);
				item.setData(fullPath);
				item.setTitle(fileName);
				item.setMimeType(mime);
				
				dbModels.add(item);

			} while (dbBooks.moveToNext());
		}
		
		return dbModels;
	}
	
	/**
	 * Adds one BookModel to the scanning index under the column names loadIndexedEntries reads
	 * back. After that, findNewMediaFiles drops the file from its result whenever the two models
	 * are equal by BookModel.equals.
	 */
	public static void insertIndexEntry(Context context, BookModel item) {
		ContentValues values = new ContentValues();
		values.put("id", item.getId());
		values.put("title", item.getTitle());
		values.put("data", item.getData());
		values.put("mime", item.getMimeType());
		
		context.getContentResolver().insert(MyProvider.scanningBooksUri, values);
	}
	
	/**
	 * Saves a bookmark row for the track under the bookmark type's name. The values are built with
	 * "" +, so a null title or id is stored as the text "null". The result is whether the insert
	 * returned a Uri.
	 */
	public static boolean addFolderForTrack(final Activity context, BookmarkType type, Track track) {
		boolean result = false;
		ContentResolver resolver = context.getContentResolver();
		
		final String nameColumn = "name";
		final String typeColumn = "type";
		final String idColumn = "id";

		
		ContentValues values = new ContentValues();
		values.put(nameColumn, "" + track.getTitle());
		values.put(idColumn, "" + track.getId());
		values.put(typeColumn, type.name());	
		
		Uri uri = resolver.insert(MyProvider.bookmarkUri, values);
		result = uri != null;
		return result;
	}

	/**
	 * Saves a folder bookmark whose type comes from the folder's media type: MUSIC becomes
	 * FOLDER_MUSIC, VIDEO FOLDER_VIDEO, PHOTO FOLDER_IMAGE, FILES FOLDER_DOCUMENT and ALL_TYPES
	 * FOLDER_ALL; any other type is stored as an empty string. isFolderSaved uses the same
	 * mapping, so the two have to change together.
	 */
	public static boolean addFolder(Activity context, FolderItem item) {
		boolean result = false;
		ContentResolver resolver = context.getContentResolver();

		final String nameColumn = "name";
		final String typeColumn = "type";
		final String idColumn = "id";

		ContentValues values = new ContentValues();

		values.put(nameColumn, "" + item.getTitle());
		values.put(idColumn, "" + item.getId());
		String mediaType = item.getMediaType().name();
		String type = "";
		if (MediaType.MUSIC.name().equals(mediaType)) {
			values.put(typeColumn, ""
					+ (type = BookmarkType.FOLDER_MUSIC.name()));
		} else if (MediaType.VIDEO.name().equals(mediaType)) {
			values.put(typeColumn, ""
					+ (type = BookmarkType.FOLDER_VIDEO.name()));
		} else if (MediaType.PHOTO.name().equals(mediaType)) {
			values.put(typeColumn, ""
					+ (type = BookmarkType.FOLDER_IMAGE.name()));
		} else if (MediaType.FILES.name().equals(mediaType)) {
			values.put(typeColumn, ""
					+ (type = BookmarkType.FOLDER_DOCUMENT.name()));
		} else if (MediaType.ALL_TYPES.name().equals(mediaType)) {
			values.put(typeColumn, ""
					+ (type = BookmarkType.FOLDER_ALL.name()));
		} else {
			values.put(typeColumn, "" + type);
		}
		
		// getOther is stored as text too, so a null becomes "null".
		values.put("other", "" + item.getOther());
		
		Uri uri = resolver.insert(MyProvider.bookmarkUri, values);
		result = uri != null;
		return result;
	}
	
	/**
	 * Adds one favorite row linking the track id to the playlist name, with its type resolved by
	 * putMediaType. On success the id joins MyApp's key set and ACTION_UPDATE_MAIN_FAVORITE is
	 * broadcast; an exception from the insert leaves the result false.
	 */
	public static boolean addTrackToPlaylist(Context context, Track track, String playlistName) {
		ContentResolver resolver = context.getContentResolver();

		ContentValues values = new ContentValues();
		values.put("playlist_name", playlistName);
		values.put("track_id", track.getId());
		String mediaType = track.getType();
		Log.i("addToPlaylist()", "" + mediaType);
		putMediaType(resolver, values, track.getId(), mediaType);
		
		boolean result = false;
		
		try {
			Uri uri = resolver.insert(MyProvider.favoriteUri, values);
			result = uri != null;
			if (result) {
				MyApp app = MyApp.getInstance();
				app.addKey(track.getId());
				
				Intent intent = new Intent("ACTION_UPDATE_MAIN_FAVORITE");
				context.sendBroadcast(intent);
			}
		} catch (Exception e) {
		}
		return result;
	}

	
	/**
	 * Inserts one favorite row per id and returns how many inserts returned a Uri; an id whose
	 * insert throws is skipped and the loop continues. A single broadcast is sent at the end, and
	 * only if at least one row went in. Example: ids 4, 8 and 15 with the insert for 8 failing
	 * returns 2 and registers keys 4 and 15.
	 */
	public static int addTracksToPlaylist(Context context, List<String> ids, String playlistName, String mediaType) {
		ContentResolver resolver = context.getContentResolver();
		
		boolean result = false;
		int counter = 0;
		
		for (String id : ids ) {
			try {

				ContentValues values = new ContentValues(3);
				values.put("track_id", id);
				values.put("playlist_name", playlistName);
				putMediaType(resolver, values, id, mediaType);

				Uri uri = resolver.insert(MyProvider.favoriteUri, values);
				result = uri != null;
				if (result) {
					counter++;
					MyApp.getInstance().addKey(id);
				}
			} catch (Exception e) {}
		}
		if (counter > 0) {
			context.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
		}
		return counter;
	}
	
	/**
	 * Looks up the MediaStore files id for the exact path and rewrites every favorite row that
	 * holds the track's current id to that id. If the path has no row, nothing changes; errors are
	 * only printed.
	 */
	public static void setTrackIdFromFile(Activity context, Track track, String path) {
		ContentResolver resolver = context.getContentResolver();

		try {
			Uri uri = MediaStore.Files.getContentUri("external");
			String[] projection = new String[] {MediaStore.Files.FileColumns._ID};
			String sel = MediaStore.Files.FileColumns.DATA + " = ?";
			String[] params = new String[]{path + ""};
			Cursor cur = resolver.query(uri, projection, sel, params, null);
			if (cur != null && cur.moveToFirst()) {
				int colId = cur.getColumnIndex(MediaStore.Files.FileColumns._ID);
				String id = cur.getString(colId);
				
				ContentValues values = new ContentValues();
				values.put("track_id", id + "");
				
				String where = "track_id = ?";
				String[] selParams = new String[] { track.getId() + "" };
				resolver.update(MyProvider.favoriteUri, values, where, selParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// stores the real media type taken from the mime type for generic file entries
	private static void putMediaType(ContentResolver resolver, ContentValues values, String id, String mediaType) {
		if (MediaType.ALL_TYPES.name().equals(mediaType) || MediaType.FILES.name().equals(mediaType)) {
			// Long.valueOf needs id to be a decimal number; the row is fetched by its id Uri
			// rather than by a selection.
			Uri contentUri = MediaStore.Files.getContentUri("external", Long.valueOf(id));
			
			String[] projection = new String[] {MediaStore.Files.FileColumns.MIME_TYPE};
			Cursor cur = resolver.query(contentUri, projection, null, null, null);
			if (cur != null && cur.moveToFirst()) {
				int colIndex = cur.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
				String mimeType = cur.getString(colIndex);
				Log.i("setMimeType()", "" + mediaType);
				Log.i("setMimeType()", "" + mimeType);
				if (!TextUtils.isEmpty(mimeType)) {
					
					MediaType myType;
					// Example: "audio/mpeg" stores MUSIC, "image/png" stores PHOTO and
					// "application/pdf" stores FILES. An empty mime or a missing row falls through
					// and stores mediaType unchanged.
					if (mimeType.startsWith("video/")) {
						myType = MediaType.VIDEO;
					} else if (mimeType.startsWith("audio/")) {
						myType = MediaType.MUSIC;
					} else if (mimeType.startsWith("image/")) {
						myType = MediaType.PHOTO;
					} else myType = MediaType.FILES;

					values.put("type", myType.name());
					return;
				}
			}
		}

		// Reached for every type other than ALL_TYPES and FILES, and whenever the mime lookup
		// produced nothing.
		values.put("type", mediaType);
	}

	/**
	 * Matches bookmarks by the track's title and the bookmark type, not by id. Two tracks with the
	 * same title under one type therefore both report true once either one is saved.
	 */
	public static boolean isTrackInFolder(Activity context, BookmarkType type, Track track) {
		boolean result = false;
		
		ContentResolver resolver = context.getContentResolver();
		
		final String nameColumn = "name";
		String where = nameColumn + " = ? AND ";
		where += "type = ?";
		String[] params = new String[]{ track.getTitle(), type.name() };
		
		Cursor cur = resolver.query(MyProvider.bookmarkUri, null, where, params, null);
		if (cur != null) {
			result = cur.getCount() > 0;
			cur.close();
		}
		return result;
	}

	/**
	 * Checks for a bookmark with the folder's id and the type addFolder would store. A media type
	 * outside the five mapped ones queries type "", which is also what addFolder stores for it.
	 */
	public static boolean isFolderSaved(Activity context, FolderItem item) {
		boolean result = false;
		
		String mediaType = item.getMediaType().name();
		String type = "";
		if (MediaType.MUSIC.name().equals(mediaType)) {
			type = BookmarkType.FOLDER_MUSIC.name();
		} else if (MediaType.VIDEO.name().equals(mediaType)) {
			type = BookmarkType.FOLDER_VIDEO.name();
		} else if (MediaType.PHOTO.name().equals(mediaType)) {
			type = BookmarkType.FOLDER_IMAGE.name();
		} else if(MediaType.FILES.name().equals(mediaType)) {
			type = BookmarkType.FOLDER_DOCUMENT.name();
		} else if (MediaType.ALL_TYPES.name().equals(mediaType)) {
			type = BookmarkType.FOLDER_ALL.name();
		}
		
		ContentResolver resolver = context.getContentResolver();
		
		final String idColumn = "id";
		String where = idColumn + " = ? AND ";
		where += "type = ?";
		String[] params = new String[]{ item.getId() , type};
		
		Cursor cur = resolver.query(MyProvider.bookmarkUri, null, where, params, null);
		if (cur != null) {
			result = cur.getCount() > 0;
			cur.close();
		}
		return result;
	}
	
	/**
	 * Inserts a playlist row with the given name. The result is whether the insert returned a Uri,
	 * and any exception gives false.
	 */
	public static boolean createPlaylist(Context context, String name) {
		ContentResolver resolver = context.getContentResolver();
		
		ContentValues values = new ContentValues();
		values.put("playlist_name", name);
		
		boolean result = false;
		
		try {
			Uri uri = resolver.insert(MyProvider.playlistUri, values);
			result = uri != null;
		} catch (Exception e) {
		}
		return result;
	}
    
	
	/**
	 * Returns true only when a file exists at path and File.delete succeeds; a null, empty or
	 * missing path returns false without touching the disk.
	 */
	private static boolean deleteFile(String path) {
		if (path != null && !TextUtils.isEmpty(path)) {
			File file = new File(path);
			
			if (file.exists()) {
				return file.delete();
			}
		} 
		return false;
	}

	
	/**
	 * Deletes the bookmarks of the given type with the given name.
	 */
	public static boolean deleteFolderByName(Context context, String type, String name) {
		ContentResolver resolver = context.getContentResolver();
		
		String typeColumn = "type";
		String where = typeColumn + " = ? AND ";
		where += "name = ?";
		String[] params = new String[]{ type, name};

		int delete = resolver.delete(MyProvider.bookmarkUri, where, params);
		
		return delete > 0;
	}

	
	/**
	 * Deletes bookmarks matching both the stored type text and the id; true when at least one row
	 * was removed.
	 */
	public static boolean deleteFolderById(Context context, String type, String id) {
		ContentResolver resolver = context.getContentResolver();
		
		String typeColumn = "type";
		String where = typeColumn + " = ? AND ";
		where += "id = ?";
		String[] params = new String[]{ type, id};

		int delete = resolver.delete(MyProvider.bookmarkUri, where, params);
		
		return delete > 0;
	}

	/**
	 * Builds a Track from the first favorite row with that track id, filling only the id, playlist
	 * name and type; returns null when no row matches. For a track saved in several playlists,
	 * only the row the provider returns first is used.
	 */
	public static Track findFavoriteTrack(Activity context, String trackId) {
		ContentResolver resolver = context.getContentResolver();
		
		String where = "track_id = ?";
		String[] params = new String[]{ trackId };
		
		Cursor cur = resolver.query(MyProvider.favoriteUri, null, where, params, null);
		Track track = null;
		if (cur != null) {
			if (cur.getCount() > 0 && cur.moveToFirst()) {
				String id = cur.getString(cur.getColumnIndex("track_id"));
				String playlist = cur.getString(cur.getColumnIndex("playlist_name"));
				String type = cur.getString(cur.getColumnIndex("type"));
				
				track = new Track();
				track.setId(id);
				track.setPlaylistName(playlist);
				track.setType(type);
			}
			cur.close();
		}
		return track;
	}
	
	/**
	 * Deletes the track's favorite rows: only in that playlist when folderId is non-empty,
	 * otherwise in every playlist. On success the id leaves MyApp's key set and
	 * ACTION_UPDATE_MAIN_FAVORITE is broadcast.
	 */
	public static boolean removeFavorite(Context context, String id, String folderId, String type) {
		boolean result = false;
		ContentResolver resolver = context.getContentResolver();
		
		String idColumn = "track_id";
		String where = idColumn + " = ?";
		
		ArrayList<String> params = new ArrayList<String>();
		params.add(id);
		
		if (!TextUtils.isEmpty(folderId)) {
			where += " AND ";
			where += "playlist_name = ?";
			params.add(folderId);
		}
		Uri uri = MyProvider.favoriteUri;
		int affected = resolver.delete(uri , where, params.toArray(new String[] {}));
		result = affected > 0;
		
		if (result) {
			MyApp.getInstance().removeKey(id);
			
			Intent intent = new Intent("ACTION_UPDATE_MAIN_FAVORITE");
			context.sendBroadcast(intent);
		}
		
		return result;
	}
	
	
	/**
	 * On a new thread, deletes the selected rows from the MediaStore table for their type, then
	 * their files on disk, reading the selection map as id to path. In the favorites view the
	 * matching favorite rows are removed as well. The folders broadcast is sent only when the
	 * MediaStore delete removed at least one row; any exception is printed and ends the work.
	 */
	public static void removeMediaInBackground(final Context context, final MediaSelection selection) {
		Thread task = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final MediaType type = selection.getMediaType();
					final HashMap<String, String> items = selection.getItems();

					Uri uri = null;

					String ids = "";
					int size = items.size();
					int counter = 0;

					// Joins the ids with commas and none after the last: keys 12, 40, 7 in
					// iteration order give "12,40,7" and the where "_id IN (12,40,7)". The ids go
					// into the SQL text, so they have to be numeric.
					for (String key : items.keySet()) {
						counter++;
						ids += key;
						if (counter != size) {
							ids += ",";
						}
					}

					Log.i("removeMedia", ids);

					final String where = MediaStore.MediaColumns._ID + " IN (" + ids
							+ ")";

					boolean removeFavorite = selection.isFavoriteView();
					if (removeFavorite) {
						String folderId = selection.getPlaylistName();
						removeFavorites(context, ids, folderId, type.name());
					}

					switch (type) {
						case MUSIC:
							uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
							break;
						case VIDEO:
							uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
							break;
						case PHOTO:
							uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
							break;
						case ALL_TYPES:
						case FILES:
							uri = MediaStore.Files.getContentUri("external");
							break;
					}

					ContentResolver resolver = context.getContentResolver();
					int affectedNum = resolver.delete(uri, where, null);
					// Files are deleted only after the provider removed rows, so when the row
					// delete changes nothing the files stay on disk.
					if (affectedNum > 0) {
						Collection<String> paths = items.values();
						for (String path : paths) {
							deleteFile(path);
						}
						if (removeFavorite) {
							String folderId = selection.getPlaylistName();
							removeFavorites(context, ids, folderId, type.name());
						}

						// setAction replaces the constructor's action, so only
						// "com.telrilio.mymedia.ACTION_UPDATE_FOLDERS" is sent.
						Intent intent = new Intent("ACTION_UPDATE_MAIN_FOLDERS")
								.setAction("com.telrilio.mymedia.ACTION_UPDATE_FOLDERS");
						context.sendBroadcast(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		task.start();
	}
	
    /**
     * Deletes nothing itself. In the favorites view it shows a confirmation dialog whose OK button
     * hands the comma-joined ids to RemoveMediaClickListener, which removes the favorites on a
     * worker thread. Otherwise it opens MoveToPlaylistBatchActivity with the ids in EXTRA_TRACK
     * and the type name in EXTRA_TYPE. Because it both shows a dialog and starts an activity,
     * context should be an Activity.
     */
    public static void removeMedia(Context context, MediaSelection selection) {
        try {
			
			final MediaType type = selection.getMediaType();
			final HashMap<String, String> items = selection.getItems();

	        String ids = "";
	        int size = items.size();
	        int counter = 0;

	        Set<String> keys = items.keySet();
	        for (String key : keys ) {
	        	counter ++;
	        	ids += key;
	        	if (counter != size) {
	        		ids += ",";
	        	}
	        }
	        
	        Log.i("removeMedia", ids);
	        
        	ArrayList<String> idsArray = null;
	        if (selection.isFavoriteView()) {
	        	AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		        String title = context.getString(R.string.remove_from_favorite);
				dialog.setTitle( title);
				dialog.setMessage(title + " " + items.size() + " " + context.getString(R.string.items) + " ?");
				dialog.setPositiveButton(R.string.ok, new RemoveMediaClickListener(context, ids, selection, type));

				dialog.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				dialog.create().show();
	        	
	        } else {
	        	idsArray = new ArrayList<String>();
        		for (String key : keys) {
        			idsArray.add(key);
        		}
	        	Intent intent = new Intent(context, MoveToPlaylistBatchActivity.class);
	        	intent.putExtra("EXTRA_TRACK", idsArray);
	        	intent.putExtra("EXTRA_TYPE", type.name());
	        	context.startActivity(intent);
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Deletes the playlist row and, only if that removed something, every favorite row carrying
	 * its name. The result is the favorites delete's outcome, so an existing playlist with no
	 * tracks is deleted yet returns false.
	 */
	public static boolean deletePlaylistAndTracks(Context context, String playlist) {
    	boolean result = false;
    	
    	if (TextUtils.isEmpty(playlist)) {
    		return false;
    	}
    	
        ContentResolver resolver = context.getContentResolver();
        
        String where = "playlist_name = ? ";
        String[] params = new String[]{playlist};
        
		int affectedNum1 = resolver.delete(MyProvider.playlistUri, where, params);
        result = affectedNum1 > 0;
        
        if (result) {
            int affectedNum2 = resolver.delete(MyProvider.favoriteUri, where, params);
            result = affectedNum2 > 0;
        }
        return result;
    }

    /**
     * Moves every favorite row of the track to playlist folderId, whichever playlists it was in
     * before. It broadcasts only when a row changed, and an exception gives false.
     */
    public static boolean updateTrackPlaylist(Context context, Track track, String folderId) {

    	ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("playlist_name", folderId);
		boolean result = false;
		
		String where = "track_id = ?";
		String[] params =  new String[]{ track.getId() };
		
		try {
			int update = resolver.update(MyProvider.favoriteUri, values, where, params);
			
			if (update > 0) {
				context.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
			}
			
			result = update > 0;
		} catch (Exception e) {
		}
		return result;
    }
    
    /**
     * idsBatch is a comma-separated id list placed inside IN (...): "3,9" gives "track_id IN
     * (3,9)", and every matching favorite row moves to folderId.
     */
    public static boolean updatePlaylistForTracks(Context context, String idsBatch, String type, String folderId) {

    	ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("playlist_name", folderId);
		boolean result = false;
		
		String where = "track_id IN (" + idsBatch + ")";
		
		try {
			int update = resolver.update(MyProvider.favoriteUri, values, where, null);
			if (update > 0) {
				context.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
			}
				
			result = update > 0;
		} catch (Exception e) {
		}
		return result;
    }
    
    /**
     * Deletes favorites whose track_id is in the comma-separated idsBatch. The delete is narrowed
     * to one playlist when folderId is non-empty, and to one stored type unless type is empty or
     * ALL_TYPES. Example: "3, 7", "Road", "MUSIC" gives "track_id IN (3, 7) AND playlist_name = ?
     * AND type = ?" with parameters Road and MUSIC.
     */
    public static boolean removeFavorites(Context context, String idsBatch, String folderId, String type) {
			Log.i("removeFavoriteBatch", idsBatch);
			ContentResolver resolver = context.getContentResolver();
			
			String where = "track_id IN (" + idsBatch +")";
			ArrayList<String> paramArrayList = new ArrayList<String>();
			
			if (!TextUtils.isEmpty(folderId)) {
				where += " AND ";
				where += "playlist_name = ?";
				paramArrayList.add(folderId);
			}

			if (!TextUtils.isEmpty(type)
					&& !MediaType.ALL_TYPES.name().equals(type)) {
				where += "  AND ";
				where += "type = ?";
				paramArrayList.add(type);
			}
			
			boolean result = false;
			// Parameters are added in the same order as their placeholders, playlist before type.
			int affected = resolver.delete(MyProvider.favoriteUri, where, paramArrayList.toArray(new String[] { }));
			
			if (affected > 0) {
				try {
					MyApp app = MyApp.getInstance();
					// Each id is trimmed before removeKey, so batches with spaces after the commas
					// still clear the right keys; a failure on one id does not stop the rest.
					String[] ids = idsBatch.split(",");
					for (String id : ids) {
						try {
							app.removeKey(id.trim());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				Intent intent = new Intent("ACTION_UPDATE_MAIN_FAVORITE");
				context.sendBroadcast(intent);
			}
			
			result = affected > 0;
			return result;
    }
	
	/**
	 * Deletes the file on disk first and removes the MediaStore row only if that worked, then
	 * drops the item's favorite rows from every playlist. A missing file returns false and leaves
	 * both the row and the favorites in place.
	 */
	public static boolean deleteMediaFile(Context context, MediaType type, String id, String path) {
		boolean result = false;
		
		Uri uri = null;
		String idColumn = null;
		
		switch(type) {
			case MUSIC:
				uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				idColumn = MediaStore.Audio.Media._ID;
				break;
			case VIDEO:
				uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				idColumn = MediaStore.Video.Media._ID;
				break;
			case PHOTO:
				uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				idColumn = MediaStore.Images.Media._ID;
				break;
			case ALL_TYPES:
			case FILES:
				uri = MediaStore.Files.getContentUri("external");
				idColumn = MediaStore.Files.FileColumns._ID;
				break;
		}
		
		result = deleteFile(path);
		
		if (result) {
			ContentResolver resolver = context.getContentResolver();
			int affected = resolver.delete(uri, idColumn+"="+id, null);
			result = affected > 0;
			
			if (result) {
				removeFavorite(context, id, null, type.name());
			}
		}
		return result;
	}

}
