/*
 * Tests, under Robolectric, the media database helper and its content provider by writing real
 * files to external storage, registering them through MediaHost, acting on them, and reading the
 * results back through the ContentResolver. The actions are a title-only rename from the file menu
 * screen, deleting a playlist of two favourites, and reading, updating and deleting rows through
 * single-row provider URIs. setUp runs MediaHost.setUp before every test, ahead of any
 * MediaHost.add call in addFile. The rename test calls MediaHost.idle between the dialog's confirm
 * and the query.
 */
package com.telrilio.mymedia.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import app.media.core.model.MediaType;

import com.telrilio.mymedia.MediaHost;
import com.telrilio.mymedia.R;
import com.telrilio.mymedia.submenu.MenuFileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/** Renaming a file's title, deleting a playlist, and the provider's single-row URIs. */
@RunWith(RobolectricTestRunner.class)
public class MediaDbHelperTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MediaHost.setUp(app, null);
    }

    /**
     * Writes a file under Docs in external storage whose bytes are its own name, registers it with
     * MediaHost.add and returns the id as a string. Example: "notes.txt" becomes Docs/notes.txt
     * holding the nine bytes of "notes.txt". The string form is what the EXTRA_TRACK extra, the
     * "_id = ?" selection and addTracksToPlaylist take.
     */
    private String addFile(String name) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "Docs/" + name);
        // Files.write does not create missing folders, so without mkdirs the first write under
        // Docs throws NoSuchFileException.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), name.getBytes());
        return String.valueOf(MediaHost.add(app, file));
    }

    /** Changing only the title in a file's rename dialog stores the typed title. */
    @Test
    public void titleOnlyRenameStoresTheTitle() throws IOException {
        String id = addFile("notes.txt");
        // setup() carries the screen through create, start and resume, so the rename option exists
        // in the layout before it is clicked.
        Robolectric.buildActivity(MenuFileActivity.class, new Intent(app, MenuFileActivity.class)
                .putExtra("EXTRA_TRACK", id)).setup().get().findViewById(R.id.optionRename).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.titleEdit)).setText("Meeting notes");
        // The positive button confirms the rename with the title edited and the file name left as
        // it was.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MediaHost.idle();

        // The row is read back from the MediaStore external files table by the same _id, and its
        // title column must hold the typed text.
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"title"}, "_id = ?", new String[]{id}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Meeting notes", cursor.getString(0));
        }
    }

    /** Deleting a playlist that holds two favourites reports success. */
    @Test
    public void deletePlaylistOfTwoFavouritesSucceeds() throws IOException {
        MediaDbHelper.createPlaylist(app, "Work");
        MediaDbHelper.addTracksToPlaylist(app, Arrays.asList(addFile("a.txt"), addFile("b.txt")), "Work",
                MediaType.FILES.name());
        // Both files are added to "Work" as FILES favourites first, so the delete has two
        // favourite rows to remove along with the playlist.
        assertTrue(MediaDbHelper.deletePlaylist(app, "Work"));
    }

    /** The _id of the only row of uri. */
    private long onlyId(Uri uri) {
        // Asserts the query returns a row and gives the first row's _id; it is used only where the
        // table holds a single row.
        try (Cursor cursor = app.getContentResolver().query(uri, new String[]{"_id"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getLong(0);
        }
    }

    /** A favourite and a playlist are read by their row URIs, and the playlist renamed and removed by its own. */
    @Test
    public void singleRowUrisReachTheirRows() throws IOException {
        MediaDbHelper.createPlaylist(app, "Work");
        MediaDbHelper.addTracksToPlaylist(app, Arrays.asList(addFile("a.txt")), "Work", MediaType.FILES.name());
        ContentResolver resolver = app.getContentResolver();
        // The one favourite row and the one playlist row each get their _id appended to the base
        // URI, giving a URI for that row alone.
        Uri favorite = ContentUris.withAppendedId(MyProvider.favoriteUri, onlyId(MyProvider.favoriteUri));
        Uri playlist = ContentUris.withAppendedId(MyProvider.playlistUri, onlyId(MyProvider.playlistUri));

        try (Cursor cursor = resolver.query(favorite, new String[]{"playlist_name"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Work", cursor.getString(0));
        }
        try (Cursor cursor = resolver.query(playlist, new String[]{"playlist_name"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Work", cursor.getString(0));
        }
        ContentValues values = new ContentValues();
        values.put("playlist_name", "Home");
        // Update runs before delete so the row still exists, and each call must report exactly one
        // row changed through the row URI.
        assertEquals(1, resolver.update(playlist, values, null, null));
        assertEquals(1, resolver.delete(playlist, null, null));
    }
}
