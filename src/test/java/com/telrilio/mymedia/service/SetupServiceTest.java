/*
 * Checks that the setup service reads the genre of a song from the media store into the app's
 * genre map and then broadcasts that the main genres changed.
 */
package com.telrilio.mymedia.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.telrilio.mymedia.MediaHost;
import com.telrilio.mymedia.app.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetupServiceTest {

    @Test
    public void mainActivityStartLoadsGenresAndTellsThePages() {
        // MediaHost is set up before the service runs.
        MediaHost.setUp(RuntimeEnvironment.getApplication(), null);
        // A song row with a path, a genre name and a genre id, as the service reads them.
        ContentValues song = new ContentValues();
        song.put("_data", "/music/take-five.mp3");
        song.put("genre", "Jazz");
        song.put("genre_id", 7);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetupService.class);
        // onHandleIntent is called on the test thread after create(), so the work is done before
        // the assertions.
        Robolectric.buildService(SetupService.class, intent).create().get().onHandleIntent(intent);

        // The genre map is keyed by the inserted row's id, the last segment of the URI insert
        // returned.
        assertEquals("Jazz", MyApp.getInstance().getGenreMap().get(uri.getLastPathSegment()));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast is checked, so earlier ones sent during setup do not break the
        // test.
        assertEquals("ACTION_UPDATE_MAIN_GENRES", sent.get(sent.size() - 1).getAction());
    }
}
