/*
 * Robolectric tests of the folders page. setUp writes three empty files into two folders under the
 * app's external "docs" directory and hands that directory to MediaHost. It then starts
 * MainActivity and moves the type spinner to the documents position, calling MediaHost.idle after
 * each step. Each test reads the list or grid inside the fragment in the conteiner slot, taps rows
 * by title through tap, and checks row counts, the folder title and the bookmark flow.
 */
package app.media.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrilio.mymedia.MediaHost;
import com.telrilio.mymedia.R;
import com.telrilio.mymedia.base.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FoldersFragmentTest {
    private Activity activity;

    @Before
    public void setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File root = new File(app.getExternalFilesDir(null), "docs");
        // Alpha gets two files and Beta one, so the top level should show two folder rows and
        // Alpha two file rows.
        for (String name : new String[]{"Alpha/a1.pdf", "Alpha/a2.txt", "Beta/b1.pdf"}) {
            File file = new File(root, name);
            file.getParentFile().mkdirs();
            // Opening and closing the stream leaves an empty file; the mkdirs call before it is
            // needed because FileOutputStream does not create parent folders.
            new FileOutputStream(file).close();
        }
        MediaHost.setUp(app, root);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MediaHost.idle();
        // The documents position of the type spinner
        ((Spinner) activity.findViewById(R.id.spinnerType)).setSelection(3);
        MediaHost.idle();
    }

    /**
     * Looked up fresh on each call, because opening a folder can put a new fragment in the
     * conteiner slot, and a kept reference would still show the old list.
     */
    private AbsListView content() {
        return (AbsListView) activity.getFragmentManager().findFragmentById(R.id.conteiner)
                .getView().findViewById(R.id.grid);
    }

    /** Taps the row whose title is the given text. */
    private void tap(AbsListView list, String title) {
        // Rows are built from the adapter rather than taken from the list's children, so a
        // matching row is found even if it is not laid out on screen. If no title matches,
        // AssertionError fails the test and names the missing title.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                // Passes the row's position and item id, as a real tap would hand them to the item
                // click listener.
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                MediaHost.idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void listsFoldersAndOpensOne() {
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main) instanceof FoldersFragment);
        assertEquals(2, content().getAdapter().getCount());

        tap(content(), "Alpha");

        // The count stays 2, but after opening Alpha it counts Alpha's two files.
        assertEquals(2, content().getAdapter().getCount());
        assertEquals("Alpha", ((TextView) activity.findViewById(R.id.folderTitle)).getText().toString());
    }

    @Test
    public void bookmarkedFolderIsListedInBookmarks() {
        tap(content(), "Beta");
        View bookmark = activity.findViewById(R.id.bookmarkButton);
        assertEquals(View.VISIBLE, bookmark.getVisibility());
        bookmark.performClick();
        // Back pops the opened folder off the fragment back stack, so the spinner below is on the
        // folders page again.
        activity.onBackPressed();
        MediaHost.idle();

        ((Spinner) activity.findViewById(R.id.spinnerType)).setSelection(5);
        MediaHost.idle();

        // With the type spinner at position 5, only the folder bookmarked above, Beta, is
        // expected.
        AbsListView list = content();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Beta", ((TextView) row.findViewById(R.id.title)).getText().toString());
    }
}
