/*
 * Robolectric tests of MediaUtils covering the preference helpers, duration formatting, and
 * moving, copying and zipping two small text files in a temporary folder. Each file test starts
 * the operation, then waitFor polls until the expected output file exists with content. Finally
 * waitFor runs the main looper so that posted messages have run before the assertions.
 */
package app.media.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Pair;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Activity activity;
	private File a, b, dir;

	@Before
	public void setUp() throws Exception {
		// A plain Activity is enough as the Context these helpers take.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The TemporaryFolder rule gives each test fresh files and a fresh target folder and
		// deletes them afterwards, so the file tests never see each other's output.
		a = tmp.newFile("a.txt");
		b = tmp.newFile("b.mp3");
		FileUtils.writeStringToFile(a, "alpha", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(b, "beta", StandardCharsets.UTF_8);
		dir = tmp.newFolder("target");
	}

	/** Values written where one screen saves them are read back where another reads them. */
	@Test
	public void preferencesShareTheDefaultStore() {
		MediaUtils.saveInt(activity, "SELECTED_PAGE", 2);
		MediaUtils.saveStringPreference(activity, "text_types", "txt md");
		MediaUtils.putPrefBoolean(activity, "show_privacy_policy", false);
		// Reads through the application context with a default of 4, so getting 2 shows the value
		// was stored and not defaulted.
		assertEquals(2, MediaUtils.getIntPreference(activity.getApplicationContext(), "SELECTED_PAGE", 4));
		assertEquals("txt md", MediaUtils.getStringPreference(activity, "text_types", "txt xml csv log"));
		assertFalse(MediaUtils.getPrefBoolean(activity, "show_privacy_policy", true));
		// Reading the default SharedPreferences directly shows that saveInt writes to the default
		// store.
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("SELECTED_PAGE", 0));
	}

	@Test
	public void formatsSecondsAsClockTime() {
		// Seconds are zero-padded and leading minutes are not: 215 is 3×60+35, giving 3:35, and
		// 3725 is 3600+2×60+5, which adds an hour field, giving 1:02:05.
		assertEquals("0:00", MediaUtils.formatDuration(0));
		assertEquals("3:35", MediaUtils.formatDuration(215));
		assertEquals("1:02:05", MediaUtils.formatDuration(3725));
	}

	@Test
	public void movesFilesIntoTheFolder() throws Exception {
		// Each pair passed to moveFiles carries an id string first and the source path second.
		ArrayList<Pair> pairs = new ArrayList<>();
		pairs.add(Pair.create("1", a.getPath()));
		pairs.add(Pair.create("2", b.getPath()));
		MediaUtils.moveFiles(activity, dir.getPath(), pairs);
		File movedB = new File(dir, "b.mp3");
		// Only the later file in the list is awaited; the assertions below still require both
		// moves to have happened.
		waitFor(movedB);
		assertFalse(a.exists() || b.exists());
		assertEquals("alpha", FileUtils.readFileToString(new File(dir, "a.txt"), StandardCharsets.UTF_8));
		assertEquals("beta", FileUtils.readFileToString(movedB, StandardCharsets.UTF_8));
	}

	@Test
	public void copiesFilesIntoTheFolder() throws Exception {
		MediaUtils.copyFiles(activity, dir.getPath(), new ArrayList<>(Arrays.asList(a.getPath(), b.getPath())));
		File copyB = new File(dir, "b.mp3");
		waitFor(copyB);
		// Unlike the move, the copy must leave both source files in place.
		assertTrue(a.exists() && b.exists());
		assertEquals("alpha", FileUtils.readFileToString(new File(dir, "a.txt"), StandardCharsets.UTF_8));
		assertEquals("beta", FileUtils.readFileToString(copyB, StandardCharsets.UTF_8));
	}

	@Test
	public void zipsFilesIntoNamedArchive() throws Exception {
		MediaUtils.createArchive(activity, dir.getPath(), new ArrayList<>(Arrays.asList(a.getPath(), b.getPath())), "pack");
		File zip = new File(dir, "pack.zip");
		waitFor(zip);
		try (ZipFile zf = new ZipFile(zip)) {
			// Entries are the bare file names in the order the paths were given, with no folder
			// prefix.
			assertArrayEquals(new String[] { "a.txt", "b.mp3" },
					zf.stream().map(e -> e.getName()).toArray(String[]::new));
			assertEquals("beta", IOUtils.toString(zf.getInputStream(zf.getEntry("b.mp3")), StandardCharsets.UTF_8));
		}
	}

	/** The work runs on its own thread: waits until it has finished and its toast is posted. */
	private void waitFor(File file) throws InterruptedException {
		// Polls at most 100 times at 50 ms each, about five seconds, and stops once the file
		// exists with a nonzero length. A file that never appears only ends the loop, and the
		// assertions then fail.
		for (int i = 0; i < 100 && !(file.exists() && file.length() > 0); i++)
			Thread.sleep(50);
		// A file can exist and grow before the operation finishes, so a further 200 ms pass before
		// the looper is run.
		Thread.sleep(200);
		// In Robolectric's paused looper mode, main-looper messages posted from another thread run
		// only when the test idles the looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
