package app.favorite;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.telrilio.mymedia.MainScreen;
import com.telrilio.mymedia.R;
import com.telrilio.mymedia.db.MyProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        screen.filter("al");
        assertEquals(Collections.singletonList("alpha"), screen.titles());

        screen.select(R.id.spinnerType, 2);
        screen.filter("alp");
        assertEquals(Collections.singletonList("alpine"), screen.titles());
    }

    private static void favorite(MainScreen screen, String type, String path) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("track_id", String.valueOf(screen.id(path)));
        screen.activity.getContentResolver().insert(MyProvider.favoriteUri, values);
    }
}
