package com.telrilio.mymedia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CreateGifServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            "All Images GIF From Video");
    private File video;
    private CreateGifService service;

    @Before
    public void setUp() throws Exception {
        folder.mkdirs();
        video = new File(app.getCacheDir(), "live.mp4");
        video.createNewFile();
        service = Robolectric.buildService(CreateGifService.class).create().get();
    }

    /** Makes a GIF of the first frames of the two-frame list, up to max. */
    private void makeGif(String title, int max) {
        service.onHandleIntent(new Intent(app, CreateGifService.class)
                .putIntegerArrayListExtra("EXTRA_GIF_LIST_FRAMES", new ArrayList<>(Arrays.asList(0, 1000)))
                .putExtra("EXTRA_GIF_TITLE", title).putExtra("EXTRA_GIF_MIN", 1)
                .putExtra("EXTRA_GIF_MAX", max).putExtra("EXTRA_GIF_PATH", video.getPath()));
    }

    /** A GIF job that fails takes its "creating" notification away. */
    @Test
    public void failedJobClearsNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());

        // The video cannot be read.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(app, Uri.fromFile(video)),
                new IllegalArgumentException("unreadable"));
        makeGif("live", 2);

        assertEquals(0, shadowOf(manager).size());
    }

    /** A GIF job that fails among the frames leaves no GIF behind. */
    @Test
    public void failedFramesLeaveNoGif() {
        makeGif("live", 3); // the list has two frames
        assertEquals(0, folder.list().length);
    }

    /** A video whose title has a slash still gives its GIF. */
    @Test
    public void titleWithSlashGivesGif() {
        makeGif("AC/DC live", 2);
        assertEquals(1, folder.list().length);
        assertTrue(folder.list()[0].startsWith("ACDC live_"));
    }
}
