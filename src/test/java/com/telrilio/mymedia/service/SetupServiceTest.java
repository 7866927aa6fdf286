package com.telrilio.mymedia.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.telrilio.mymedia.app.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetupServiceTest {

    /** The host's genres: genre 7, Jazz, holds song 3. */
    public static class Genres extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(uri.getLastPathSegment().equals("members") ? new Object[] {3} : new Object[] {7, "Jazz"});
            return c;
        }

        @Override
        public boolean onCreate() { return true; }
        @Override
        public String getType(Uri uri) { return null; }
        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void mainActivityStartLoadsGenresAndTellsThePages() {
        Robolectric.setupContentProvider(Genres.class, MediaStore.AUTHORITY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetupService.class);
        Robolectric.buildService(SetupService.class, intent).create().get().onHandleIntent(intent);

        assertEquals("Jazz", MyApp.getInstance().getResourceMap().get("3"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("ACTION_UPDATE_MAIN_GENRES", sent.get(sent.size() - 1).getAction());
    }
}
