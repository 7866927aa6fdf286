/*
 * Provides a track options screen that deletes a media file after confirmation, renames a track's
 * title and file name through a dialog, shows a file-info dialog built from media metadata and
 * file attributes, opens track pages, and moves a favorite to another playlist. onCreate reads the
 * track id, favorite flag and playlist name from the launching intent. The delete and rename
 * dialogs pass that id, together with the mediaType field, to MediaDbHelper and close the screen
 * once it reports success. The move option is shown only for favorites, and its result returns
 * through onActivityResult under REQ_CODE_MOVE_FILE, which broadcasts an update and finishes.
 */
package com.telrilio.mymedia.submenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.media.core.model.BookmarkType;
import app.media.core.model.MediaType;
import app.media.core.model.Track;
import app.media.core.util.ImageLoader;
import app.media.core.util.MediaUtils;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.MyApp;
import com.telrilio.mymedia.base.NewWindowActivity;
import com.telrilio.mymedia.db.MediaDbHelper;
import com.telrilio.mymedia.layout.MoveToOtherPlaylistActivity;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TrackOptionsActivity extends Activity {

	/**
	 * Request code that ties the move-to-playlist launch in onCreate to the check in
	 * onActivityResult; any other code, or a result other than RESULT_OK, leaves this screen open.
	 */
	protected final static int REQ_CODE_MOVE_FILE = 40;

	protected StringBuilder htmlBuffer = new StringBuilder();
	/**
	 * Id read from the launching intent; the delete and rename dialogs pass it, with mediaType, to
	 * MediaDbHelper.
	 */
	protected String trackId;
	/**
	 * Sent as the move screen's extra; the click listener reads this field when clicked, not when
	 * the listener is set, so it carries whatever the field holds at that moment.
	 */
	protected Track track;
	/**
	 * Defaults to false when the extra is absent, which hides the move option.
	 */
	protected boolean isFavorite;
	protected String playlistName;
	private View moveFavoriteSeparator;
	private TextView moveFavoriteView;
	/**
	 * Decides in showFileInfo whether metadata is read (MUSIC or VIDEO) or only file attributes
	 * are shown. onCreate does not set it, so while it is null showFileInfo takes the
	 * attributes-only path.
	 */
	protected MediaType mediaType;
	protected MyApp app;
	protected ImageLoader coverLoader;

	/**
	 * On OK, deleteMediaFile decides the outcome: true closes the screen, while false and any
	 * exception both show the same cannot-delete toast. Cancel only dismisses the dialog.
	 */
	protected void confirmDeleteFile(String title, final String filePath) {
		final Activity activity = this;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The trailing space lets the same text serve as the title and as the message prefix, so
		// the message reads "<delete title> <track title> ?" followed by the path on a new line.
		String titleAlert = getString(R.string.dialog_delete_from_media_title) + " ";
		builder.setTitle(titleAlert);
		builder.setMessage(titleAlert + title + " ?\n" + filePath);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					if (MediaDbHelper.deleteMediaFile(activity, mediaType, trackId, filePath)) {
						finish();
					} else {
						Toast.makeText(activity, R.string.cannot_delete_file, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(activity, R.string.cannot_delete_file, Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Deletes through MediaUtils with no confirmation and no database call, then finishes whatever
	 * the outcome; a null or empty path does nothing and keeps the screen open.
	 */
	protected void deleteTrackFile(String folderPath) {
		if (!TextUtils.isEmpty(folderPath)) {
			MediaUtils.deleteFile(this, folderPath);
			finish();
		}
	}

	protected void renameMedia(String title, final String path) {
		Log.i("renameMedia()", "");

		// Computed once from the path: it is the initial field value, the value restored when the
		// checkbox is cleared, and the baseline that decides fileChanged.
		final String filename = MediaUtils.getFileName(path);
		final Activity activity = this;

		@SuppressLint("InflateParams") View dialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_edit_title_filename,
				null
		);
		final EditText titleEdit = (EditText) dialogView.findViewById(R.id.titleEdit);
		final EditText fileNameEdit = (EditText) dialogView.findViewById(R.id.fileNameEdit);
		final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.fileNameCheckbox);
		// The saved state is restored before the listener below is attached, so this call does not
		// run onCheckedChanged.
		checkBox.setChecked(MediaUtils.getPrefBoolean(this, "CHECKBOX_FILENAME", false));

		titleEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// While checked, every keystroke copies the title verbatim into the file name
				// field, so typing "Song" leaves the field showing "Song".
				if (checkBox.isChecked()) {
					fileNameEdit.setText(s);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// When checked, the file name follows the title, so the field is locked.
				// Unchecking restores the original name and discards any mirrored text.
				fileNameEdit.setEnabled(!isChecked);
				if (!isChecked) {
					fileNameEdit.setText(filename);
				}
			}
		});

		// A null title throws at title.length(), which skips filling the file name field; the
		// empty catch still lets the dialog open.
		try {
			titleEdit.setText(title);
			titleEdit.setSelection(title.length());
			fileNameEdit.setText(filename);
			fileNameEdit.setSelection(filename.length());
		} catch (Exception e) {
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.rename);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// The checkbox state is saved whether or not the rename succeeds, and again on
					// cancel, so the next dialog opens with the last choice.
					MediaUtils.putPrefBoolean(activity, "CHECKBOX_FILENAME", checkBox.isChecked());
					String newTitle = titleEdit.getText().toString().trim();
					String newFileName = fileNameEdit.getText().toString().trim();
					// After trimming, blank input such as "  " counts as empty and shows the
					// empty-field toast. The dialog still closes, because AlertDialog buttons
					// dismiss it.
					if (!TextUtils.isEmpty(newTitle) && !TextUtils.isEmpty(newFileName)) {
						// The comparison runs on the trimmed text and is case-sensitive: an
						// original "a.mp3" kept as "a.mp3" gives false, while "A.mp3" gives true.
						boolean fileChanged = !newFileName.equals(filename);

						if (MediaDbHelper.renameMedia(
								activity, mediaType, trackId, newTitle, newFileName, path, fileChanged
						)) {
							finish();
						} else {
							Toast.makeText(activity, R.string.cannot_rename_file, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(activity, R.string.empty_field, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(activity, R.string.cannot_rename_file, Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						MediaUtils.putPrefBoolean(activity, "CHECKBOX_FILENAME", checkBox.isChecked());
						dialog.cancel();
					}
				})
				.setView(dialogView)
				.create()
				.show();
	}

	/**
	 * dialogTitle becomes the dialog title and titleDialog the HTML header of the message. An
	 * empty or null path shows nothing. Metadata rows come first for MUSIC and VIDEO; then all
	 * three branches append the same permission, date and path rows.
	 */
	protected void showFileInfo(String dialogTitle, String filePath, String titleDialog) {
		if (!TextUtils.isEmpty(filePath)) {
			// Each call builds its own message, starting with the given header
			StringBuilder htmlBuffer = new StringBuilder();
			htmlBuffer.append(titleDialog);
			File file = new File(filePath);
			String fullPath = file.getAbsolutePath();

			// Only these two types use the retriever; every other value, null included, goes to
			// the attributes-only branch below.
			if (mediaType == MediaType.MUSIC || mediaType == MediaType.VIDEO) {
				MediaMetadataRetriever mRetriever = null;
				try {
					mRetriever = new MediaMetadataRetriever();
					// The stream only supplies the descriptor to the retriever and is closed right
					// after, also when the retriever rejects the file.
					try (FileInputStream iStream = new FileInputStream(file)) {
						mRetriever.setDataSource(iStream.getFD());
					}

					String info;
					String title;
					String artist;

					// Each tag adds a row only when it is non-empty, so missing tags leave no row
					// rather than a blank label.
					if (!TextUtils.isEmpty(info = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR))) {
						htmlBuffer.append(MediaUtils.formatLabel(getString(R.string.author)));
						htmlBuffer.append(info).append("<br>");
					}

					if (!TextUtils.isEmpty(artist = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST))) {
						htmlBuffer.append(MediaUtils.formatLabel(getString(R.string.artist)));
						htmlBuffer.append(artist).append("<br>");
					}

					if (!TextUtils.isEmpty(title = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))) {
						htmlBuffer.append(MediaUtils.formatLabel(getString(R.string.album)));
						htmlBuffer.append(title).append("<br>");
					}

					if (!TextUtils.isEmpty(info = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER))) {
						htmlBuffer.append(MediaUtils.formatLabel(getString(R.string.composer)));
						htmlBuffer.append(info).append("<br>");
					}

					if (!TextUtils.isEmpty(info = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER))) {
						htmlBuffer.append(MediaUtils.formatLabel(getString(R.string.track_numbers)));
						htmlBuffer.append(info).append("<br>");
					}

					// The retriever's raw string is appended with no unit added.
					if (!TextUtils.isEmpty(info = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE))) {
						htmlBuffer.append(MediaUtils.formatLabel(getString(R.string.bitrate)));
						htmlBuffer.append(info).append("<br>");
					}

					if (!TextUtils.isEmpty(info = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER))) {
						htmlBuffer.append(MediaUtils.formatLabel(getString(R.string.disc_number)));
						htmlBuffer.append(info).append("<br>");
					}

					if (!TextUtils.isEmpty(info = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH))) {
						htmlBuffer.append(MediaUtils.formatLabel(getString(R.string.video_width)));
						htmlBuffer.append(info).append("<br>");
					}

					if (!TextUtils.isEmpty(info = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))) {
						htmlBuffer.append(MediaUtils.formatLabel(getString(R.string.video_height)));
						htmlBuffer.append(info).append("<br>");
					}

					// The retriever reports "yes" or "no"; these map to localized strings, any
					// other value is shown as is, and a missing value is shown as no.
					if (!TextUtils.isEmpty(info = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO))) {
						if (info.equalsIgnoreCase("yes")) {
							info = getString(R.string.yes);
						} else if (info.equalsIgnoreCase("no")) {
							info = getString(R.string.no);
						}

						htmlBuffer.append(MediaUtils.formatLabel(getString(R.string.has_audio)));
						htmlBuffer.append(info).append("<br>");
					} else {
						htmlBuffer.append(MediaUtils.formatLabel(getString(R.string.has_audio)));
						htmlBuffer.append(getString(R.string.no)).append("<br>");
					}

					if (!TextUtils.isEmpty(info = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
						if (info.equalsIgnoreCase("yes")) {
							info = getString(R.string.yes);
						} else if (info.equalsIgnoreCase("no")) {
							info = getString(R.string.no);
						}

						htmlBuffer.append(MediaUtils.formatLabel(getString(R.string.has_video)));
						htmlBuffer.append(info).append("<br>");
					} else {
						htmlBuffer.append(MediaUtils.formatLabel(getString(R.string.has_video)));
						htmlBuffer.append(getString(R.string.no)).append("<br>");
					}

					String canRead;
					String canWrite;
					String canExecute;

					// These rows report this process's access to the file, as File.canRead,
					// canWrite and canExecute return it.
					if (file.canRead()) {
						canRead = getString(R.string.yes);
					} else {
						canRead = getString(R.string.no);
					}

					htmlBuffer.append(MediaUtils.formatLabel(getString(R.string.can_read)));
					htmlBuffer.append(canRead).append("<br>");

					if (file.canWrite()) {
						canWrite = getString(R.string.yes);
					} else {
						canWrite = getString(R.string.no);
					}

					htmlBuffer.append(MediaUtils.formatLabel(getString(R.string.can_write)));
					htmlBuffer.append(canWrite).append("<br>");

					if (file.canExecute()) {
						canExecute = getString(R.string.yes);
					} else {
						canExecute = getString(R.string.no);
					}

					htmlBuffer.append(MediaUtils.formatLabel(getString(R.string.can_execute)));
					htmlBuffer.append(canExecute).append("<br>");

					// File.lastModified returns 0 when the file is missing or unreadable, which
					// formats as the epoch in the local time zone.
					Date date = new Date(file.lastModified());
					// Shows the day without a leading zero, the month abbreviated in the default
					// locale, and 24-hour time in parentheses.
					SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy (HH:mm)", Locale.getDefault());
					String lastModifyDate = sdf.format(date);

					htmlBuffer.append(MediaUtils.formatLabel(getString(R.string.modified)));
					htmlBuffer.append(lastModifyDate).append("<br>");

					if (!TextUtils.isEmpty(fullPath)) {
						htmlBuffer.append(MediaUtils.formatLabel(getString(R.string.fullPath)));
						htmlBuffer.append(fullPath).append("<br>");
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					// String concatenation turns a null dialogTitle into the text "null" rather
					// than leaving the title empty.
					builder.setTitle("" + dialogTitle);
					// Html.fromHtml parses the buffer, so each <br> starts a new row and the
					// labels keep the markup that formatLabel gives them.
					builder.setMessage(Html.fromHtml(htmlBuffer.toString()));
					builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				} catch (Exception e) {
					e.printStackTrace();

					String canRead;
					String canWrite;
					String canExecute;

					if (file.canRead()) {
						canRead = getString(R.string.yes);
					} else {
						canRead = getString(R.string.no);
					}

					htmlBuffer.append(MediaUtils.formatLabel(getString(R.string.can_read)));
					htmlBuffer.append(canRead).append("<br>");

					if (file.canWrite()) {
						canWrite = getString(R.string.yes);
					} else {
						canWrite = getString(R.string.no);
					}

					htmlBuffer.append(MediaUtils.formatLabel(getString(R.string.can_write)));
					htmlBuffer.append(canWrite).append("<br>");

					if (file.canExecute()) {
						canExecute = getString(R.string.yes);
					} else {
						canExecute = getString(R.string.no);
					}

					htmlBuffer.append(MediaUtils.formatLabel(getString(R.string.can_execute)));
					htmlBuffer.append(canExecute).append("<br>");

					Date date = new Date(file.lastModified());
					SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy (HH:mm)", Locale.getDefault());
					String lastModifyDate = sdf.format(date);

					htmlBuffer.append(MediaUtils.formatLabel(getString(R.string.modified)));
					htmlBuffer.append(lastModifyDate).append("<br>");

					if (!TextUtils.isEmpty(fullPath)) {
						htmlBuffer.append(MediaUtils.formatLabel(getString(R.string.fullPath)));
						htmlBuffer.append(fullPath).append("<br>");
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("" + dialogTitle);
					builder.setMessage(Html.fromHtml(htmlBuffer.toString()));
					builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				} finally {
					// Runs on success and on failure; mRetriever is null here only when its
					// constructor threw.
					if (mRetriever != null) {
						try {
							mRetriever.release();
							Log.i("mRetriever", "mRetriever release()");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Log.i("mRetriever", "mRetriever is null");
					}
				}
			} else {
				// Other media types skip the retriever entirely and show only the attribute rows.
				String canRead;
				String canWrite;
				String canExecute;

				if (file.canRead()) {
					canRead = getString(R.string.yes);
				} else {
					canRead = getString(R.string.no);
				}

				htmlBuffer.append(MediaUtils.formatLabel(getString(R.string.can_read)));
				htmlBuffer.append(canRead).append("<br>");

				if (file.canWrite()) {
					canWrite = getString(R.string.yes);
				} else {
					canWrite = getString(R.string.no);
				}

				htmlBuffer.append(MediaUtils.formatLabel(getString(R.string.can_write)));
				htmlBuffer.append(canWrite).append("<br>");

				if (file.canExecute()) {
					canExecute = getString(R.string.yes);
				} else {
					canExecute = getString(R.string.no);
				}

				htmlBuffer.append(MediaUtils.formatLabel(getString(R.string.can_execute)));
				htmlBuffer.append(canExecute).append("<br>");

				Date date = new Date(file.lastModified());
				SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy (HH:mm)", Locale.getDefault());
				String lastModifyDate = sdf.format(date);

				htmlBuffer.append(MediaUtils.formatLabel(getString(R.string.modified)));
				htmlBuffer.append(lastModifyDate).append("<br>");

				if (!TextUtils.isEmpty(fullPath)) {
					htmlBuffer.append(MediaUtils.formatLabel(getString(R.string.fullPath)));
					htmlBuffer.append(fullPath).append("<br>");
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("" + dialogTitle);
				builder.setMessage(Html.fromHtml(htmlBuffer.toString()));
				builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}
	}

	/**
	 * Opens the page of the given type for track in a new window, with a fade between the screens.
	 */
	protected void openTrackPage(BookmarkType type, Track track) {
		// The track goes in as a Parcelable, and the page type under EXTRA_PAGE tells the new
		// window which page to show.
		startActivity(
				new Intent(this, NewWindowActivity.class)
						.putExtra("EXTRA_TRACK", track)
						.putExtra("EXTRA_PAGE", type)
		);
		// Called right after startActivity, so the fade applies to this launch.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful move broadcasts ACTION_UPDATE_MAIN_FAVORITE, and it does so before
		// finishing, so the listeners hear of the change as this screen closes.
		if (requestCode == REQ_CODE_MOVE_FILE && resultCode == RESULT_OK) {
			sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// This key is read here as a String id. The intents this class sends put a Parcelable
		// track under the same key, so each receiver must read it with the matching type.
		trackId = intent.getStringExtra("EXTRA_TRACK");
		// A missing flag reads as false, so the move option stays hidden.
		isFavorite = intent.getBooleanExtra("EXTRA_IS_FAVORITE", false);
		playlistName = intent.getStringExtra("EXTRA_PLAYLIST_NAME");

		app = MyApp.getInstance();
		coverLoader = app.getImageLoader();

		moveFavoriteView = (TextView) findViewById(R.id.moveFavorite);
		moveFavoriteSeparator = findViewById(R.id.moveFavoriteSep);

		// The option and its separator are toggled together, so the separator never shows without
		// the option.
		if (isFavorite) {
			moveFavoriteView.setVisibility(View.VISIBLE);
			moveFavoriteSeparator.setVisibility(View.VISIBLE);
			moveFavoriteView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Launched for a result so that the move screen's outcome returns to
					// onActivityResult under REQ_CODE_MOVE_FILE.
					startActivityForResult(
							new Intent(TrackOptionsActivity.this, MoveToOtherPlaylistActivity.class)
									.putExtra("EXTRA_TRACK", track),
							REQ_CODE_MOVE_FILE
					);
				}
			});
		} else {
			moveFavoriteView.setVisibility(View.GONE);
			moveFavoriteSeparator.setVisibility(View.GONE);
		}
	}
}
