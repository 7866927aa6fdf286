/*
 * Robolectric tests of ActionFavoriteActivity, the options screen for one favorites playlist. Each
 * test starts from the "Road" playlist built in setUp, clicks Rename, Delete or Delete with
 * tracks, and then counts playlist and favorite rows through the content resolver. Rename goes
 * through an AlertDialog whose positive button is clicked, and the main looper is then idled so
 * posted work runs before the checks. A finished action must also send the
 * ACTION_UPDATE_MAIN_FAVORITE broadcast and leave the screen finishing.
 */
package com.telrilio.mymedia.submenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.db.MediaDbHelper;
import com.telrilio.mymedia.db.MyProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActionFavoriteActivityTest {

    /**
     * Set again by setUp before each test; the helpers read both fields.
     */
    private Application app;
    private ActionFavoriteActivity screen;

    /** A playlist "Road" holding one favorite, and the screen opened on it as the favorites page does. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MediaDbHelper.createPlaylist(app, "Road");
        ContentValues values = new ContentValues();
        values.put("playlist_name", "Road");
        values.put("track_id", "7");
        values.put("type", "MUSIC");
        // The favorite goes straight in through MyProvider, tying track "7" to Road; every test
        // counts this one row afterwards.
        app.getContentResolver().insert(MyProvider.favoriteUri, values);
        // setup() runs create, start and resume, so the option views exist and can be clicked at
        // once.
        screen = Robolectric.buildActivity(ActionFavoriteActivity.class, new Intent(app, ActionFavoriteActivity.class)
                .putExtra("EXTRA_PLAYLIST_NAME", "Road")
                .putExtra("EXTRA_TYPE", "MUSIC")).setup().get();
    }

    /** Rows of uri in the playlist, or all rows for null. */
    private int count(Uri uri, String playlist) {
        // A null playlist means no selection, so all rows count, while an empty string is a real
        // filter for playlist_name = ''.
        Cursor c = app.getContentResolver().query(uri, null, playlist == null ? null : "playlist_name = ?",
                playlist == null ? null : new String[]{playlist}, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /** The favorites page refreshed and the screen closed. */
    private void assertDone() {
        // Only the first broadcast sent during the test is checked, so any earlier broadcast would
        // fail this line.
        assertEquals("ACTION_UPDATE_MAIN_FAVORITE", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(screen.isFinishing());
    }

    private void rename(String name) {
        screen.findViewById(R.id.optionRename).performClick();
        // The rename click opens the dialog, and getLatestDialog returns it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the click posted, such as the toast and broadcast,
        // before the asserts.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void renameRenamesPlaylistAndItsTracks() {
        rename("Trip");

        // Rename moves both rows: one playlist row and its one favorite now carry "Trip", and none
        // carry "Road".
        assertEquals(1, count(MyProvider.playlistUri, "Trip"));
        assertEquals(1, count(MyProvider.favoriteUri, "Trip"));
        assertEquals(0, count(MyProvider.playlistUri, "Road"));
        assertDone();
    }

    /** A taken name fails as making a playlist with it does: the message, and nothing changed. */
    @Test
    public void renameToTakenNameChangesNothing() {
        // Creating "Trip" first makes the new name taken.
        MediaDbHelper.createPlaylist(app, "Trip");
        rename("Trip");

        assertEquals(app.getString(R.string.playlist_created_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(MyProvider.playlistUri, "Road"));
        assertEquals(1, count(MyProvider.favoriteUri, "Road"));
        assertEquals(1, count(MyProvider.playlistUri, "Trip"));
    }

    @Test
    public void deleteKeepsTracksInFavorites() {
        screen.findViewById(R.id.optionDelete).performClick();

        assertEquals(0, count(MyProvider.playlistUri, "Road"));
        // The favorite survives with its playlist_name cleared to an empty string, so the ""
        // filter finds it.
        assertEquals(1, count(MyProvider.favoriteUri, ""));
        assertDone();
    }

    @Test
    public void deleteWithTracksRemovesTheirFavorites() {
        screen.findViewById(R.id.optionDeleteWithTracks).performClick();

        assertEquals(0, count(MyProvider.playlistUri, "Road"));
        // The null filter counts every favorite, so none may remain under any name.
        assertEquals(0, count(MyProvider.favoriteUri, null));
        assertDone();
    }
}
