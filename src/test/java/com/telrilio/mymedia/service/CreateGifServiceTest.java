package com.telrilio.mymedia.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CreateGifServiceTest {

    /** A GIF job that fails takes its "creating" notification away. */
    @Test
    public void failedJobClearsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "All Images GIF From Video").mkdirs();
        File video = new File(app.getCacheDir(), "live.mp4");
        video.createNewFile();
        CreateGifService service = Robolectric.buildService(CreateGifService.class).create().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());

        // A title with a slash names a folder that does not exist, so the output cannot open.
        service.onHandleIntent(new Intent(app, CreateGifService.class)
                .putIntegerArrayListExtra("EXTRA_GIF_LIST_FRAMES", new ArrayList<>(Arrays.asList(0, 1000)))
                .putExtra("EXTRA_GIF_TITLE", "AC/DC live").putExtra("EXTRA_GIF_MIN", 1)
                .putExtra("EXTRA_GIF_MAX", 2).putExtra("EXTRA_GIF_PATH", video.getPath()));

        assertEquals(0, shadowOf(manager).size());
    }
}
