/*
 * Robolectric tests of MainActivity's main pages. setUp writes six small files, each holding its
 * own path, into Music, Movies, Pictures and Docs folders under a media folder on external
 * storage. It then hands that folder to MediaHost and starts the activity. Tests open pages
 * through the main menu, identify the fragment in the main slot by its simple class name, and find
 * shown titles by walking the window's view tree with texts. touch sends a real down and up to a
 * view in the first row, and deny answers the last permission request as refused.
 */
package com.telrilio.mymedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import app.media.adapter.SelectableCursorAdapter;

import com.telrilio.mymedia.base.MainActivity;
import com.telrilio.mymedia.image.ImagePagerActivity;
import com.telrilio.mymedia.reader.ViewerTextActivity;
import com.telrilio.mymedia.submenu.MenuImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The app starts on the folders page once storage is granted, and each main page opens from the main menu listing its rows, which answer a finger. */
@RunWith(RobolectricTestRunner.class)
public class MainPagesTest {

    private Activity activity;

    @Before
    public void setUp() throws IOException {
        File root = new File(Environment.getExternalStorageDirectory(), "media");
        for (String path : new String[]{"Music/song.mp3", "Movies/clip.mp4", "Pictures/photo.jpg",
                "Pictures/anim.gif", "Docs/notes.txt", "Docs/paper.pdf"}) {
            File file = new File(root, path);
            file.getParentFile().mkdirs();
            // Each file holds its own path as bytes, so none is empty.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(path.getBytes());
            }
        }
        MediaHost.setUp(RuntimeEnvironment.getApplication(), root);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MediaHost.idle();
    }

    /** Every text shown in the window. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE is skipped with all its children, so text inside a hidden or
        // gone container never counts as shown.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            // Buttons and other TextView subclasses count too, because the check is instanceof.
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private Fragment page() {
        // The fragment in the main slot, which changes with the page chosen from the menu.
        return activity.getFragmentManager().findFragmentById(R.id.main);
    }

    private void open(int menuItem) {
        // The menu items are looked up only after the menu button is clicked, so each open needs
        // both clicks.
        activity.findViewById(R.id.menuButton).performClick();
        activity.findViewById(menuItem).performClick();
        MediaHost.idle();
    }

    private void assertShows(String... shown) {
        List<String> texts = texts(activity.getWindow().getDecorView());
        for (String text : shown) {
            assertTrue(text + " in " + texts, texts.contains(text));
        }
    }

    @Test
    public void startsOnFoldersPageListingFolders() {
        assertEquals("FoldersFragment", page().getClass().getSimpleName());
        // Before the spinner change only Music is required.
        assertShows("Music");
        ((android.widget.Spinner) activity.findViewById(R.id.spinnerType)).setSelection(4);
        // Once the type spinner is at position 4, all four top folders are expected among the
        // shown texts.
        MediaHost.idle();
        assertShows("Music", "Movies", "Pictures", "Docs");
    }

    @Test
    public void musicPageListsSongs() {
        open(R.id.menuMusic);
        assertEquals("MusicFragment", page().getClass().getSimpleName());
        // Rows show the file name without its extension: song for song.mp3, and likewise clip,
        // photo and notes below.
        assertShows("song");
    }

    @Test
    public void videoPageListsVideos() {
        open(R.id.menuVideo);
        assertEquals("VideoFilterFragment", page().getClass().getSimpleName());
        assertShows("clip");
    }

    @Test
    public void imagesPageListsImages() {
        open(R.id.menuImager);
        assertEquals("ImageSpinnerFragment", page().getClass().getSimpleName());
        assertShows("photo");
    }

    @Test
    public void filesPageListsDocuments() {
        open(R.id.menuFiles);
        assertEquals("FilesFragment", page().getClass().getSimpleName());
        assertShows("notes");
    }

    @Test
    public void favoritesPageOpens() {
        open(R.id.menuFavorite);
        assertEquals("FavoriteFragment", page().getClass().getSimpleName());
        // Favorites has no sort, so it shows no sort button.
        assertNull(activity.findViewById(R.id.sortButton));
    }

    @Test
    public void searchPageOpens() {
        open(R.id.menuSearch);
        assertEquals("SearchFragment", page().getClass().getSimpleName());
        // Search has neither sort nor filter, so it shows neither button.
        assertNull(activity.findViewById(R.id.sortButton));
        assertNull(activity.findViewById(R.id.filterButton));
    }

    /** A finger on a view of the first row of the page's list, held for hold ms: a tap or a long press. */
    private AbsListView touch(int id, long hold) {
        // Descends through first children from the conteiner view to the list or grid; each level
        // on the way must be a ViewGroup.
        View view = activity.findViewById(R.id.conteiner);
        while (!(view instanceof AbsListView)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        // The view with the given id inside the first laid-out row.
        View target = ((AbsListView) view).getChildAt(0).findViewById(id);
        int[] at = new int[2], from = new int[2];
        target.getLocationInWindow(at);
        view.getLocationInWindow(from);
        // Both locations are in window coordinates, so subtracting the list's gives the target's
        // offset inside the list, plus half its size to reach its centre. For example, a 100×50
        // target at (40,300) in a list at (0,200) gives x 90 and y 125.
        float x = at[0] - from[0] + target.getWidth() / 2f, y = at[1] - from[1] + target.getHeight() / 2f;
        // Both events share one down time, so the list reads them as a single gesture.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Looper time moves on by hold ms between down and up: 10 ms gives a tap, and 1000 ms
        // passes the platform's long-press timeout.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(hold));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The further 500 ms lets messages posted on release run, such as the tap's click and any
        // activity it starts.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(500));
        return (AbsListView) view;
    }

    private void assertStarted(Class<?> screen) {
        // Each call takes the next started intent off the queue, so the checks must follow the
        // order of the touches.
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A finger on a list or grid row: a tap opens it, a long press starts the multi-select; its menu button opens the menu. */
    @Test
    public void rowsAnswerFinger() {
        open(R.id.menuFiles);
        // Tapping the first file row's title is expected to open the text viewer.
        touch(R.id.title, 10);
        assertStarted(ViewerTextActivity.class);
        open(R.id.menuImager);
        touch(R.id.image, 10);
        assertStarted(ImagePagerActivity.class);
        // The row's own menu button takes the touch instead of the row and starts a different
        // screen.
        touch(R.id.menuButton, 10);
        assertStarted(MenuImageActivity.class);
        // A 1000 ms hold on the same image turns on selection instead of opening the pager.
        assertTrue(((SelectableCursorAdapter) touch(R.id.image, 1000).getAdapter()).isSelectionActive());
    }

    /** A long press on a file row starts the multi-select with that row selected. */
    @Test
    public void longPressSelectsPressedFile() {
        open(R.id.menuFiles);
        SelectableCursorAdapter adapter = (SelectableCursorAdapter) touch(R.id.title, 1000).getAdapter();
        assertTrue(adapter.isSelectionActive());
        // A single playlist item shows that only the pressed row is selected.
        assertEquals(1, adapter.buildPlaylist().getItems().size());
    }

    /** The system's answer to the screen's last permission request: denied. */
    private static void deny(Activity screen) {
        // The last request supplies the request code and permission names that the reply must
        // echo.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Delivers the reply through the "@android:requestPermissions:" result key, carrying one
        // PERMISSION_DENIED result for the request's code and names.
        shadowOf(screen).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode,
                Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
    }

    /** A refused storage read is asked again only while the system still shows its dialog. */
    @Test
    public void refusedStorageAskedAgainOnlyWhileAllowed() {
        String read = Manifest.permission.READ_EXTERNAL_STORAGE;
        // Storage read is refused before start, so MainActivity has to ask for it while starting.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(read);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = controller.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // A true rationale stands for the system still being willing to show its permission
        // dialog.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(read, true);
        deny(main);
        // A different request object shows that the activity asked again after the denial.
        assertNotSame(asked, shadowOf(main).getLastRequestedPermission());
        // Turned while that dialog shows: the new screen's own request is cancelled at once.
        main = controller.recreate().get();
        // The request the recreated activity made on its own.
        ShadowActivity.PermissionsRequest again = shadowOf(main).getLastRequestedPermission();
        // Refused for good: the system answers every request at once with a denial.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(read, false);
        deny(main);
        // The same request object after the denial shows that no new request was made once the
        // rationale is false.
        assertSame(again, shadowOf(main).getLastRequestedPermission());
    }
}
