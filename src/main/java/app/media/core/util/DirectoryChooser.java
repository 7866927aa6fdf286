/*
 * Offers a folder picker rooted at external storage, rebuilding a list dialog for the current
 * folder on each step. The current folder lives in the instance and survives between show calls,
 * so a second show on the same chooser opens where the last one stopped. Only OK reports a folder.
 */
package app.media.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ArrayAdapter;

import com.telrilio.mymedia.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Dialog that browses folders from external storage. A tap on ".." goes up, on a name goes
 * into that folder; OK hands the current folder's path to the listener.
 */
public class DirectoryChooser {

	public interface OnDirectoryChosenListener {
		void onDirectoryChosen(String directory);
	}

	private final Activity activity;
	private final OnDirectoryChosenListener listener;
	private final File root = Environment.getExternalStorageDirectory();
	private File current = root;

	public DirectoryChooser(Activity activity, OnDirectoryChosenListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void show() {
		final ArrayList<String> names = new ArrayList<>();
		// listFiles gives null for a folder it cannot read, which then shows as empty apart from
		// "..".
		File[] files = current.listFiles();
		if (files != null)
			for (File f : files)
				if (f.isDirectory() && !f.isHidden())
					names.add(f.getName());
		Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
		// At the root no upward entry is added, so the list starts directly with its subfolders.
		if (!current.equals(root))
			names.add(0, "..");
		new AlertDialog.Builder(activity)
				.setTitle(current.getAbsolutePath())
				.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String name = names.get(which);
								// The tapped dialog closes and show opens a fresh one for the new
								// folder. names is final, so the handler indexes the same list the
								// adapter shows.
								current = name.equals("..") ? current.getParentFile() : new File(current, name);
								show();
							}
						})
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onDirectoryChosen(current.getAbsolutePath());
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
