/*
 * Drives the text scanning service against a search fragment hosted in a plain activity. Books are
 * written to a temporary folder and handed to the service as BookModel lists in a start intent.
 * The service runs either on the test thread or on a worker thread, and the main looper is idled
 * so the UI updates it posts reach the fragment. Tests then read notifications, toasts, the book
 * filter spinner and the results of a search started from the page.
 */
package com.telrilio.mymedia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.search_text.BookModel;
import com.telrilio.mymedia.search_text.SearchActivity;
import com.telrilio.mymedia.search_text.SearchFragment;
import com.telrilio.mymedia.search_text.SearchParameters;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A text scan as the text search page sees it: its notification, stopping it, and the book filter after it. */
@RunWith(RobolectricTestRunner.class)
public class TextScanTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity host;
    private SearchFragment page;

    @Before
    public void setUp() {
        // A plain activity is enough as host; the fragment's views join its content view, so
        // host.findViewById reaches them.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        page = new SearchFragment();
        // commitNow attaches the fragment at once, and the idle runs any work it posted while
        // starting.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A book of the given number of lines. */
    private File book(String name, int lines) throws Exception {
        File file = folder.newFile(name);
        // Every line is "some words", so a search for "words" matches each line.
        Files.write(file.toPath(), Collections.nCopies(lines, "some words"), StandardCharsets.UTF_8);
        return file;
    }

    /** The start intent the book picker sends. */
    private Intent start(File... files) {
        ArrayList<BookModel> books = new ArrayList<>();
        for (File file : files) {
            BookModel book = new BookModel();
            // Id and title are both the file name, and the filter spinner later shows those
            // titles.
            book.setId(file.getName());
            book.setTitle(file.getName());
            book.setData(file.getAbsolutePath());
            book.setMimeType("text/plain");
            books.add(book);
        }
        // The service acts only on this start action, with the books under EXTRA_PARAM.
        return new Intent(host, ScanningTextFilesService.class).setAction("com.telrilio.mymedia.ACTION_START_SCAN")
                .putParcelableArrayListExtra("EXTRA_PARAM", books);
    }

    private void scan(File... files) {
        Intent intent = start(files);
        // Runs the scan on the test thread, as a finished scan; the idle then delivers the UI
        // updates it posted.
        Robolectric.buildService(ScanningTextFilesService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scanShowsOneNotificationTheForegroundOne() throws Exception {
        Intent intent = start(book("a.txt", 2));
        // After create() alone there is already one notification, flagged as a foreground service.
        ScanningTextFilesService service = Robolectric.buildService(ScanningTextFilesService.class, intent).create().get();
        NotificationManager manager = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertTrue((shown.get(0).flags & Notification.FLAG_FOREGROUND_SERVICE) != 0);

        service.onHandleIntent(intent);

        shown = shadowOf(manager).getAllNotifications();
        // Still one notification after the scan: the completion text replaces the foreground one
        // instead of adding a second.
        assertEquals(1, shown.size());
        assertEquals(host.getString(R.string.scanning_complete), shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void stoppingAScanShowsOneStopMessage() throws Exception {
        // 3000 lines keep the scan running long enough to stop it midway.
        Intent intent = start(book("long.txt", 3000));
        ScanningTextFilesService service = Robolectric.buildService(ScanningTextFilesService.class, intent).create().get();
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        // Spins until the worker's scan has begun, so the stop has something to stop.
        while (!ScanningTextFilesService.isRunning()) {
            Thread.sleep(5);
        }

        // The stop button asks for confirmation, and the positive button stops the scan.
        host.findViewById(R.id.stopScan).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Joining waits for the worker to leave onHandleIntent, and the second idle then shows
        // whatever the worker posted on its way out.
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ShadowToast.shownToastCount());
        // One toast joins the error text and the stop text with a newline.
        assertEquals(host.getString(R.string.scanning_error) + "\n" + host.getString(R.string.stop_scan),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookFilterShownAfterAScanIsTheOneUsed() throws Exception {
        scan(book("a.txt", 2), book("b.txt", 2));
        Spinner filter = host.findViewById(R.id.spinnerFilteBook);
        // Position 2 holds b.txt, as the later assertion on the selected item shows.
        filter.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();

        // A rescan rebuilds the filter list, which must keep b.txt selected.
        scan(book("c.txt", 2));
        page.search(host, "words");

        SearchParameters param = (SearchParameters) shadowOf(host).getNextStartedActivity()
                .getSerializableExtra("EXTRA_PARAM");
        assertEquals("b.txt", filter.getSelectedItem());
        // The search must use the book the spinner shows, not a stale or reset choice.
        assertEquals("b.txt", param.filterBook);
    }

    @Test
    public void bookScannedAgainAfterAStopHasEachHitOnce() throws Exception {
        // The shorter first line scores highest, so a second copy of it comes among the first hits.
        File file = book("mill.txt", 200);
        List<String> lines = Files.readAllLines(file.toPath());
        // Replacing line one with the bare query makes it the shortest matching line.
        lines.set(0, "words");
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        Intent intent = start(file);
        ScanningTextFilesService service = Robolectric.buildService(ScanningTextFilesService.class, intent).create().get();
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        TextView percent = host.findViewById(R.id.progressPercentText);
        // Waits, idling the looper so progress updates are delivered, until the scan reports a
        // percentage, so the stop lands after part of the book is indexed.
        while (percent.getText().length() == 0) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Stops the scan from outside the UI, with no dialog, and the join waits for the worker to
        // exit.
        ScanningTextFilesService.stopScan(host);
        worker.join();

        // Scans the same file again in full on the test thread, over what the stopped scan already
        // indexed.
        scan(file);
        page.search(host, "words");
        // The results activity is built from the intent the search started.
        Activity results = Robolectric.buildActivity(SearchActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();

        ExpandableListView list = results.findViewById(R.id.list);
        // Group 0 is the single book, and its child count is the number of hits listed under it.
        assertEquals(100, list.getExpandableListAdapter().getChildrenCount(0));
    }
}
