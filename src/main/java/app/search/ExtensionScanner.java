/*
 * Gathers the set of file extensions found in the external files media store on a background
 * thread, then posts the outcome through a handler. A cursor with rows leads to ScanSuccessTask,
 * which opens the fragment's choice dialog; a null or empty cursor leads to ScanEmptyTask. Both
 * tasks re-enable the fragment's scan controls.
 */
package app.search;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.HashSet;

class ExtensionScanner implements Runnable {
    final ExtensionSearchFragment fragment;
    final Context context;
    final Handler handler;

    ExtensionScanner(ExtensionSearchFragment fragment, Context context, Handler handler) {
        this.fragment = fragment;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        HashSet<String> set = new HashSet<>();

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Files.getContentUri("external"), null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int dataColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                String path = cursor.getString(dataColumn);
                // Takes the text after the last dot; e.g. "/sdcard/a.mp3" gives "mp3". A path with
                // no dot yields the whole path, since lastIndexOf returns -1 and substring then
                // starts at 0.
                String extension = path.substring(path.lastIndexOf(".") + 1, path.length());
                // Keeps candidates of one to four characters, which drops most dotless full paths
                // and long suffixes; the set removes duplicates.
                if (!TextUtils.isEmpty(extension) && extension.length() <= 4) {
                    set.add(extension);
                }
            } while (cursor.moveToNext());

            // The handler was created on the UI thread in startScan, so the task runs there, where
            // it may touch views.
            handler.post(new ScanSuccessTask(this, set));
        } else {
            handler.post(new ScanEmptyTask(this));
        }
        if (cursor != null) {
            cursor.close();
        }
    }
}
