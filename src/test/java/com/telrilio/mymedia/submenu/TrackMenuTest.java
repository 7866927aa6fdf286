/*
 * Robolectric tests of the music, video and image track menus. Each test makes a real file in a
 * JUnit temporary folder and registers it through MediaHost.add. It then opens a menu with that
 * track id and clicks one option. Results are checked on disk, in the media store row found by
 * path, or in the Intent the menu started. setUp prepares MediaHost before open adds any file.
 */
package com.telrilio.mymedia.submenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.EditText;

import app.media.core.model.BookmarkType;
import app.media.core.model.Track;

import com.telrilio.mymedia.MediaHost;
import com.telrilio.mymedia.R;
import com.telrilio.mymedia.base.NewWindowActivity;
import com.telrilio.mymedia.base.TakePicturesActivity;
import com.telrilio.mymedia.base.TakePicturesGifActivity;
import com.telrilio.mymedia.base.TakePicturesPngActivity;
import com.telrilio.mymedia.db.MyProvider;
import com.telrilio.mymedia.layout.MoveToPlaylistActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class TrackMenuTest {

    /**
     * A fresh directory for each test; its name also serves as the expected album in
     * musicMenuOpensTheSongsAlbum.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MediaHost.setUp(app, null);
    }

    /** Adds a file to the media store and starts the menu as the list adapters do. */
    private <T extends Activity> T open(Class<T> menu, String name) throws IOException {
        // Create the file before adding it, so rename and delete have a real file to move or
        // remove.
        File file = folder.newFile(name);
        long id = MediaHost.add(app, file);
        // The id goes as a string, with no favorite flag and no playlist, as for a track in a
        // plain list.
        return Robolectric.buildActivity(menu, new Intent(app, menu)
                .putExtra("EXTRA_TRACK", String.valueOf(id))
                .putExtra("EXTRA_IS_FAVORITE", false)
                .putExtra("EXTRA_PLAYLIST_NAME", (String) null)).setup().get();
    }

    /** The title of the media store row of path, or null when there is none. */
    private String title(File path) {
        // Rows are matched on _data, the absolute path, so a renamed or deleted file is looked up
        // by its new or old path.
        Cursor c = app.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"title"}, "_data = ?", new String[]{path.getAbsolutePath()}, null);
        // An empty cursor gives null, which deleteRemovesRowAndFile takes as "row gone".
        String title = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return title;
    }

    @Test
    public void renameChangesTitleAndFile() throws IOException {
        MenuMusicActivity menu = open(MenuMusicActivity.class, "song.mp3");
        menu.findViewById(R.id.optionRename).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.titleEdit)).setText("Sea song");
        ((EditText) dialog.findViewById(R.id.fileNameEdit)).setText("sea");
        // The positive button applies both edits; idling the looper lets the posted work finish.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        // The file name "sea" keeps the old extension, so song.mp3 becomes sea.mp3 in the same
        // folder.
        File renamed = new File(folder.getRoot(), "sea.mp3");
        assertTrue(renamed.exists());
        assertFalse(new File(folder.getRoot(), "song.mp3").exists());
        assertEquals("Sea song", title(renamed));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void deleteRemovesRowAndFile() throws IOException {
        MenuVideoActivity menu = open(MenuVideoActivity.class, "clip.mp4");
        menu.findViewById(R.id.optionDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        File file = new File(folder.getRoot(), "clip.mp4");
        assertFalse(file.exists());
        assertNull(title(file));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void addToPlaylistAddsFavorite() throws IOException {
        MenuImageActivity menu = open(MenuImageActivity.class, "sky.jpg");
        menu.findViewById(R.id.optionAddPlaylist).performClick();
        // getNextStartedActivity returns, and removes, the Intent the menu started; it carries the
        // Track as a parcelable.
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(MoveToPlaylistActivity.class.getName(), started.getComponent().getClassName());
        Track track = started.getParcelableExtra("EXTRA_TRACK");

        // The picker is built from that same Intent so it gets the Track, then OK is pressed on
        // its default choice.
        MoveToPlaylistActivity add = Robolectric.buildActivity(MoveToPlaylistActivity.class, started).setup().get();
        add.findViewById(R.id.ok).performClick();
        // Run before the query so the favorite written after OK is in place when the test looks
        // for it.
        MediaHost.idle();

        Cursor c = app.getContentResolver().query(MyProvider.favoriteUri, new String[]{"type"},
                "track_id = ?", new String[]{track.getId()}, null);
        assertTrue(c.moveToFirst());
        // An image menu stores its favorite under the type "PHOTO".
        assertEquals("PHOTO", c.getString(0));
        c.close();
    }

    @Test
    public void musicMenuOpensTheSongsAlbum() throws IOException {
        MenuMusicActivity menu = open(MenuMusicActivity.class, "song.mp3");
        menu.findViewById(R.id.optionAlbum).performClick();

        Intent page = shadowOf(menu).getNextStartedActivity();
        assertEquals(NewWindowActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(BookmarkType.MEDIA_ALBUM, page.getSerializableExtra("EXTRA_PAGE"));
        // The untagged file's album is expected to be its folder's name, for example song.mp3 in a
        // folder junit123 gives album "junit123".
        assertEquals(folder.getRoot().getName(), ((Track) page.getParcelableExtra("EXTRA_TRACK")).getAlbum());
    }

    @Test
    public void videoMenuOpensTheFrameScreens() throws IOException {
        MenuVideoActivity menu = open(MenuVideoActivity.class, "clip.mp4");
        // The two arrays line up: the i-th option must start the i-th screen.
        int[] items = {R.id.optionTakePictures, R.id.optionGif, R.id.optionPng};
        Class<?>[] screens = {TakePicturesActivity.class, TakePicturesGifActivity.class, TakePicturesPngActivity.class};
        for (int i = 0; i < items.length; i++) {
            menu.findViewById(items[i]).performClick();
            // Each click's Intent is taken off the queue, so the next pass sees only its own
            // click.
            Intent screen = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), screen.getComponent().getClassName());
            // The title is the file name without its extension: clip.mp4 gives "clip".
            assertEquals("clip", ((Track) screen.getParcelableExtra("EXTRA_TRACK")).getTitle());
        }
    }
}
