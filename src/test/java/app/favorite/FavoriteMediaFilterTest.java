/*
 * Robolectric tests of the favourites page, built on MainScreen, which creates the given media
 * files and drives the activity. They check three things: filtering searches only favourite rows,
 * empty pages close their favourites cursor, and a refresh arriving just as the page is left does
 * not keep rescheduling itself.
 */
package app.favorite;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;

import com.telrilio.mymedia.MainScreen;
import com.telrilio.mymedia.R;
import com.telrilio.mymedia.db.MyProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FavoriteMediaFilterTest {

    /** Filtering the favourite videos or images searches only the favourites. */
    @Test
    public void filterSearchesOnlyFavorites() throws Exception {
        MainScreen screen = new MainScreen("Movies/alpha.mp4", "Movies/album.mp4",
                "Pictures/alpine.jpg", "Pictures/alps.jpg");
        favorite(screen, "VIDEO", "Movies/alpha.mp4");
        favorite(screen, "PHOTO", "Pictures/alpine.jpg");
        screen.open(R.id.menuFavorite);

        screen.select(R.id.spinnerType, 1);
        // "al" matches alpha and album, and only alpha is a favourite video.
        screen.filter("al");
        assertEquals(Collections.singletonList("alpha"), screen.titles());

        screen.select(R.id.spinnerType, 2);
        // "alp" matches alpine and alps, and only alpine is a favourite image.
        screen.filter("alp");
        assertEquals(Collections.singletonList("alpine"), screen.titles());
    }

    private static void favorite(MainScreen screen, String type, String path) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        // The favourite row refers to the media id that MainScreen recorded for the path.
        values.put("track_id", String.valueOf(screen.id(path)));
        screen.activity.getContentResolver().insert(MyProvider.favoriteUri, values);
    }

    /** With no favourites, the music, video and image pages leave no favourites cursor open. */
    @Test
    public void emptyPagesCloseTheirFavoritesCursor() throws Exception {
        MainScreen screen = new MainScreen("Music/song.mp3", "Movies/alpha.mp4", "Pictures/alpine.jpg");
        screen.open(R.id.menuFavorite);
        for (int type : new int[]{0, 1, 2}) {
            screen.select(R.id.spinnerType, type);
        }

        // ShadowCloseGuard holds a throwable for each resource reclaimed without being closed. A
        // stack frame from a class whose name starts with app.favorite.Playlist would mean a
        // favourites page left its cursor open.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            for (StackTraceElement frame : open.getStackTrace()) {
                assertFalse(frame.toString(), frame.getClassName().startsWith("app.favorite.Playlist"));
            }
        }
    }

    /** A refresh that comes while the page is being left stops retrying once the page is gone. */
    @Test
    public void refreshRetryEndsWithThePage() throws Exception {
        MainScreen screen = new MainScreen("Music/song.mp3");
        screen.open(R.id.menuFavorite);
        // Sends the refresh broadcast and switches pages at once, so the refresh lands while the
        // favourites page is being replaced.
        screen.activity.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
        screen.open(R.id.menuFolders);
        // Ten seconds of simulated time lets any retry loop run its course.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));

        // Duration.ZERO as the next scheduled time means the main looper has nothing left queued.
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }
}
