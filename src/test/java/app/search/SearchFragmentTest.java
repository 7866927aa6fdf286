package app.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import com.telrilio.mymedia.MainScreen;
import com.telrilio.mymedia.MediaHost;
import com.telrilio.mymedia.R;
import com.telrilio.mymedia.db.MediaDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

/** The search page: suggestions, filter and sort of the results, and the web search. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    private Activity activity;
    private MainScreen screen;

    @Before
    public void setUp() throws IOException {
        screen = new MainScreen("Music/night.mp3", "Music/nightfall.mp3", "Music/sunny.mp3", "Docs/night-notes.txt");
        activity = screen.activity;
        screen.open(R.id.menuSearch);
    }

    private void select(int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        MediaHost.idle();
    }

    private void search(int type, String text) {
        select(R.id.spinnerType, type);
        ((AutoCompleteTextView) activity.findViewById(R.id.searchEdit)).setText(text);
        activity.findViewById(R.id.searchButton).performClick();
        screen.settle();
    }

    /** The filter narrows the results of the search. */
    @Test
    public void filterKeepsTheSearch() {
        search(0, "night");
        screen.filter("sunny");
        assertEquals(Collections.emptyList(), screen.titles());
        search(4, "night");
        screen.filter("night");
        assertEquals(Arrays.asList("night", "night-notes", "nightfall"), screen.titles());
    }

    /** The sort button orders the results of the search. */
    @Test
    public void sortOrdersResults() {
        search(0, "night");
        MainScreen.sort(activity, 1); // Title Z–A
        assertEquals(Arrays.asList("nightfall", "night"), screen.titles());
    }

    /** Typing in the extension search suggests earlier searches. */
    @Test
    public void extensionSearchSuggestsHistory() {
        MediaDbHelper.addSearchHistory(activity, "quarterly report");
        select(R.id.spinnerType, 5);
        AutoCompleteTextView searchEdit = activity.findViewById(R.id.searchEdit);
        searchEdit.setText("report");
        MediaHost.idle();
        assertEquals(1, searchEdit.getAdapter().getCount());
    }

    private String webSearch() {
        ((AutoCompleteTextView) activity.findViewById(R.id.searchEdit)).setText("cats");
        activity.findViewById(R.id.searchButton).performClick();
        return shadowOf(activity).getNextStartedActivity().getStringExtra("url");
    }

    /** A web search carries the chosen search type and only the last chosen time filter. */
    @Test
    public void webSearchKeepsOneTimeFilter() {
        select(R.id.spinnerType, 7);
        select(R.id.spinnerTime, 1);
        select(R.id.spinnerTime, 2);
        assertEquals("http://www.google.com/search?&tbs=qdr:d&q=cats", webSearch());
        select(R.id.spinnerSearchType, 1);
        assertEquals("http://www.google.com/search?&tbm=isch&tbs=qdr:d&q=cats", webSearch());
    }
}
