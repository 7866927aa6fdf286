package com.telrilio.mymedia.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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

/** Renaming a file's title and deleting a playlist. */
@RunWith(RobolectricTestRunner.class)
public class MediaDbHelperTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MediaHost.setUp(app, null);
    }

    private String addFile(String name) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "Docs/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), name.getBytes());
        return String.valueOf(MediaHost.add(app, file));
    }

    /** Changing only the title in a file's rename dialog stores the typed title. */
    @Test
    public void titleOnlyRenameStoresTheTitle() throws IOException {
        String id = addFile("notes.txt");
        Robolectric.buildActivity(MenuFileActivity.class, new Intent(app, MenuFileActivity.class)
                .putExtra("EXTRA_TRACK", id)).setup().get().findViewById(R.id.optionRename).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.titleEdit)).setText("Meeting notes");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MediaHost.idle();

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
        assertTrue(MediaDbHelper.deletePlaylist(app, "Work"));
    }
}
