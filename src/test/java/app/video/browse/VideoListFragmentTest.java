package app.video.browse;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.ListView;

import com.telrilio.mymedia.MainScreen;
import com.telrilio.mymedia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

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
        ListView choices = dialog.findViewById(R.id.grid);
        choices.performItemClick(null, 1, 1); // Title Z–A
        screen.settle();

        assertEquals(Arrays.asList("beta", "alpha"), screen.titles());
    }
}
