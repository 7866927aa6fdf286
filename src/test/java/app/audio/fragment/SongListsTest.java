/*
 * Robolectric tests of the song list pages, run against three audio files made in setUp: "one",
 * "two" and "tone", the last marked as a ringtone rather than music. Each test builds MainActivity
 * or NewWindowActivity and drives it through the menu, the filter box, touch events or started
 * services. MediaHost.idle runs after each step so queued work and loads finish before rows are
 * read. titles and list read only the row views laid out by the first list in the page container,
 * not the whole adapter.
 */
package app.audio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import app.favorite.PlaylistMusicFragment;
import app.media.adapter.SelectableCursorAdapter;
import app.media.core.model.BookmarkType;
import app.media.core.model.Track;
import app.media.core.util.MediaUtils;

import com.telrilio.mymedia.MediaHost;
import com.telrilio.mymedia.R;
import com.telrilio.mymedia.base.CursorListFragment;
import com.telrilio.mymedia.base.MainActivity;
import com.telrilio.mymedia.base.NewWindowActivity;
import com.telrilio.mymedia.db.MyProvider;
import com.telrilio.mymedia.player_music.MyPlayerService;
import com.telrilio.mymedia.service.SetupService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Song lists: the now-playing row, filters and lists with no matching songs. */
@RunWith(RobolectricTestRunner.class)
public class SongListsTest {

