/*
 * Saves a SearchQuery with every field but weather set through MediaDbHelper.saveSearchSetting,
 * then opens the history list and clicks its first row. The result intent must carry the same
 * query back under EXTRA_INDEX with RESULT_OK. weather is left unset and must read back as false.
 */
package com.telrilio.mymedia.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import app.media.core.model.SearchQuery;

import com.telrilio.mymedia.MediaHost;
import com.telrilio.mymedia.R;
import com.telrilio.mymedia.db.MediaDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebSearchListActivityTest {

    /** A saved web search comes back whole when picked from the history. */
    @Test
    public void savedSearchReadsBackWhole() {
        SearchQuery saved = new SearchQuery();
        saved.query = "cats";
        saved.excludeWords = "dogs";
        saved.site = "example.org";
        saved.fileType = "pdf";
        saved.define = true;
        saved.exactPhrase = true;
        saved.searchType = 2;
        saved.timeRange = 3;
        MediaDbHelper.saveSearchSetting(RuntimeEnvironment.getApplication(), saved, new Handler(Looper.getMainLooper()));
        // MediaHost.idle runs before the activity is built, so the list is read after the save.
        MediaHost.idle();

        Activity activity = Robolectric.buildActivity(WebSearchListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        // Row 0 is clicked because the one saved search is the only entry.
        list.performItemClick(null, 0, 0);

        SearchQuery read = (SearchQuery) shadowOf(activity).getResultIntent().getSerializableExtra("EXTRA_INDEX");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // key is never set on the saved object, so a non-null key shows the read-back copy carries
        // a stored key.
        assertTrue(read.key != null);
        assertEquals("cats dogs example.org pdf", read.query + " " + read.excludeWords + " " + read.site + " " + read.fileType);
        assertEquals("true false true 2 3", read.define + " " + read.weather + " " + read.exactPhrase + " "
                + read.searchType + " " + read.timeRange);
    }
}
