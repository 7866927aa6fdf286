/*
 * Checks search end to end: the scanning service indexes a three-line book, the search activity
 * queries it, and clicking the first hit starts the reader with the file, title, line number and
 * tagged hit text.
 */
package com.telrilio.mymedia.search_text;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.telrilio.mymedia.reader.ViewerTextActivity;
import com.telrilio.mymedia.service.ScanningTextFilesService;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/** A book indexed by the scanning service is searched; its hit opens the reader at the line. */
	@Test
	public void findsIndexedLineAndOpensReader() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File file = new File(app.getFilesDir(), "book.txt");
		// The match sits on the second of three lines, which is why the reader is expected to
		// receive page "2".
		Files.write(file.toPath(), "first line\nthe quick brown fox\nlast line\n".getBytes("UTF-8"));
		BookModel book = new BookModel();
		book.setData(file.getAbsolutePath());
		book.setTitle("book.txt");
		Intent scan = new Intent(app, ScanningTextFilesService.class).setAction("com.telrilio.mymedia.ACTION_START_SCAN")
				.putParcelableArrayListExtra("EXTRA_PARAM", new ArrayList<BookModel>(Arrays.asList(book)));
		// Only create() runs here, so the scan itself happens through the reflective call below.
		ScanningTextFilesService service = Robolectric.buildService(ScanningTextFilesService.class, scan).create().get();
		// IntentService would run this on its own thread.
		Method handle = ScanningTextFilesService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		// getDeclaredMethod finds only methods declared on ScanningTextFilesService itself, and
		// setAccessible lets a protected method be invoked.
		handle.setAccessible(true);
		handle.invoke(service, scan);

		SearchParameters param = new SearchParameters();
		param.maxResult = 10;
		// Both query words must be matched on the same line, and both come back wrapped in <B>
		// tags.
		param.query = "quick fox";
		Intent intent = new Intent(app, SearchActivity.class).putExtra("EXTRA_PARAM", param)
				.putStringArrayListExtra("EXTRA_BOOKS_LIST", new ArrayList<String>(Arrays.asList("book.txt")));
		// The books list names the title set on the model, so the search is limited to the indexed
		// book.
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		// Position 0 is the book, 1 its first hit.
		activity.listView.performItemClick(null, 1, 0);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewerTextActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(file.getAbsolutePath(), started.getStringExtra("fileName"));
		assertEquals("book.txt", started.getStringExtra("title"));
		// The page extra is the hit's line number as a string.
		assertEquals("2", started.getStringExtra("page"));
		// The words between the matches are kept untagged.
		assertEquals("the <B>quick</B> brown <B>fox</B>", started.getStringExtra("content"));
	}
}
