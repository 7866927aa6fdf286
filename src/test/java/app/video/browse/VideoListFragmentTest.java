/*
 * Robolectric tests of the video list, each building a MainScreen over a few files under the media
 * folder. One checks that the sort dialog's second choice reverses the title order. Another checks
 * that a long press at a row's centre starts multi-select holding that row's media store id. The
 * last checks that leaving pages while their folder loads are held back ends on the music page and
 * can still list videos afterwards.
 */
package app.video.browse;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import app.media.adapter.SelectableCursorAdapter;

import com.telrilio.mymedia.MainScreen;
import com.telrilio.mymedia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VideoListFragmentTest {

    /** The order chosen in the video sort dialog orders the video list. */
    @Test
    public void sortChoiceOrdersVideos() throws Exception {
        MainScreen screen = new MainScreen("Movies/alpha.mp4", "Movies/beta.mp4");
        screen.open(R.id.menuVideo);
        assertEquals(Arrays.asList("alpha", "beta"), screen.titles());

        screen.page().getView().findViewById(R.id.sortButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's choices are a ListView that carries the grid id.
        ListView choices = dialog.findViewById(R.id.grid);
        // Passes a null view with position 1 and id 1; performItemClick still calls the item click
        // listener.
        choices.performItemClick(null, 1, 1); // Title Z–A
        screen.settle();

        assertEquals(Arrays.asList("beta", "alpha"), screen.titles());
    }

    /** A long press on a video row starts the multi-select with that row selected. */
    @Test
    public void longPressSelectsRow() throws Exception {
        MainScreen screen = new MainScreen("Movies/alpha.mp4", "Movies/beta.mp4");
        screen.open(R.id.menuVideo);
        View list = screen.activity.findViewById(R.id.conteiner);
        // Descends through first children from the conteiner view until it reaches the list or
        // grid; each level on the way must be a ViewGroup, or the cast throws.
        while (!(list instanceof AbsListView)) {
            list = ((ViewGroup) list).getChildAt(0);
        }
        View row = ((AbsListView) list).getChildAt(0);
        long down = SystemClock.uptimeMillis();
        // Half the row's width and height, taken in the list's own coordinates, hits the first row
        // only while that row sits at the list's top-left corner.
        float x = row.getWidth() / 2f, y = row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // 1000 ms of looper time between down and up is longer than the platform's long-press
        // timeout, so the list treats the gesture as a long press and not a tap.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The further 500 ms lets messages posted during the release run before the adapter is
        // checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));

        SelectableCursorAdapter adapter = (SelectableCursorAdapter) ((AbsListView) list).getAdapter();
        assertTrue(adapter.isSelectionActive());
        // The playlist's item keys are the selected rows' ids as strings, and only alpha's id is
        // expected.
        assertEquals(Collections.singleton(String.valueOf(screen.id("Movies/alpha.mp4"))),
                adapter.buildPlaylist().getItems().keySet());
    }

    /** Leaving the video or image page before its folders are counted leaves nothing to call the page back. */
    @Test
    public void leavingPagesWhileFoldersLoad() throws Exception {
        MainScreen screen = new MainScreen("Movies/alpha.mp4");
        // PausedExecutorService queues AsyncTask work without running it, so each page is left
        // while its load is still pending.
        PausedExecutorService loads = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loads);
        // Music comes last, so both the video page and the image page are left before any load has
        // run.
        for (int menuItem : new int[]{R.id.menuVideo, R.id.menuImager, R.id.menuMusic}) {
            screen.activity.findViewById(R.id.menuButton).performClick();
            screen.activity.findViewById(menuItem).performClick();
            shadowOf(getMainLooper()).idle();
        }
        // The held loads run only now, after the music page is showing.
        loads.runAll();
        screen.settle();
        assertEquals("MusicFragment", screen.page().getClass().getSimpleName());

        // Passing null stops the override, so loads from here on are no longer held in the paused
        // queue.
        ShadowPausedAsyncTask.overrideExecutor(null);
        screen.open(R.id.menuVideo);
        // Opening the video page twice in a row must still leave alpha listed.
        screen.open(R.id.menuVideo);
        assertEquals(Arrays.asList("alpha"), screen.titles());
    }
}