    private Application app;
    private Activity activity;
    /**
     * Media ids returned by MediaHost.add, used to mark the favourite, the genre and the ringtone
     * row.
     */
    private long one, tone;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        MediaHost.setUp(app, null);
        one = song("one");
        song("two");
        tone = song("tone");
        ContentValues ringtone = new ContentValues();
        ringtone.put("is_music", 0);
        ringtone.put("is_ringtone", 1);
        // Moves "tone" out of music, so filters on the music list should not return it.
        app.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ringtone, "_id = ?",
                new String[]{String.valueOf(tone)});
    }

    private long song(String title) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "Music/" + title + ".mp3");
        file.getParentFile().mkdirs();
        // Writes the title's bytes, only so the file is not empty.
        Files.write(file.toPath(), title.getBytes());
        return MediaHost.add(app, file);
    }

    private void open(int menuItem) {
        // setup takes the activity through create, start and resume before the menu is clicked.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MediaHost.idle();
        activity.findViewById(R.id.menuButton).performClick();
        activity.findViewById(menuItem).performClick();
        MediaHost.idle();
    }

    /** The music favourites list, put in the page's container as the favourites page does. */
    private void openFavorites() {
        open(R.id.menuMusic);
        activity.getFragmentManager().beginTransaction()
                .replace(R.id.conteiner, PlaylistMusicFragment.newInstance(null)).commit();
        MediaHost.idle();
    }

    private void filter(String text) {
        ((EditText) activity.findViewById(R.id.filterEdit)).setText(text);
        MediaHost.idle();
    }

    /** Titles of the rows shown. */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        AbsListView list = list(activity.findViewById(R.id.conteiner));
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private static AbsListView list(View view) {
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        // Depth-first search through nested groups; it returns the first AbsListView found, or
        // null when there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AbsListView list = list(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void playingRowShowsMarker() {
        open(R.id.menuMusic);
        AbsListView list = list(activity.findViewById(R.id.conteiner));
        int row = titles().indexOf("two");
        // Clicks "two" through the list itself so the adapter's click handling runs. The row is
        // found by title because the test does not fix the list order.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        Intent intent;
        // Robolectric only records started services. Each queued player-service intent is started
        // by hand so playback state can reach the list; other services are dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(MyPlayerService.class.getName())) {
                Robolectric.buildService(MyPlayerService.class, intent).create().startCommand(0, 1);
            }
        }
        MediaHost.idle();
        // The row is looked up again because the list may have been reloaded after playback began.
        row = titles().indexOf("two");
        assertEquals(View.VISIBLE, list.getChildAt(row).findViewById(R.id.playImageView).getVisibility());
        // 1 - row is the other row, which relies on the list showing exactly two songs, "one" and
        // "two".
        assertEquals(View.GONE, list.getChildAt(1 - row).findViewById(R.id.playImageView).getVisibility());
    }

    /** A long press on a song row starts the multi-select with that row selected, and finger-up keeps it so. */
    @Test
    public void longPressSelectsRow() {
        open(R.id.menuMusic);
        AbsListView list = list(activity.findViewById(R.id.conteiner));
        View row = list.getChildAt(0);
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for a second passes the long-press timeout, so the long click fires before the
        // finger lifts.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The up event keeps the same down time, so it ends the same gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(500));
        SelectableCursorAdapter adapter = (SelectableCursorAdapter) list.getAdapter();
        assertTrue(adapter.isSelectionActive());
        // The playlist built from the selection holds only the pressed row.
        assertEquals(1, adapter.buildPlaylist().getItems().size());
    }

    @Test
    public void allSongsFilterKeepsOutRingtones() {
        open(R.id.menuMusic);
        // "on" appears in "one" and "tone" but not in "two", so a single result shows that the
        // ringtone was kept out.
        filter("on");
        assertEquals("[one]", titles().toString());
    }

    @Test
    public void favoritesFilterSearchesFavorites() {
        ContentValues favorite = new ContentValues();
        favorite.put("type", "MUSIC");
        // Only "one" becomes a favourite; "two" and "tone" stay out.
        favorite.put("track_id", String.valueOf(one));
        app.getContentResolver().insert(MyProvider.favoriteUri, favorite);
        openFavorites();
        assertEquals("[one]", titles().toString());
        // "o" matches all three titles, so seeing only "one" shows the filter searches within the
        // favourites.
        filter("o");
        assertEquals("[one]", titles().toString());
    }

    @Test
    public void favoritesWithNoneShowEmptyList() {
        openFavorites();
        assertEmptyList();
    }

    @Test
    public void genreWithNoSongsShowsEmptyList() {
        Track genre = new Track();
        genre.setTitle("Jazz");
        // Opens the genre window straight from an intent. No song has genre Jazz here, so the list
        // should be empty both before and after filtering.
        activity = Robolectric.buildActivity(NewWindowActivity.class, new Intent(app, NewWindowActivity.class)
                .putExtra("EXTRA_PAGE", BookmarkType.MEDIA_GENRE).putExtra("EXTRA_TRACK", genre)).setup().get();
        MediaHost.idle();
        assertEmptyList();
        filter("o");
        assertEmptyList();
        // The window has no sort, so it shows no sort button.
        assertNull(activity.findViewById(R.id.sortButton));
    }

    @Test
    public void genreTagsShowOnceAfterSecondStart() {
        ContentValues jazz = new ContentValues();
        jazz.put("genre", "Jazz");
        // Only "one" gets genre Jazz, so exactly one tag is expected.
        jazz.put("genre_id", 7);
        app.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, jazz, "_id = ?",
                new String[]{String.valueOf(one)});
        // Saved before the first start, so both starts open with the same stored type position.
        MediaUtils.saveInt(app, "SPINNER_POSITION_TYPE_MUSIC", 3);
        // Two full starts, each running SetupService by hand, check that a second start does not
        // add the same genre tag again.
        for (int start = 0; start < 2; start++) {
            open(R.id.menuMusic);
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (intent.getComponent().getClassName().equals(SetupService.class.getName())) {
                    Robolectric.buildService(SetupService.class, intent).create().startCommand(0, 1);
                }
            }
            MediaHost.idle();
        }
        // Reads the activity from the second start.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.tag_group)).getChildCount());
    }

    /** The song list has loaded a cursor, with no rows. */
    private void assertEmptyList() {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof CursorListFragment) {
                // A non-null cursor shows the list has loaded, and zero rows show it is empty
                // rather than still loading.
                Cursor cursor = ((CursorListFragment) fragment).getAdapter().getCursor();
                assertNotNull(cursor);
                assertEquals(0, cursor.getCount());
                return;
            }
        }
        // Reached only when no CursorListFragment is attached; this assertion always fails, with
        // that message.
        assertFalse("no song list", true);
    }
}
