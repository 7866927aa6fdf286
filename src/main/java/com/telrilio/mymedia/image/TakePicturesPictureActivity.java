/*
 * Shows a single bitmap, handed over through the static pendingBitmap, in a zoomable view and lets
 * the user save it or close. Saving runs on a new thread that writes the bitmap under the public
 * Pictures folder, named from the "EXTRA_TRACK" extra plus the current time. The outcome is posted
 * back through handler, and a successful save sets RESULT_OK and closes the screen. onDestroy
 * clears pendingBitmap.
 */
package com.telrilio.mymedia.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.base.AdActivity;
import com.polites.android.GestureImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class TakePicturesPictureActivity extends Activity {
    /**
     * The caller sets this before starting the activity; being static, it passes the bitmap
     * without putting it in the intent, and the save thread reads it again.
     */
    public static volatile Bitmap pendingBitmap;
    private String trackName;
    private File outputDir;
    private Handler handler;
    private GestureImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        this.handler = new Handler();
        // Saved pictures go to an "All Images From Video" folder under the public Pictures
        // directory.
        this.outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "All Images From Video");

        this.trackName = getIntent().getStringExtra("EXTRA_TRACK");
        setContentView(R.layout.activity_take_picture_picture);

        // With no bitmap there is nothing to show, so the screen closes at once; return skips
        // wiring the views.
        if (pendingBitmap == null) {
            finish();
            return;
        }

        this.imageView = (GestureImageView) findViewById(R.id.imageTakePictures);
        imageView.setImageBitmap(pendingBitmap);

        Button cancelButton = (Button) findViewById(R.id.close);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        final Button saveButton = (Button) findViewById(R.id.save);
        final TakePicturesPictureActivity activity = this;
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled until the posted outcome re-enables it, so one save
                // runs at a time from this screen.
                saveButton.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // PNG by default, JPEG when AdActivity.useJpegFormat is set; the
                            // extension follows the chosen format.
                            String dest = ".png";
                            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
                            if (AdActivity.useJpegFormat) {
                                dest = ".jpeg";
                                compressFormat = Bitmap.CompressFormat.JPEG;
                            }

                            // For example, track "clip" with JPEG chosen gives
                            // "clip_<millis>.jpeg".
                            final String fileName = trackName + "_" + System.currentTimeMillis();

                            final File file = new File(outputDir, fileName + dest);

                            OutputStream fout = new FileOutputStream(file);
                            try {
                                TakePicturesPictureActivity.pendingBitmap.compress(compressFormat, 100, fout);
                                fout.flush();
                            } finally {
                                // Closing in finally releases the file even when compress or flush
                                // throws; that exception then reaches the catch below.
                                fout.close();
                            }
                            // Toasts, setResult and finish go through handler because they must
                            // run on the UI thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    saveButton.setEnabled(true);
                                    // A saved file closes the screen; otherwise it stays open so
                                    // the user can try again.
                                    if (file.exists()) {
                                        Toast.makeText(activity, R.string.msg_saved_pictures_success, Toast.LENGTH_SHORT).show();
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    } else {
                                        Toast.makeText(activity, R.string.msg_saved_pictures_fail, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                            // The localized message may be null or empty; then only the generic
                            // failure toast appears.
                            final String msg = e.getLocalizedMessage();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    saveButton.setEnabled(true);
                                    if (!TextUtils.isEmpty(msg)) {
                                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                                    }
                                    Toast.makeText(activity, R.string.msg_saved_pictures_fail, Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    }
                }).start();
            }
        });


    }

    @Override
    protected void onDestroy() {
        // Dropping the static reference lets the bitmap be freed once this screen is gone; a later
        // launch without a fresh bitmap closes at once.
        pendingBitmap = null;
        super.onDestroy();
    }
}
