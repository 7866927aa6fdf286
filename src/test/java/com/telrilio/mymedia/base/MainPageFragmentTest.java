/*
 * Tests the main screen's menu panel and its multi-select menu under Robolectric. The first test
 * opens MainActivity with an empty media store and presses the menu button twice. The second uses
 * MainScreen to open the Music page over two files. It long-presses the list, clicks both rows and
 * taps Like. It then runs the batch playlist screen that Like started, presses its OK button, and
 * counts the favorite rows for both track ids.
 */
package com.telrilio.mymedia.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.telrilio.mymedia.MainScreen;
import com.telrilio.mymedia.MediaHost;
import com.telrilio.mymedia.R;
import com.telrilio.mymedia.db.MyProvider;
import com.telrilio.mymedia.layout.MoveToPlaylistBatchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main menu panel and the multi-select menu. */
@RunWith(RobolectricTestRunner.class)
public class MainPageFragmentTest {

    /** Pressing the menu button twice shows one menu panel, not two. */
    @Test
    public void secondMenuPressShowsOnePanel() {
        // A null folder means no media rows, so this needs only the menu and no media.
        MediaHost.setUp(RuntimeEnvironment.getApplication(), null);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MediaHost.idle();
        activity.findViewById(R.id.menuButton).performClick();
        activity.findViewById(R.id.menuButton).performClick();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.conteinerSubmenu)).getChildCount());
    }

    /** Two songs selected on the Music page and liked from the multi-select menu become favorites. */
    @Test
    public void likeAddsSelectedSongsToFavorites() throws Exception {
        MainScreen screen = new MainScreen("Music/one.mp3", "Music/two.mp3");
        screen.open(R.id.menuMusic);
        View view = screen.activity.findViewById(R.id.conteiner);
        // Steps down through first children until it reaches the list; each level on the way must
        // be a ViewGroup.
        while (!(view instanceof AbsListView)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        AbsListView list = (AbsListView) view;
        // The long-press listener is called directly, then rows 0 and 1 are clicked in turn; both
        // songs are expected to end up liked.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        for (int i = 0; i < 2; i++) {
            list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
        }
        screen.activity.findViewById(R.id.menuLike).performClick();
        Intent add = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(MoveToPlaylistBatchActivity.class.getName(), add.getComponent().getClassName());
        // Robolectric does not launch started activities, so the batch screen is built from the
        // captured intent and its OK pressed by hand.
        Robolectric.buildActivity(MoveToPlaylistBatchActivity.class, add).setup().get().findViewById(R.id.ok).performClick();
        screen.settle();
        Cursor c = screen.activity.getContentResolver().query(MyProvider.favoriteUri, null, "track_id IN (?, ?)",
                new String[]{"" + screen.id("Music/one.mp3"), "" + screen.id("Music/two.mp3")}, null);
        assertEquals(2, c.getCount());
        c.close();
    }
}
