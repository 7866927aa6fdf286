/*
 * Robolectric tests of the search page, which is reached by starting MainActivity with no media
 * root and choosing the search item from the main menu. One test stores a search in the history
 * and checks that typing part of it gives one suggestion. The other clicks the search button and
 * reads the "url" extra of the started activity, checking which query parameters the spinners add.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import com.telrilio.mymedia.MediaHost;
import com.telrilio.mymedia.R;
import com.telrilio.mymedia.base.MainActivity;
import com.telrilio.mymedia.db.MediaDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search page: suggestions and the web search. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    private Activity activity;

    @Before
    public void setUp() {
        // No media folder is given, since these tests list no files.
        MediaHost.setUp(RuntimeEnvironment.getApplication(), null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MediaHost.idle();
        activity.findViewById(R.id.menuButton).performClick();
        activity.findViewById(R.id.menuSearch).performClick();
        MediaHost.idle();
    }

    /**
     * Sets a spinner found on the activity to a position, then idles so the selection listener's
     * work has run before the caller checks anything.
     */
    private void select(int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        MediaHost.idle();
    }

    /** Typing in the extension search suggests earlier searches. */
    @Test
    public void extensionSearchSuggestsHistory() {
        MediaDbHelper.addSearchHistory(activity, "quarterly report");
        select(R.id.spinnerType, 5);
        AutoCompleteTextView searchEdit = activity.findViewById(R.id.searchEdit);
        // "report" matches inside "quarterly report", not at its start, and the one expected
        // suggestion is that history entry.
        searchEdit.setText("report");
        MediaHost.idle();
        assertEquals(1, searchEdit.getAdapter().getCount());
    }

    private String webSearch() {
        ((AutoCompleteTextView) activity.findViewById(R.id.searchEdit)).setText("cats");
        activity.findViewById(R.id.searchButton).performClick();
        // Each call to getNextStartedActivity takes one started intent off the queue, so webSearch
        // can be called again for the second check.
        return shadowOf(activity).getNextStartedActivity().getStringExtra("url");
    }

    /** A web search carries the chosen search type and only the last chosen time filter. */
    @Test
    public void webSearchKeepsOneTimeFilter() {
        select(R.id.spinnerType, 7);
        select(R.id.spinnerTime, 1);
        // Two time positions are chosen in a row, yet the expected URL holds a single tbs
        // parameter, so the second choice replaces the first.
        select(R.id.spinnerTime, 2);
        assertEquals("http://www.google.com/search?&tbs=qdr:d&q=cats", webSearch());
        select(R.id.spinnerSearchType, 1);
        // Changing the search type adds tbm=isch ahead of the time filter, which stays as it was.
        assertEquals("http://www.google.com/search?&tbm=isch&tbs=qdr:d&q=cats", webSearch());
    }
}
