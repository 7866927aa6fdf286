package app.media.core.util;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.MyApp;
import com.telrilio.mymedia.base.MainActivity;
import com.telrilio.mymedia.base.SettingsActivity;
import com.telrilio.mymedia.reader.ViewerTextActivity;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Static helpers shared by the screens: preferences, formatting, views, intents and file work.
 * Every preference lives in the default SharedPreferences, so a value written on one screen is
 * read back on another.
 */
public class MediaUtils {

	/** Authority of the FileProvider declared in the manifest. */
	public static final String FILE_PROVIDER = "com.telrilio.mymedia.fileprovider";

	/** Broadcast that makes the folder pages reload after files were added or moved. */
	private static final String ACTION_UPDATE_FOLDERS = "com.telrilio.mymedia.ACTION_UPDATE_FOLDERS";

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static int getIntPreference(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void saveInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static String getStringPreference(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void saveStringPreference(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void putPrefBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	/**
	 * Seconds as "m:ss", or "h:mm:ss" from one hour on. For example 215 gives "3:35".
	 */
	public static String formatDuration(long seconds) {
		long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
		return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
				: String.format(Locale.US, "%d:%02d", m, s);
	}

	/** Byte count as a readable size such as "12 KB". */
	public static String formatSize(long bytes) {
		return FileUtils.byteCountToDisplaySize(bytes);
	}

	/** Bold HTML label put before a value in the info dialog, e.g. "<b>Artist:</b> ". */
	public static String formatLabel(String label) {
		return "<b>" + label + ":</b> ";
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/** Null-safe; the visibility changes at once so callers can read it right after. */
	public static void showView(View view) {
		if (view != null)
			view.setVisibility(View.VISIBLE);
	}

	public static void hideView(View view) {
		if (view != null)
			view.setVisibility(View.GONE);
	}

	public static void hideKeyboard(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** True when some activity can handle the intent. */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/** A short buzz of the given milliseconds marks the start of multi-select. */
	public static void enterMultiSelectMode(Activity activity, int millis) {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null && vibrator.hasVibrator())
			vibrator.vibrate(millis);
	}

	/** Tints the view's background with the colour; -1 (white) keeps it as it is. */
	public static void styleView(int color, View view) {
		if (view.getBackground() != null)
			view.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
	}

	/** Animates the bar when it is shown or hidden, leaving its visibility as the layout set it. */
	public static void setupPlayerBar(LinearLayout playerBar) {
		if (playerBar != null && playerBar.getParent() instanceof ViewGroup)
			((ViewGroup) playerBar.getParent()).setLayoutTransition(new LayoutTransition());
	}

	public static void launchApp(Activity activity, String packageName) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null)
			activity.startActivity(intent);
	}

	public static void showSettings(Activity activity) {
		activity.startActivity(new Intent(activity, SettingsActivity.class));
	}

	public static void showPrivacyPolicy(Context context) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.privacy_policy)
				.setMessage(R.string.privacy_policy_text)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	/**
	 * Changed settings are read when the pages are created, so the main screen is started anew.
	 * Called after onDestroy, hence the application context.
	 */
	public static void applySettings(Activity activity) {
		Context context = activity.getApplicationContext();
		context.startActivity(new Intent(context, MainActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/** File name without folder and extension. */
	public static String getFileName(String path) {
		return FilenameUtils.getBaseName(path);
	}

	/** Folder of the path, without a trailing separator. */
	public static String getParentPath(String path) {
		return FilenameUtils.getFullPathNoEndSeparator(path);
	}

	/** Extension without the dot. */
	public static String getExtension(String path) {
		return FilenameUtils.getExtension(path);
	}

	/** Drops the characters a file name cannot hold. */
	public static String sanitizeName(String name) {
		return name.replaceAll("[\\\\/:*?\"<>|]", "").trim();
	}

	public static boolean deleteFile(Context context, String path) {
		return FileUtils.deleteQuietly(new File(path));
	}

	/**
	 * Text types of the settings open in the reader; other files go to an app that views their
	 * type, or a toast says none can.
	 */
	public static void openFile(Activity activity, String path, String title, String mimeType) {
		if (MyApp.getInstance().hasTextType(path)) {
			activity.startActivity(new Intent(activity, ViewerTextActivity.class)
					.putExtra("fileName", path).putExtra("title", title));
			return;
		}
		Uri uri = FileProvider.getUriForFile(activity, FILE_PROVIDER, new File(path));
		Intent intent = new Intent(Intent.ACTION_VIEW)
				.setDataAndType(uri, TextUtils.isEmpty(mimeType) ? "*/*" : mimeType)
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if (isIntentAvailable(activity, intent))
			activity.startActivity(intent);
		else
			showToast(activity, R.string.msg_cannot_open_file);
	}

	/**
	 * Moves each (id, path) file into the folder off the UI thread and points its MediaStore row
	 * at the new path.
	 */
	public static void moveFiles(final Activity activity, final String dir, final ArrayList<Pair> pairs) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = true;
				for (Pair pair : pairs) {
					try {
						File moved = new File(dir, new File((String) pair.second).getName());
						FileUtils.moveFile(new File((String) pair.second), moved);
						ContentValues values = new ContentValues();
						values.put(MediaStore.MediaColumns.DATA, moved.getAbsolutePath());
						activity.getContentResolver().update(MediaStore.Files.getContentUri("external"),
								values, MediaStore.MediaColumns._ID + " = ?", new String[] { (String) pair.first });
					} catch (Exception e) {
						ok = false;
					}
				}
				finish(activity, ok ? R.string.files_moved : R.string.operation_failed, null);
			}
		}).start();
	}

