/*
 * Stand-in for the host's media store (the Android MediaProvider, authority "media"): one SQLite table of
 * files serving the external audio/media, video/media, images/media and file URIs, the first three limited
 * to their media type, and the audio genres drawn from the genre columns of the audio rows. Robolectric's own fake refuses _data and updates or deletes only by id, so the start
 * and the tests turn it off (robolectric.installFakeMediaProvider=false) and register this one.
 */
package host.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaStoreProvider extends ContentProvider {

    private static final String[] COLUMNS = {"_data TEXT", "_size INTEGER", "_display_name TEXT", "title TEXT",
            "mime_type TEXT", "date_added INTEGER", "date_modified INTEGER", "media_type INTEGER DEFAULT 0",
            "is_music INTEGER DEFAULT 0", "is_ringtone INTEGER DEFAULT 0", "is_alarm INTEGER DEFAULT 0",
            "is_notification INTEGER DEFAULT 0", "is_podcast INTEGER DEFAULT 0", "artist TEXT", "artist_id INTEGER",
            "album TEXT", "album_id INTEGER", "composer TEXT", "year INTEGER", "track INTEGER", "duration INTEGER",
            "width INTEGER", "height INTEGER", "resolution TEXT", "bucket_id INTEGER", "bucket_display_name TEXT",
            "relative_path TEXT", "genre TEXT", "genre_id INTEGER"};
    private static final int GENRES = 8;
    private static final int GENRE_MEMBERS = 9;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /** Media type of each URI code; -1 is the whole file table. */
    private static final int[] TYPES = {MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO,
            MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, -1};

    static {
        String[] paths = {"audio/media", "video/media", "images/media", "file"};
        for (int i = 0; i < paths.length; i++) {
            MATCHER.addURI(MediaStore.AUTHORITY, "*/" + paths[i], i * 2);
            MATCHER.addURI(MediaStore.AUTHORITY, "*/" + paths[i] + "/#", i * 2 + 1);
        }
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/genres", GENRES);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/genres/#/members", GENRE_MEMBERS);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + String.join(", ", COLUMNS) + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The WHERE clause for a URI: its media type, its item id, and the caller's selection in parentheses. */
    private String where(Uri uri, String selection) {
        int code = MATCHER.match(uri);
        if (code < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        StringBuilder where = new StringBuilder("(1)");
        if (TYPES[code / 2] >= 0) {
            where.append(" AND (media_type = ").append(TYPES[code / 2]).append(')');
        }
        if (code % 2 == 1) {
            where.append(" AND (_id = ").append(ContentUris.parseId(uri)).append(')');
        }
        if (selection != null && !selection.isEmpty()) {
            where.append(" AND (").append(selection).append(')');
        }
        return where.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = MATCHER.match(uri);
        if (code == GENRES || code == GENRE_MEMBERS) {
            return queryGenres(uri, code, projection);
        }
        String columns = projection == null ? "*" : String.join(", ", projection);
        String sql = "SELECT " + columns + " FROM files WHERE " + where(uri, selection)
                + (sortOrder == null || sortOrder.isEmpty() ? "" : " ORDER BY " + sortOrder);
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, selectionArgs);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** Genres are the distinct genre ids of the audio rows; a genre's members are its audio rows. */
    private Cursor queryGenres(Uri uri, int code, String[] projection) {
        String table = code == GENRES
                ? "(SELECT genre_id AS _id, genre AS name FROM files WHERE media_type = 2 AND genre_id IS NOT NULL"
                + " GROUP BY genre_id)"
                : "(SELECT _id AS audio_id, genre_id FROM files WHERE media_type = 2 AND genre_id = "
                + Long.parseLong(uri.getPathSegments().get(3)) + ")";
        String columns = projection == null ? "*" : String.join(", ", projection);
        return helper.getReadableDatabase().rawQuery("SELECT " + columns + " FROM " + table, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = MATCHER.match(uri);
        ContentValues row = new ContentValues(values);
        if (code >= 0 && TYPES[code / 2] >= 0 && !row.containsKey("media_type")) {
            row.put("media_type", TYPES[code / 2]);
        }
        long id = helper.getWritableDatabase().insert("files", null, row);
        if (id < 0) {
            return null;
        }
        notifyChange();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update("files", values, where(uri, selection), selectionArgs);
        notifyChange();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete("files", where(uri, selection), selectionArgs);
        notifyChange();
        return count;
    }

    /** Every collection sees the one table: tell the observers of each. */
    private void notifyChange() {
        for (String path : new String[]{"audio/media", "video/media", "images/media", "file"}) {
            getContext().getContentResolver().notifyChange(Uri.parse("content://media/external/" + path), null);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
