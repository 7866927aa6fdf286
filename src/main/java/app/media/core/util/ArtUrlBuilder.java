package app.media.core.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * Album art addresses for Picasso and album art bitmaps, both from MediaStore.
 */
public class ArtUrlBuilder {

	private static Context context;

	public static void init(Context app) {
		context = app;
	}

	/**
	 * Art address of the artist's album by name, or null when MediaStore has no such album
	 * (Picasso then leaves the view empty; an empty address would throw).
	 */
	public static String build(String artist, String album) {
		try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.ALBUM_ID },
				MediaStore.Audio.Media.ARTIST + " = ? AND " + MediaStore.Audio.Media.ALBUM + " = ?",
				new String[] { String.valueOf(artist), String.valueOf(album) }, null)) {
			if (c != null && c.moveToFirst())
				return ImageLoader.albumArtUri(c.getLong(0)).toString();
		} catch (Exception e) {
		}
		return null;
	}

	/** Art of the album with this id scaled to width x height, or null when it has none. */
	public static Bitmap loadAlbumArt(Context context, Long albumId, int width, int height) {
		return ImageLoader.decodeUri(context, ImageLoader.albumArtUri(albumId), width, height);
	}
}
