package app.media.core.util;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads album art, images and video thumbnails off the main thread into ImageViews, keeping
 * recent bitmaps in a memory cache. One instance is shared through MyApp.getImageLoader().
 */
public class ImageLoader {

	/** Longest side of the bitmaps loaded into views. */
	private static final int SIZE = 512;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	/** The key each view waits for; touched on the main thread only. */
	private final Map<ImageView, String> pending = new WeakHashMap<>();
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/** Source of one bitmap, run off the main thread. */
	private interface Source {
		Bitmap load();
	}

	public ImageLoader(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** Empties the memory cache, making room before large images are shown. */
	public void init() {
		cache.evictAll();
	}

	/** Row art of an album, looked up by its id. */
	public void loadAlbumArt(final String artist, final String albumId, ImageView view) {
		load("cover" + artist + albumId, view, new Source() {
			@Override
			public Bitmap load() {
				return getCoverBitmap(artist, albumId);
			}
		});
	}

	/** Cover of the artist's album with that id, or null. Runs on the calling thread. */
	public Bitmap getCoverBitmap(String artist, String albumId) {
		String key = "cover" + artist + albumId;
		Bitmap bitmap = cache.get(key);
		if (bitmap == null && albumId != null && albumId.matches("\\d+")) {
			bitmap = ArtUrlBuilder.loadAlbumArt(context, Long.valueOf(albumId), SIZE, SIZE);
			if (bitmap != null)
				cache.put(key, bitmap);
		}
		return bitmap;
	}

	/** An image file, scaled down to fit the views. */
	public void loadImage(final String path, ImageView view) {
		load("image" + path, view, new Source() {
			@Override
			public Bitmap load() {
				return decodeFile(path, SIZE);
			}
		});
	}

	/** A frame of the video file. */
	public void loadThumbnail(final String path, ImageView view) {
		load("video" + path, view, new Source() {
			@Override
			public Bitmap load() {
				return getVideoThumbnail(context, path);
			}
		});
	}

	/** Picture embedded in the audio file at location, or null. */
	public Bitmap findArtwork(String location, String id) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(location);
			byte[] data = retriever.getEmbeddedPicture();
			return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}

	/** Album art MediaStore keeps for the song with this id, scaled to fit width x height. */
	public static Bitmap getArtwork(Context context, Long id, int width, int height) {
		return decodeUri(context, Uri.parse("content://media/external/audio/media/" + id + "/albumart"), width, height);
	}

	public static Bitmap getVideoThumbnail(Context context, String path) {
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}

	/** Album art MediaStore keeps for the album with this id. */
	static Uri albumArtUri(long albumId) {
		return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
	}

	static Bitmap decodeUri(Context context, Uri uri, int width, int height) {
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
		} catch (Exception e) {
			return null;
		}
	}

	private static Bitmap decodeFile(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= size
				|| options.outHeight / (options.inSampleSize * 2) >= size)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Sets a cached bitmap at once; otherwise loads it in the background and sets it only if the
	 * view (a recycled row perhaps) still waits for the same key.
	 */
	private void load(final String key, final ImageView view, final Source source) {
		pending.put(view, key);
		Bitmap bitmap = cache.get(key);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		view.setImageDrawable(null);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = source.load();
				if (loaded != null)
					cache.put(key, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (key.equals(pending.get(view)))
							view.setImageBitmap(loaded);
					}
				});
			}
		});
	}
}
