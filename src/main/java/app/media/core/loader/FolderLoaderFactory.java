package app.media.core.loader;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.telrilio.mymedia.R;

import app.media.core.model.CountedItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Genre names of the songs, and the folder lists (with their item counts) of the image and
 * video spinners.
 */
public class FolderLoaderFactory {

	/**
	 * Maps each audio id to the name of its genre, from MediaStore's genres and their members.
	 * Runs on a background thread; a failed query leaves the map with what was read so far.
	 */
	public static HashMap<String, String> loadGenreMap(Context context) {
		HashMap<String, String> map = new HashMap<>();
		ContentResolver cr = context.getContentResolver();
		try (Cursor genres = cr.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME }, null, null, null)) {
			while (genres != null && genres.moveToNext()) {
				Uri members = MediaStore.Audio.Genres.Members.getContentUri("external", genres.getLong(0));
				try (Cursor c = cr.query(members, new String[] { MediaStore.Audio.Genres.Members.AUDIO_ID },
						null, null, null)) {
					while (c != null && c.moveToNext())
						map.put(c.getString(0), genres.getString(1));
				}
			}
		} catch (Exception e) {
		}
		return map;
	}

	/**
	 * Image folders: 0 all images, 1 GIF images, then one entry per folder name (as
	 * ImageListFragment filters by it), sorted by name.
	 */
	public static Loader<ArrayList<CountedItem>> createImageFolderLoader(final Context context) {
		return new AsyncTaskLoader<ArrayList<CountedItem>>(context) {
			@Override
			public ArrayList<CountedItem> loadInBackground() {
				ArrayList<CountedItem> items = new ArrayList<>();
				int all = 0, gifs = 0;
				TreeMap<String, Integer> buckets = new TreeMap<>();
				try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
						null, null, null)) {
					while (c != null && c.moveToNext()) {
						all++;
						String path = c.getString(0);
						if (path != null && path.toLowerCase().endsWith(".gif"))
							gifs++;
						count(buckets, c.getString(1));
					}
				}
				items.add(new CountedItem(context.getString(R.string.all_images), all));
				items.add(new CountedItem(context.getString(R.string.gif_images), gifs));
				addAll(items, buckets);
				return items;
			}
		};
	}

	/** Video folders: 0 all videos, then one entry per folder name, sorted by name. */
	public static Loader<ArrayList<CountedItem>> createVideoFolderLoader(final Context context) {
		return new AsyncTaskLoader<ArrayList<CountedItem>>(context) {
			@Override
			public ArrayList<CountedItem> loadInBackground() {
				ArrayList<CountedItem> items = new ArrayList<>();
				int all = 0;
				TreeMap<String, Integer> buckets = new TreeMap<>();
				try (Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Video.Media.BUCKET_DISPLAY_NAME }, null, null, null)) {
					while (c != null && c.moveToNext()) {
						all++;
						count(buckets, c.getString(0));
					}
				}
				items.add(new CountedItem(context.getString(R.string.all_videos), all));
				addAll(items, buckets);
				return items;
			}
		};
	}

	private static void count(Map<String, Integer> buckets, String name) {
		if (name != null)
			buckets.put(name, buckets.containsKey(name) ? buckets.get(name) + 1 : 1);
	}

	private static void addAll(ArrayList<CountedItem> items, Map<String, Integer> buckets) {
		for (Map.Entry<String, Integer> e : buckets.entrySet())
			items.add(new CountedItem(e.getKey(), e.getValue()));
	}
}