	/** Copies the files into the folder off the UI thread; the copies are scanned. */
	public static void copyFiles(final Activity activity, final String dir, final ArrayList<String> paths) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = true;
				List<String> copies = new ArrayList<>();
				for (String path : paths) {
					try {
						File copy = new File(dir, new File(path).getName());
						FileUtils.copyFile(new File(path), copy);
						copies.add(copy.getAbsolutePath());
					} catch (Exception e) {
						ok = false;
					}
				}
				finish(activity, ok ? R.string.files_copied : R.string.operation_failed, copies);
			}
		}).start();
	}

	/** Packs the files into dir/name.zip off the UI thread. */
	public static void createArchive(final Activity activity, final String dir, final ArrayList<String> paths,
			final String name) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File archive = new File(dir, name + ".zip");
				try {
					zip(paths, archive);
					List<String> scan = new ArrayList<>();
					scan.add(archive.getAbsolutePath());
					finish(activity, R.string.archive_created, scan);
				} catch (Exception e) {
					finish(activity, R.string.operation_failed, null);
				}
			}
		}).start();
	}

	/** Packs the files into a zip in the cache folder and offers it to share. */
	public static void shareAsArchive(final Activity activity, final ArrayList<String> paths, final String name) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File archive = new File(activity.getCacheDir(), name + ".zip");
				try {
					zip(paths, archive);
				} catch (Exception e) {
					finish(activity, R.string.operation_failed, null);
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(Intent.ACTION_SEND).setType("application/zip")
								.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, FILE_PROVIDER, archive))
								.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						if (isIntentAvailable(activity, intent))
							activity.startActivity(Intent.createChooser(intent, name));
						else
							showToast(activity, R.string.cannot_share);
					}
				});
			}
		}).start();
	}

	private static void zip(List<String> paths, File archive) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
			for (String path : paths) {
				File file = new File(path);
				out.putNextEntry(new ZipEntry(file.getName()));
				try (InputStream in = new FileInputStream(file)) {
					IOUtils.copy(in, out);
				}
				out.closeEntry();
			}
		}
	}

	/** Scans the new files, tells the folder pages and shows the result on the UI thread. */
	private static void finish(final Activity activity, final int msgId, List<String> scan) {
		if (scan != null && !scan.isEmpty())
			MediaScannerConnection.scanFile(activity.getApplicationContext(), scan.toArray(new String[0]), null, null);
		activity.sendBroadcast(new Intent(ACTION_UPDATE_FOLDERS));
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showToast(activity, msgId);
			}
		});
	}
}
