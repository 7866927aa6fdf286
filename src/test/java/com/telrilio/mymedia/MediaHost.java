package com.telrilio.mymedia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URLConnection;

import host.media.MediaStoreProvider;

/** The host's part for the start and the tests: media store, permissions, MediaPlayer, idling. */
public class MediaHost {

    /** Registers the media store stand-in, adds a row for each file under folder and grants storage. */
    public static void setUp(Application app, File folder) {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (folder != null) {
            scan(app, folder);
        }
    }

    /** Adds a media store row for each file of folder and its subfolders, as a media scanner would. */
    public static void scan(Application app, File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(app, file);
            } else {
                add(app, file);
            }
        }
    }

    /** Adds one file's row and lets MediaPlayer know it; returns its id. */
    public static long add(Application app, File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mime = URLConnection.guessContentTypeFromName(name);
        if (mime == null && name.endsWith(".mp3")) {
            mime = "audio/mpeg";
        }
        int type = mime == null ? 0 : mime.startsWith("audio/") ? 2 : mime.startsWith("video/") ? 3
                : mime.startsWith("image/") ? 1 : 0;
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("title", dot > 0 ? name.substring(0, dot) : name);
        values.put("_display_name", name);
        values.put("mime_type", mime);
        values.put("_size", file.length());
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("media_type", type);
        values.put("is_music", type == 2 ? 1 : 0);
        values.put("duration", type == 2 || type == 3 ? 60000 : 0);
        values.put("bucket_id", file.getParent().hashCode());
        values.put("bucket_display_name", file.getParentFile().getName());
        // Untagged media: the scanner names the album after its folder and the artist unknown.
        values.put("album", file.getParentFile().getName());
        values.put("album_id", file.getParent().hashCode());
        values.put("artist", "<unknown>");
        if (type == 2 || type == 3) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        return Long.parseLong(app.getContentResolver()
                .insert(MediaStore.Files.getContentUri("external"), values).getLastPathSegment());
    }

    /** Lets loaders and the code's threads finish, running what they post to the main thread. */
    public static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
