/*
 * Saves the currently selected video frame as a still image and shows that frame's time position,
 * using the frame list, retriever and buttons of TakePicturesGifActivity. onCreate prepares the
 * output folder and a reusable Formatter before updateInfo or a save can use them. A tap on save
 * hides the button and captures the frame and size on the UI thread. A worker thread then grabs
 * the frame, writes it, and posts back through handler to restore the button, report the result
 * and have the media scanner index the file.
 */
package com.telrilio.mymedia.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.telrilio.mymedia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Formatter;
import java.util.Locale;

public class TakePicturesPngActivity extends TakePicturesGifActivity {
	private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
	/**
	 * Shows "h:mm:ss" only when at least one hour is present, otherwise "mm:ss". Example: 3725000
	 * ms gives 3725 s, so seconds holds 3725 % 60 = 5, minutes holds 62 % 60 = 2, and time
	 * becomes the hours, 3725 / 3600 = 1, so the result is "1:02:05".
	 */
	private String formatTime(int millisec) {
		int time = millisec / 1000;
		int seconds = time % 60;
		int minutes = (time / 60) % 60;
		time /= 3600;
		// The Formatter appends to mFormatBuilder, so clearing it first stops each result from
		// carrying the previous one.
		mFormatBuilder.setLength(0);
		String tmp;
        if (time > 0) {
			tmp = mFormatter.format("%d:%02d:%02d", time, minutes, seconds)
					.toString();
		} else {
			tmp = mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
		return tmp;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
				+ File.separator + "All Images From Video");
		if (!outputDir.exists()) {
			outputDir.mkdirs();
		}
		mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
	}
	
	@Override
	protected void initSaveButton() {
		saveButton = (ImageButton)findViewById(R.id.menuSave);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Context toastContext = TakePicturesPngActivity.this;
				// The button is hidden so a second tap cannot start another save. Each outcome
				// below (no frame, file written, exception) makes it visible again.
				saveButton.setVisibility(View.GONE);
				// Read on the UI thread before the worker starts, so the worker uses the frame and
				// size shown at the moment of the tap.
				final int frame = currentFrame;
				// Resizing happens only when the chosen size differs from the default size in
				// either dimension.
				final boolean isResize = defaultWidth != gifWidth || defaultHeight != gifHeight;
				final int width = gifWidth;
				final int height = gifHeight;

				Log.i("isResize", "" + isResize);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// frameList holds milliseconds and getFrameAtTime takes microseconds.
							// The 1000L makes the product a long, since 3725000 ms times 1000 is
							// far past the int limit. frame is 1-based, hence frame - 1.
							long positionMs = frameList.get(frame - 1) * 1000L;
							Bitmap bitmap = retriever.getFrameAtTime(positionMs, MediaMetadataRetriever.OPTION_CLOSEST);
							// When there is no image for that time, the save ends quietly with the
							// button restored.
							if (bitmap == null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										saveButton.setVisibility(View.VISIBLE);
									}
								});
								return;
							}
							
							String extension;
							Bitmap.CompressFormat format;
							if (AdActivity.useJpegFormat) {
								extension = ".jpeg";
								format = Bitmap.CompressFormat.JPEG;
							} else {
								extension = ".png";
								format = Bitmap.CompressFormat.PNG;
							}
							// The timestamp suffix keeps repeated saves of the same track from
							// overwriting each other.
							// A "/" in the title is dropped, as it would name a folder.
							String fileName = (track.getTitle() + "_" + System.currentTimeMillis()).replaceAll("/", "");
							final File file = new File(outputDir, fileName + extension);
							Uri.fromFile(file);
							OutputStream stream = new FileOutputStream(file);
							try {
								if (isResize) {
									// Passing false as the filter scales by nearest neighbour,
									// without smoothing.
									Bitmap resized = Bitmap.createScaledBitmap(bitmap, width, height, false);
									// Quality 100 matters only for JPEG, because PNG is lossless
									// and ignores it.
									resized.compress(format, 100, stream);
								} else {
									bitmap.compress(format, 100, stream);
								}
								stream.flush();
							} finally {
								stream.close();
							}
							
							handler.post(new Runnable() {
								@Override
								public void run() {
									saveButton.setVisibility(View.VISIBLE);
									int resId;
									// Success is reported only when the file exists on disk, and
									// only then is the file scanned.
									if (file.exists()) {
										scanFile(file);
										resId = R.string.msg_saved_pictures_success;
									} else {
										resId = R.string.msg_saved_pictures_fail;
									}
									Toast.makeText(toastContext, resId, Toast.LENGTH_SHORT).show();
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							final String localizedMessage = e.getLocalizedMessage();
							handler.post(new Runnable() {
								@Override
								public void run() {
									saveButton.setVisibility(View.VISIBLE);
									// The exception's own text, when it has any, is shown before
									// the generic failure message.
									if (!TextUtils.isEmpty(localizedMessage)) {
										Toast.makeText(toastContext, localizedMessage, Toast.LENGTH_LONG).show();
									}
									Toast.makeText(toastContext, R.string.msg_saved_pictures_fail, Toast.LENGTH_SHORT)
											.show();
								}
							});
						}
					}
				}).start();
			}
		});
	}

	@Override
	protected void updateInfo() {
		// A missing list, or a frame outside 1 to size, leaves the text unchanged.
		if (frameList == null || currentFrame > frameList.size() || currentFrame < 1) {
			return;
		}
		
		infoText.setText(formatTime(frameList.get(currentFrame - 1)));
	}
	
	protected void scanFile(File file) {
		String filePath = file.getAbsolutePath();
        Context context = getApplicationContext();
        // From KitKat on, the single path is handed to MediaScannerConnection. Earlier versions
        // get a media-mounted broadcast for the file URI instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	String m[] = new String[] {
        		filePath
        	};
        	MediaScannerConnection.scanFile(context, m, null, null);
		} else {
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"+ filePath)));
		}
	}
}
