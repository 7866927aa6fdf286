/*
 * Robolectric test that filtering the favourites page for a word both file names share leaves one
 * row when only one file is a favourite. The test writes two files, starts MainActivity, adds the
 * favourite and opens the favourites page from the menu. Then, for each spinner type, it selects
 * the type, opens the filter and types the text.
 */
package app.favorite;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Spinner;

import app.media.core.model.MediaType;

import com.telrilio.mymedia.MediaHost;
import com.telrilio.mymedia.R;
import com.telrilio.mymedia.base.CursorListFragment;
import com.telrilio.mymedia.base.MainActivity;
import com.telrilio.mymedia.db.MediaDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

/** The text filter on the favourites pages. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteFilterTest {

    /** Filtering the documents and all-files favourites finds only the liked file. */
    @Test
    public void filterKeepsToFavourites() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File docs = new File(Environment.getExternalStorageDirectory(), "Docs");
        docs.mkdirs();
        Files.write(new File(docs, "report-a.txt").toPath(), new byte[]{'a'});
        Files.write(new File(docs, "report-b.txt").toPath(), new byte[]{'b'});
        MediaHost.setUp(app, docs);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MediaHost.idle();
        // Records media id "1" under the FILES type; the test takes that id to be one of the two
        // report files.
        MediaDbHelper.addTracksToPlaylist(app, Collections.singletonList("1"), "", MediaType.FILES.name());
        activity.findViewById(R.id.menuButton).performClick();
        activity.findViewById(R.id.menuFavorite).performClick();
        MediaHost.idle();

        // Positions 3 and 4 are the documents and all-files favourites.
        for (int type : new int[]{3, 4}) {
            ((Spinner) activity.findViewById(R.id.spinnerType)).setSelection(type);
            MediaHost.idle();
            activity.findViewById(R.id.filterButton).performClick();
            ((EditText) activity.findViewById(R.id.filterEdit)).setText("report");
            MediaHost.idle();
            CursorListFragment page = (CursorListFragment) activity.getFragmentManager().findFragmentById(R.id.conteiner);
            assertEquals(1, page.getAdapter().getCount());
        }
    }
}
