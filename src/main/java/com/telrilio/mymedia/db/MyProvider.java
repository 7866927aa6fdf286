/*
 * Exposes one SQLite database through an Android content provider, with six tables, each reachable
 * by a whole-table URI and by a numeric-id URI. A static UriMatcher turns each incoming URI into
 * an integer code. The insert, query, update, delete and getType methods switch on that code to
 * pick the table and, for id URIs, to add a row filter. The nested helper owns the schema, and
 * onCreate only constructs it, so the database file is opened on the first read or write.
 * Successful inserts and every update and delete notify observers of the request URI, and query
 * cursors register on that same URI.
 */
package com.telrilio.mymedia.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class MyProvider extends ContentProvider
{
    /**
     * Must equal the host part of every URI below; otherwise uriMatcher would match none of them
     * and every call would reach a default branch and throw.
     */
    private static final String AUTHORITY = "com.telrilio.mymedia.sql.my_provider";
    private DatabaseHelper databaseHelper;
    /**
     * Root used by insert when it builds the URI it returns; the matcher registers no pattern for
     * this root alone.
     */
    public final static Uri baseUri = Uri.parse("content://com.telrilio.mymedia.sql.my_provider/");
    /**
     * Each table URI is the authority followed by a table name, which the matcher maps to that
     * table's ALL_* code; appending "/" and a number gives the matching SINGLE_* code.
     */
    public  final static Uri playlistUri = Uri.parse("content://com.telrilio.mymedia.sql.my_provider/"+ DatabaseHelper.TABLE_PLAYLIST);
    public  final static Uri favoriteUri = Uri.parse("content://com.telrilio.mymedia.sql.my_provider/"+ DatabaseHelper.TABLE_FAVORITE);
    public  final static Uri searchUri = Uri.parse("content://com.telrilio.mymedia.sql.my_provider/"+ DatabaseHelper.TABLE_SEARCH);
    public  final static Uri bookmarkUri = Uri.parse("content://com.telrilio.mymedia.sql.my_provider/"+ DatabaseHelper.TABLE_BOOKMARK);
    public  final static Uri scanningBooksUri = Uri.parse("content://com.telrilio.mymedia.sql.my_provider/"+ DatabaseHelper.TABLE_BOOKS_SCANNING);
    public  final static Uri webSearchUri = Uri.parse("content://com.telrilio.mymedia.sql.my_provider/"+ DatabaseHelper.TABLE_WEB_SEARCH);
    /**
     * With NO_MATCH as the root code, an unregistered URI makes match() return -1, which falls
     * into each method's default branch and raises IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher= new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Codes come in pairs: each odd value means a whole table and the next even value means one
     * row of the same table, e.g. 7 for all bookmarks and 8 for one bookmark.
     */
    private static final int ALL_FAVORITE = 1;
    private static final int SINGLE_FAVORITE = 2;
    private static final int ALL_PLAYLIST = 3;
    private static final int SINGLE_PLAYLIST = 4;
    private static final int ALL_SEARCH = 5;
    private static final int SINGLE_SEARCH = 6;
    private static final int ALL_BOOKMARK = 7;
    private static final int SINGLE_BOOKMARK = 8;
    private static final int ALL_SCANNING = 9;
    private static final int SINGLE_SCANNING = 10;
    private static final int ALL_WEB_SEARCH = 11;
    private static final int SINGLE_WEB_SEARCH = 12;

    /**
     * Registers two patterns per table. "#" only matches a segment made of digits, so a path
     * ending in "/7" after table_bookmark gives SINGLE_BOOKMARK (8), while "/abc" matches nothing
     * and is rejected.
     */
    static
    {
        uriMatcher.addURI(MyProvider.AUTHORITY, DatabaseHelper.TABLE_FAVORITE + "", ALL_FAVORITE);
        uriMatcher.addURI(MyProvider.AUTHORITY, DatabaseHelper.TABLE_FAVORITE + "/#", SINGLE_FAVORITE);

        uriMatcher.addURI(MyProvider.AUTHORITY, DatabaseHelper.TABLE_PLAYLIST + "", ALL_PLAYLIST);
        uriMatcher.addURI(MyProvider.AUTHORITY, DatabaseHelper.TABLE_PLAYLIST + "/#", SINGLE_PLAYLIST);

        uriMatcher.addURI(MyProvider.AUTHORITY, DatabaseHelper.TABLE_SEARCH + "", ALL_SEARCH);
        uriMatcher.addURI(MyProvider.AUTHORITY, DatabaseHelper.TABLE_SEARCH + "/#", SINGLE_SEARCH);

        uriMatcher.addURI(MyProvider.AUTHORITY, DatabaseHelper.TABLE_BOOKMARK + "", ALL_BOOKMARK);
        uriMatcher.addURI(MyProvider.AUTHORITY, DatabaseHelper.TABLE_BOOKMARK + "/#", SINGLE_BOOKMARK);

        uriMatcher.addURI(MyProvider.AUTHORITY, DatabaseHelper.TABLE_BOOKS_SCANNING + "", ALL_SCANNING);
        uriMatcher.addURI(MyProvider.AUTHORITY, DatabaseHelper.TABLE_BOOKS_SCANNING + "/#", SINGLE_SCANNING);

        uriMatcher.addURI(MyProvider.AUTHORITY, DatabaseHelper.TABLE_WEB_SEARCH + "", ALL_WEB_SEARCH);
        uriMatcher.addURI(MyProvider.AUTHORITY, DatabaseHelper.TABLE_WEB_SEARCH + "/#", SINGLE_WEB_SEARCH);
    }

    /**
     * Returns true to report a successful load; building a SQLiteOpenHelper does not open the
     * database, so disk work waits until the first getReadableDatabase or getWritableDatabase
     * call.
     */
    @Override
    public boolean onCreate()
    {
        Log.d("AppProvider","on create DB");
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        // Rejects null values before any database is opened; an empty ContentValues still passes
        // and reaches db.insert.
        if(null == values)
        {
            throw new NullPointerException();
        }
        final SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
        // Single-row codes are accepted here and handled exactly like their table codes: the id in
        // the path is ignored and the row gets a fresh AUTOINCREMENT id.
        final int partitionType = uriMatcher.match(uri);
        long recordId;
        switch (partitionType)
        {
            case ALL_FAVORITE:
            case SINGLE_FAVORITE:
                recordId = db.insert(DatabaseHelper.TABLE_FAVORITE,null,values);
                break;
            case ALL_PLAYLIST:
            case SINGLE_PLAYLIST:
                recordId = db.insert(DatabaseHelper.TABLE_PLAYLIST,null,values);
                break;
            case ALL_SEARCH:
            case SINGLE_SEARCH:
                recordId = db.insert(DatabaseHelper.TABLE_SEARCH,null,values);
                break;
            case ALL_BOOKMARK:
            case SINGLE_BOOKMARK:
                recordId = db.insert(DatabaseHelper.TABLE_BOOKMARK,null,values);
                break;
            case ALL_SCANNING:
            case SINGLE_SCANNING:
                recordId = db.insert(DatabaseHelper.TABLE_BOOKS_SCANNING,null,values);
                break;
            case ALL_WEB_SEARCH:
            case SINGLE_WEB_SEARCH:
                recordId = db.insert(DatabaseHelper.TABLE_WEB_SEARCH,null,values);
                break;
            default:
            {
                throw new IllegalArgumentException("Invalid Uri: "+uri);
            }
        }
        // SQLiteDatabase.insert returns -1 when the row cannot be written, for example on a UNIQUE
        // conflict such as a second search with the same title. AUTOINCREMENT ids start at 1, so
        // any successful insert passes this test.
        if(recordId > 0)
        {
            // Appends the new id to baseUri rather than to the table URI, so an id of 5 gives
            // baseUri followed by "/5".
            final Uri _uri = ContentUris.withAppendedId(baseUri, recordId);
            // Notifies the URI the caller used, which reaches cursors that registered on that URI
            // in query.
            getContext().getContentResolver().notifyChange(uri, null);
            Log.d("AppProvider", "INSERTED");
            return _uri;
        }
        // Reached only when db.insert returned -1; no change notification is sent and the caller
        // receives null.
        Log.d("AppProvider", "NOT INSERTED");
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // SQLiteQueryBuilder ANDs any appendWhere text with the caller's selection, so an id URI
        // narrows the caller's own filter instead of replacing it.
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        final String groupBy;
        final int partitionType = uriMatcher.match(uri);
        String tableName;
        switch (partitionType)
        {
            case SINGLE_FAVORITE:
                // The last path segment is appended as a literal; the "#" pattern means it can
                // only be digits here.
                builder.appendWhere("_id =" + uri.getLastPathSegment());
                tableName = DatabaseHelper.TABLE_FAVORITE;
                groupBy = null;
                break;
            // Groups the whole favorite table by track_id, so rows sharing a track id come back as
            // one result row per track; the single-row branch above sets no grouping.
            case ALL_FAVORITE:
                tableName = DatabaseHelper.TABLE_FAVORITE;
                groupBy = DatabaseHelper.FAVORITE_COLUMN_TRACK_ID;
                break;
            // No break here: each SINGLE_* case adds its _id filter and then falls through into
            // its ALL_* case to share the table name and groupBy. The favorite pair is written
            // apart because its two cases need different groupBy values.
            case SINGLE_PLAYLIST:
                builder.appendWhere("_id =" + uri.getLastPathSegment());
            case ALL_PLAYLIST:
                tableName = DatabaseHelper.TABLE_PLAYLIST;
                groupBy = null;
                break;
            case SINGLE_SEARCH:
                builder.appendWhere("_id =" + uri.getLastPathSegment());
            case ALL_SEARCH:
                tableName = DatabaseHelper.TABLE_SEARCH;
                groupBy = null;
                break;
            case SINGLE_BOOKMARK:
                builder.appendWhere("_id =" + uri.getLastPathSegment());
            case ALL_BOOKMARK:
                tableName = DatabaseHelper.TABLE_BOOKMARK;
                groupBy = null;
                break;
            case SINGLE_SCANNING:
                builder.appendWhere("_id =" + uri.getLastPathSegment());
            case ALL_SCANNING:
                groupBy = null;
                tableName = DatabaseHelper.TABLE_BOOKS_SCANNING;
                break;
            case SINGLE_WEB_SEARCH:
                builder.appendWhere("_id =" + uri.getLastPathSegment());
            case ALL_WEB_SEARCH:
                groupBy = null;
                tableName = DatabaseHelper.TABLE_WEB_SEARCH;
                break;
            default:
                throw new IllegalArgumentException("Invalid Uri: "+uri);
        }
        // Every branch that does not throw assigns both tableName and groupBy, which the final
        // groupBy needs in order to be definitely assigned here.
        builder.setTables(tableName);
        final SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // The having argument is null; a null projection returns all columns of the chosen table.
        Cursor cursor = builder.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder);
        // Ties the cursor to the request URI so that notifyChange calls from insert, update and
        // delete on the same URI reach anyone observing this cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        final int partitionType = uriMatcher.match(uri);
        // Starts as TABLE_WEB_SEARCH; the SINGLE_WEB_SEARCH branch sets only the selection and
        // relies on this starting value for its table.
        String table = DatabaseHelper.TABLE_WEB_SEARCH;
        switch(partitionType)
        {
            case ALL_FAVORITE:
                table = DatabaseHelper.TABLE_FAVORITE;
                break;
            case SINGLE_FAVORITE:
                // For favorites the id segment is compared with track_id, not with _id as in
                // query. For example, updating table_favorite/42 with selection "type = 'audio'"
                // runs with "type = 'audio' AND track_id = 42".
                String trackId = uri.getLastPathSegment();
                // TextUtils.isEmpty treats null and "" the same way, so either one leaves just the
                // id condition.
                if(TextUtils.isEmpty(selection))
                {
                    selection = DatabaseHelper.FAVORITE_COLUMN_TRACK_ID + " = " + trackId;
                    table = DatabaseHelper.TABLE_FAVORITE;
                }
                else {
                    selection = selection + " AND " + DatabaseHelper.FAVORITE_COLUMN_TRACK_ID + " = " + trackId;
                    table = DatabaseHelper.TABLE_FAVORITE;
                }
                break;
            case ALL_PLAYLIST:
                table = DatabaseHelper.TABLE_PLAYLIST;
                break;
            // Single-row playlist URIs filter on _id.
            case SINGLE_PLAYLIST:
                String playlistId = uri.getLastPathSegment();
                if(TextUtils.isEmpty(selection))
                {
                    selection = DatabaseHelper.PLAYLIST_COLUMN_ID +" = "+ playlistId;
                    table = DatabaseHelper.TABLE_PLAYLIST;
                }
                else {
                    selection = selection + " AND " +DatabaseHelper.PLAYLIST_COLUMN_ID + " = " + playlistId;
                    table = DatabaseHelper.TABLE_PLAYLIST;
                }
                break;
            case ALL_BOOKMARK:
                table = DatabaseHelper.TABLE_BOOKMARK;
                break;
            case SINGLE_BOOKMARK:
                // Same pattern as the playlist case: the bookmark id is ANDed after any caller
                // selection so both conditions must hold.
                String bookmarkId = uri.getLastPathSegment();
                if(TextUtils.isEmpty(selection))
                {
                    selection = DatabaseHelper.BOOKMARK_COLUMN_ID +" = "+ bookmarkId;
                    table = DatabaseHelper.TABLE_BOOKMARK;
                }
                else {
                    selection = selection + " AND " +DatabaseHelper.BOOKMARK_COLUMN_ID + " = " + bookmarkId;
                    table = DatabaseHelper.TABLE_BOOKMARK;
                }
                break;
            case ALL_SCANNING:
                table = DatabaseHelper.TABLE_BOOKS_SCANNING;
                break;
            case SINGLE_SCANNING:
                String scanningId = uri.getLastPathSegment();
                if(TextUtils.isEmpty(selection))
                {
                    selection = DatabaseHelper.SCANNING_COLUMN_ID + " = " + scanningId;
                    table = DatabaseHelper.TABLE_BOOKS_SCANNING;
                }
                else {
                    selection = selection + " AND " + DatabaseHelper.SCANNING_COLUMN_ID + " = " + scanningId;
                    table = DatabaseHelper.TABLE_BOOKS_SCANNING;
                }
                break;
            case ALL_WEB_SEARCH:
                table = DatabaseHelper.TABLE_WEB_SEARCH;
                break;
            case SINGLE_WEB_SEARCH:
                // Only the selection changes here; the table is the web search table set when the
                // variable was declared.
                String webSearchId = uri.getLastPathSegment();
                if(TextUtils.isEmpty(selection))
                {
                    selection = DatabaseHelper.WEB_SEARCH_COLUMN_ID + " = " + webSearchId;
                }
                else {
                    selection = selection + " AND " + DatabaseHelper.WEB_SEARCH_COLUMN_ID + " = " + webSearchId;
                }
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // The id is appended as a literal, so any selectionArgs bind only to "?" placeholders in
        // the caller's own selection. A null selection on a table URI updates every row of that
        // table.
        int count = db.update(table,values,selection,selectionArgs);
        // Sends a notification even when count is 0 and no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
		return count;
    }

    /**
     * Table codes map to "vnd.android.cursor.dir" types and single-row codes to
     * "vnd.android.cursor.item" types, following the content provider convention for multi-row and
     * single-row results.
     */
    @Override
    public String getType(Uri uri)
    {
        switch (uriMatcher.match(uri))
        {
            case ALL_FAVORITE:
                return "vnd.android.cursor.dir/vnd.endcodedev.all_favorite";
            case SINGLE_FAVORITE:
                return "vnd.android.cursor.item/vnd.endcodedev.single_favorite";
            case ALL_PLAYLIST:
                return "vnd.android.cursor.dir/vnd.endcodedev.all_playlist";
            case SINGLE_PLAYLIST:
                return "vnd.android.cursor.item/vnd.endcodedev.single_playlist";
            case ALL_SEARCH:
                return "vnd.android.cursor.dir/vnd.endcodedev.all_search";
            case SINGLE_SEARCH:
                return "vnd.android.cursor.item/vnd.endcodedev.single_search";
            case ALL_BOOKMARK:
                return "vnd.android.cursor.dir/vnd.endcodedev.all_bookmark";
            case SINGLE_BOOKMARK:
                return "vnd.android.cursor.item/vnd.endcodedev.single_bookmark";
            case ALL_SCANNING:
                return "vnd.android.cursor.dir/vnd.endcodedev.all_scanning";
            case SINGLE_SCANNING:
                return "vnd.android.cursor.item/vnd.endcodedev.single_scanning";
            case ALL_WEB_SEARCH:
                return "vnd.android.cursor.dir/vnd.endcodedev.all_web_search";
            case SINGLE_WEB_SEARCH:
                return "vnd.android.cursor.item/vnd.endcodedev.single_web_search";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    /**
     * Selects the table and builds the selection exactly as update does, including matching
     * favorite ids against track_id.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        final int  partitionType = uriMatcher.match(uri);
        // As in update, the single web search branch below uses this starting value as its table.
        String table = DatabaseHelper.TABLE_WEB_SEARCH;
        switch(partitionType)
        {
            case ALL_FAVORITE:
                table = DatabaseHelper.TABLE_FAVORITE;
                break;
            case SINGLE_FAVORITE:
                String trackId = uri.getLastPathSegment();
                if(TextUtils.isEmpty(selection))
                {
                    selection = DatabaseHelper.FAVORITE_COLUMN_TRACK_ID + " = " + trackId;
                    table = DatabaseHelper.TABLE_FAVORITE;
                }
                else {
                    selection = selection + " AND " + DatabaseHelper.FAVORITE_COLUMN_TRACK_ID + " = " + trackId;
                    table = DatabaseHelper.TABLE_FAVORITE;
                }
                break;
            case ALL_PLAYLIST:
                table = DatabaseHelper.TABLE_PLAYLIST;
                break;
            case SINGLE_PLAYLIST:
                String playlistId = uri.getLastPathSegment();
                if(TextUtils.isEmpty(selection))
                {
                    selection = DatabaseHelper.PLAYLIST_COLUMN_ID +" = "+ playlistId;
                    table = DatabaseHelper.TABLE_PLAYLIST;
                }
                else {
                    selection = selection + " AND " +DatabaseHelper.PLAYLIST_COLUMN_ID + " = " + playlistId;
                    table = DatabaseHelper.TABLE_PLAYLIST;
                }
                break;
            case ALL_BOOKMARK:
                table = DatabaseHelper.TABLE_BOOKMARK;
                break;
            case SINGLE_BOOKMARK:
                String bookmarkId = uri.getLastPathSegment();
                if(TextUtils.isEmpty(selection))
                {
                    selection = DatabaseHelper.BOOKMARK_COLUMN_ID+ " = " + bookmarkId;
                    table = DatabaseHelper.TABLE_BOOKMARK;
                }
                else {
                    selection = selection + " AND " + DatabaseHelper.BOOKMARK_COLUMN_ID + " = " + bookmarkId;
                    table = DatabaseHelper.TABLE_BOOKMARK;
                }
                break;
            case ALL_SCANNING:
                table = DatabaseHelper.TABLE_BOOKS_SCANNING;
                break;
            case SINGLE_SCANNING:
                String scanningId = uri.getLastPathSegment();
                if(TextUtils.isEmpty(selection))
                {
                    selection = DatabaseHelper.SCANNING_COLUMN_ID + " = " + scanningId;
                    table = DatabaseHelper.TABLE_BOOKS_SCANNING;
                }
                else {
                    selection = selection + " AND " + DatabaseHelper.SCANNING_COLUMN_ID + " = " + scanningId;
                    table = DatabaseHelper.TABLE_BOOKS_SCANNING;
                }
                break;
            case ALL_WEB_SEARCH:
                table = DatabaseHelper.TABLE_WEB_SEARCH;
                break;
            case SINGLE_WEB_SEARCH:
                String webSearchId = uri.getLastPathSegment();
                if(TextUtils.isEmpty(selection))
                {
                    selection = DatabaseHelper.WEB_SEARCH_COLUMN_ID+ " = " + webSearchId;
                }
                else {
                    selection = selection + " AND " + DatabaseHelper.WEB_SEARCH_COLUMN_ID + " = " + webSearchId;
                }
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // A null or empty selection on a table URI removes every row of that table; the returned
        // count is passed back to the caller unchanged.
        int count = db.delete(table,selection,selectionArgs);
        // Notifies the request URI even when nothing was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
    /**
     * Holds both the schema and the column and table name constants that the provider's switch
     * statements read; the outer class can read these private fields because the helper is nested
     * inside it.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        /**
         * Every table uses "_id" as INTEGER PRIMARY KEY AUTOINCREMENT, which is the column the
         * "_id =" filter in query and the *_COLUMN_ID conditions in update and delete refer to.
         */
        private static final String BOOKMARK_COLUMN_ID = "_id";
        private static final String BOOKMARK_COLUMN_ID1 = "id";
        private static final String BOOKMARK_COLUMN_NAME = "name";
        private static final String BOOKMARK_COLUMN_DESC = "desc";
        private static final String BOOKMARK_COLUMN_OTHER = "other";
        private static final String BOOKMARK_COLUMN_TYPE = "type";

        private static final String SEARCH_COLUMN_ID = "_id";
        private static final String SEARCH_COLUMN_TITLE = "title";

        private static final String PLAYLIST_COLUMN_ID = "_id";
        private static final String PLAYLIST_COLUMN_PLAYLIST_ID = "playlist_id";
        private static final String PLAYLIST_COLUMN_NAME = "playlist_name";

        private static final String FAVORITE_COLUMN_ID = "_id";
        private static final String FAVORITE_COLUMN_PLAYLIST_NAME = "playlist_name";
        private static final String FAVORITE_COLUMN_OTHER = "other";
        private static final String FAVORITE_COLUMN_TYPE = "type";
        /**
         * Used both as the grouping column for favorite queries and as the id column for
         * single-favorite updates and deletes.
         */
        private static final String FAVORITE_COLUMN_TRACK_ID = "track_id";
        private static final String FAVORITE_COLUMN_DATE_ADDED = "date_added";

        private static final String SCANNING_COLUMN_ID = "_id";
        private static final String SCANNING_COLUMN_ID1 = "id";
        private static final String SCANNING_COLUMN_DATA = "data";
        private static final String SCANNING_COLUMN_MIME = "mime";
        private static final String SCANNING_COLUMN_TITLE = "title";

        private static final String WEB_SEARCH_COLUMN_ID = "_id";
        private static final String WEB_SEARCH_COLUMN_QUERY = "query";
        private static final String WEB_SEARCH_COLUMN_TYPE = "type";
        private static final String WEB_SEARCH_IS_PHRASE = "is_phrase";
        private static final String WEB_SEARCH_IS_DEFINE = "is_define";
        private static final String WEB_SEARCH_IS_WEATHER = "is_weather";
        private static final String WEB_SEARCH_COLUMN_TIME = "time";
        private static final String WEB_SEARCH_COLUMN_FILETYPE = "filetype";
        private static final String WEB_SEARCH_COLUMN_SITE = "site";
        private static final String WEB_SEARCH_COLUMN_EXCLUDE = "exclude";
        private static final String WEB_SEARCH_COLUMN_OTHER = "other";


        /**
         * Table names double as URI path segments in the matcher and the public URIs, so renaming
         * one also changes the URIs clients must use.
         */
        private static final String TABLE_BOOKMARK = "table_bookmark";
        private static final String TABLE_SEARCH = "table_search";
        private static final String TABLE_PLAYLIST = "table_playlist";
        private static final String TABLE_FAVORITE = "table_favorite";
        private static final String TABLE_BOOKS_SCANNING = "table_scanning_books";
        private static final String TABLE_WEB_SEARCH = "table_web_search";

        public DatabaseHelper(Context context)
        {
            // Opens the database file "my_media_files" at schema version 2; an existing file with
            // a lower stored version makes SQLiteOpenHelper call onUpgrade when the database is
            // first opened.
            super(context, "my_media_files", null, 2);
        }
        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase)
        {
            // Each statement uses IF NOT EXISTS so that onUpgrade can re-run this whole method on
            // a database that already holds some of the tables.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_BOOKMARK +" ( " +
                    BOOKMARK_COLUMN_ID +" INTEGER PRIMARY KEY AUTOINCREMENT," +
					BOOKMARK_COLUMN_ID1 +" INTEGER VARCHAR, "+
                    BOOKMARK_COLUMN_NAME +" VARCHAR, " +
                    BOOKMARK_COLUMN_DESC +" VARCHAR, " +
                    BOOKMARK_COLUMN_OTHER +" VARCHAR, " +
                    BOOKMARK_COLUMN_TYPE +" name "+ ");");

            // The UNIQUE title makes a repeated search title fail to insert, which insert then
            // reports by returning null.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SEARCH +" ( " +
                    SEARCH_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    SEARCH_COLUMN_TITLE +" VARCHAR UNIQUE);");


            // Playlist names are UNIQUE, so two playlists cannot share a name.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PLAYLIST +" ( " +
                    PLAYLIST_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    PLAYLIST_COLUMN_NAME +" VARCHAR UNIQUE);");


            //Favorite Table Create Query
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS "+ TABLE_FAVORITE +" ( " +
                    FAVORITE_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    FAVORITE_COLUMN_PLAYLIST_NAME + " VARCHAR, " +
                    FAVORITE_COLUMN_OTHER + " VARCHAR, " +
                    FAVORITE_COLUMN_TYPE + " VARCHAR, " +
                    FAVORITE_COLUMN_TRACK_ID + " VARCHAR, " +
                    FAVORITE_COLUMN_DATE_ADDED + " DATETIME DEFAULT CURRENT_TIMESTAMP," +
                    "UNIQUE ("+
                        FAVORITE_COLUMN_TRACK_ID + "," +
                        FAVORITE_COLUMN_TYPE +
                    "));");


            //Scanning table create query
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_BOOKS_SCANNING +" ( " +
                    SCANNING_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    SCANNING_COLUMN_ID1 +" VARCHAR,"+
                    SCANNING_COLUMN_DATA +" VARCHAR UNIQUE," +
                    SCANNING_COLUMN_MIME +" VARCHAR,"+
                    SCANNING_COLUMN_TITLE +" VARCHAR);");

            //web search table create query
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_WEB_SEARCH +" ( "+
                    WEB_SEARCH_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    WEB_SEARCH_COLUMN_QUERY +" VARCHAR," +
                    WEB_SEARCH_COLUMN_TYPE +" VARCHAR,"+
                    WEB_SEARCH_IS_PHRASE +" INTEGER,"+
                    WEB_SEARCH_IS_DEFINE +" INTEGER,"+
                    WEB_SEARCH_IS_WEATHER +" INTEGER,"+
                    WEB_SEARCH_COLUMN_TIME +" INTEGER,"+
                    WEB_SEARCH_COLUMN_FILETYPE +" VARCHAR,"+
                    WEB_SEARCH_COLUMN_SITE +" VARCHAR,"+
                    WEB_SEARCH_COLUMN_EXCLUDE +" VARCHAR,"+
                    WEB_SEARCH_COLUMN_OTHER +" VARCHAR"+
            ");");
        }
        /**
         * Re-runs onCreate. Because every CREATE uses IF NOT EXISTS, existing tables keep their
         * columns and data and only tables that are missing get created, so a column added to an
         * existing CREATE statement will not reach upgraded databases.
         */
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
        {
            Log.i("AppProvider", "on upgrade table");
            onCreate(sqLiteDatabase);
        }
    }
}
