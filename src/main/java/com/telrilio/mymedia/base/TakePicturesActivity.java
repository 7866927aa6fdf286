/*
 * Shows a horizontal strip of video frames around a position in a track, and lets the user open
 * one frame on a separate screen. onCreate calls initialize, which reads the track and two
 * integers from the intent. It then creates the pictures folder, a two-thread pool and a frame
 * adapter backed by a MediaMetadataRetriever, and wires up the step spinner. Each spinner
 * selection stores the choice and rebuilds the frame times through refreshPictures. A RESULT_OK
 * from the picture screen sets hasNewPictures, and onDestroy then asks the media scanner to index
 * the folder.
 */
package com.telrilio.mymedia.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import app.media.adapter.FrameTimeAdapter;
import app.media.core.model.Track;
import app.media.core.util.MediaUtils;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.AppSettings;
import com.telrilio.mymedia.image.TakePicturesPictureActivity;
import com.telrilio.mymedia.views.HorizontalListView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TakePicturesActivity extends Activity {
    protected HorizontalListView pictureList;
    protected FrameTimeAdapter pictureAdapter;
    protected int trackIndex;
    protected int trackPosition;
    protected Track track;
    protected File outputFolder;
    protected ExecutorService executor;
    private Spinner secondsSpinner;
    private ArrayAdapter<String> secondsAdapter;
    private int previousSeconds;
    /**
     * Volatile because it is written in onActivityResult and read in onDestroy; it stays false
     * unless the picture screen returns RESULT_OK at least once.
     */
    protected volatile boolean hasNewPictures;
    /**
     * Number of frame times added on every refresh, whatever step is selected.
     */
    private int itemCount = 300;

    protected void initialize() {
        setContentView(R.layout.activity_take_pictures);
        final Intent intent = getIntent();
        track = intent.getParcelableExtra("EXTRA_TRACK");
        trackIndex = intent.getIntExtra("EXTRA_INDEX", 0);
        trackPosition = intent.getIntExtra("EXTRA_POSITION", 0);

        outputFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + File.separator + "All Images From Video");
        if (!outputFolder.exists()) {
            outputFolder.mkdirs();
        }
        Log.i("mPosition()", "" + trackIndex);
        Log.i("mDuration()", "" + trackPosition);
        // The pool is shared with the adapter for frame loading and is stopped with shutdownNow in
        // onDestroy.
        executor = Executors.newFixedThreadPool(2);
        pictureList = (HorizontalListView) findViewById(R.id.hlvTakePictures);
        // If the video cannot be opened, finish() is requested but setup continues; pictureAdapter
        // stays null, so refreshPictures returns at once.
        try {
            final Uri videoUri = Uri.fromFile(new File(track.getPath()));
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(TakePicturesActivity.this, videoUri);

            pictureAdapter = new FrameTimeAdapter(TakePicturesActivity.this, track, trackIndex, mmr, trackPosition, executor);
            pictureList.setAdapter(pictureAdapter);

        }catch (Exception e){
            e.printStackTrace();
            finish();
        }
        secondsSpinner = (Spinner)findViewById(R.id.spinnerSeconds);
        String[] secondsMenuItems = getResources().getStringArray(R.array.entries_take_pictures_menu);
        secondsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, secondsMenuItems);
        secondsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        secondsSpinner.setAdapter(secondsAdapter);
        final TakePicturesActivity activity = this;
        secondsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored twice: the preference is read back on the next launch,
                // and the AppSettings value is what refreshPictures switches on. It must be set
                // before refreshPictures runs, or the old step would be used.
                MediaUtils.saveInt(activity, "PREF_PNG_SECONDS", position);
                AppSettings.instance.setTakePicturesMenuPosition(activity, position);
                refreshPictures();
                previousSeconds = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // nothing to do
            }
        });
        // The default is entry 1 when nothing is saved; once the listener fires for this
        // selection, it builds the first list.
        previousSeconds = MediaUtils.getIntPreference(this, "PREF_PNG_SECONDS", 1);
        secondsSpinner.setSelection(previousSeconds);

    }

    protected void refreshPictures() {
        if (pictureAdapter == null || pictureList == null) return;
        pictureAdapter.clear();
        // Frame times start 300 ms before the current index and advance by the selected step
        int offset = -300;
        switch (AppSettings.takePicturesMenuPosition){
            case 0: {
                for (int i = 0; i< itemCount; i++){
                    pictureAdapter.add(trackIndex + offset);
                    offset += 1000;
                }
                break;
            }
            case 1: {
                for (int i = 0; i< itemCount; i++){
                    pictureAdapter.add(trackIndex + offset);
                    offset += 500;
                }
                break;
            }
            case 2: {
                for (int i = 0; i< itemCount; i++){
                    pictureAdapter.add(trackIndex + offset);
                    offset += 200;
                }
                break;
            }
            case 3: {
                for (int i = 0; i< itemCount; i++){
                    pictureAdapter.add(trackIndex + offset);
                    offset += 100;
                }
                break;
            }
        }
        pictureAdapter.notifyDataSetChanged();
        // Setting the adapter again resets the strip to the rebuilt list.
        pictureList.setAdapter(pictureAdapter);
        pictureList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ImageView itemImage = (ImageView) view.findViewById(R.id.imageTakePicturesRow);
                // Depends on the adapter tagging each row image with a Pair whose second element
                // is the loaded Bitmap; a tap on a frame that has not loaded yet does nothing.
                final Pair pair = (Pair) itemImage.getTag();
                Bitmap bitmap = (Bitmap) pair.second;
                if (bitmap != null) {
                    // The bitmap is handed over through a static field, not an intent extra, so
                    // the picture screen reads it from there.
                    TakePicturesPictureActivity.pendingBitmap = bitmap;
                    final TakePicturesActivity context = TakePicturesActivity.this;
                    final String trackName;
                    // Slashes are removed from the title before it is passed as EXTRA_TRACK.
                    trackName = context.track.getTitle().replaceAll("/", "");
                    // Request code 3232 is the only one onActivityResult acts on.
                    context.startActivityForResult(new Intent(context, TakePicturesPictureActivity.class).putExtra("EXTRA_TRACK", trackName), 3232);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3232: {
                    hasNewPictures = true;
                    break;
                }
            }
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initialize();
    }

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts frame tasks that are still running before the activity goes away.
        executor.shutdownNow();
        // Tell the media scanner about the output folder so that saved pictures are immediately available to the user.
        if (hasNewPictures) {
            final String outputPath = outputFolder.getAbsolutePath();
            final Context context = getApplicationContext();
            Toast.makeText(context, context.getString(R.string.msg_start_scanning_folder) + outputPath, Toast.LENGTH_SHORT).show();
            // From KitKat on, the folder path is scanned directly; older releases instead get an
            // ACTION_MEDIA_MOUNTED broadcast with a file URI built from the same path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(context, new String[]{outputPath}, null, null);
            } else {
                final Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
                Uri uri = Uri.parse("file://" + outputPath);
                mediaScanIntent.setData(uri);
                sendBroadcast(mediaScanIntent);
            }
        }
        super.onDestroy();
    }
}
