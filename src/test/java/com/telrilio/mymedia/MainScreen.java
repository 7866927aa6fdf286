package com.telrilio.mymedia;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.database.Cursor;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Spinner;

import com.telrilio.mymedia.base.CursorListFragment;
import com.telrilio.mymedia.base.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drives the main screen for list tests: media files, menu pages, spinners, filter box and rows. */
public class MainScreen {

    public final Activity activity;

    /** Writes the files (paths under a media folder), scans them and starts the app. */
    public MainScreen(String... paths) throws IOException {
        File root = new File(Environment.getExternalStorageDirectory(), "media");
        for (String path : paths) {
            File file = new File(root, path);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(path.getBytes());
            }
        }
        MediaHost.setUp(RuntimeEnvironment.getApplication(), root);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    /** Lets loaders, filters and layout passes run, with the clock moving on. */
    public void settle() {
        for (int i = 0; i < 3; i++) {
            MediaHost.idle();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The media store id of a file written by the constructor. */
    public long id(String path) {
        Cursor c = activity.getContentResolver().query(android.provider.MediaStore.Files.getContentUri("external"),
                new String[]{"_id"}, "_data LIKE ?", new String[]{"%/media/" + path}, null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    public void open(int menuItem) {
        activity.findViewById(R.id.menuButton).performClick();
        activity.findViewById(menuItem).performClick();
        settle();
    }

    public Fragment page() {
        return activity.getFragmentManager().findFragmentById(R.id.main);
    }

    public void select(int spinner, int position) {
        ((Spinner) page().getView().findViewById(spinner)).setSelection(position);
        settle();
    }

    public void filter(String text) {
        page().getView().findViewById(R.id.filterButton).performClick();
        ((EditText) page().getView().findViewById(R.id.filterEdit)).setText(text);
        settle();
    }

    /** Titles of the rows of the list in the page's content container, in order. */
    public List<String> titles() {
        CursorListFragment content = (CursorListFragment) activity.getFragmentManager().findFragmentById(R.id.conteiner);
        List<String> titles = new ArrayList<>();
        Cursor c = content.getAdapter().getCursor();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            titles.add(c.getString(c.getColumnIndex("title")));
        }
        return titles;
    }
}
