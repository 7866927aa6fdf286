/*
 * Shows the frames of a GIF one at a time and lets the user play, step or seek through them and
 * save the shown frame as a picture. onCreate builds the views and queues GifLoadTask on a
 * single-thread executor, and GifSetupTask wires up the decoded result on the UI thread. The same
 * executor later runs playRunnable. The package-private fields are the state shared with the
 * helper classes, read and written from the UI thread, the executor thread and save threads, hence
 * the volatile frame fields.
 */
package com.telrilio.mymedia.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import media.image.gif.decoder.GifDecoder;

import com.telrilio.mymedia.R;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TakePicturesFromGifActivity extends Activity implements View.OnClickListener{


    String gifPath;
    String fileName;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private LinearLayout navBar;
    private RelativeLayout rootLayout;
    Handler uiHandler;
    File outputDir;
    /**
     * Set by GifLoadTask once decoding finishes; null until then.
     */
    volatile GifDecoder decoder;
    /**
     * The frame on screen; SaveBitmapTask writes this bitmap.
     */
    volatile Bitmap currentFrame;

    volatile boolean playing = false;
    /**
     * Index of the frame on screen, from 0 to maxIndex; the seek listener sets it and the play
     * loop advances it.
     */
    volatile int frameIndex = 0;
    /**
     * Delay of the frame on screen as the decoder reports it; the play loop sleeps on it.
     */
    volatile int frameDelay;
    volatile int maxIndex;
    /**
     * Turns true only after decoding succeeds; until then taps on the screen leave the navigation
     * bar alone.
     */
    volatile boolean loaded;

    ImageView previewImage;
    ImageButton saveButton;
    ImageButton playButton;
    ProgressBar progressBar;

    SeekBar seekBar;

    TextView fromLabel;
    TextView toLabel;

    ExecutorService executor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.uiHandler = new Handler();
        // Saved frames go to an "All Images From GIF" folder under the public Pictures directory,
        // created here if missing.
        this.outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "All Images From GIF");
        if (!outputDir.exists()){
            outputDir.mkdirs();
        }


        // The GIF path arrives in the "EXTRA_INDEX" extra.
        gifPath = getIntent().getStringExtra("EXTRA_INDEX");
        // The base name lies between the last "/" and the last ".", e.g.
        // "/sdcard/Download/cat.gif" gives "cat", the prefix of saved file names.
        fileName = gifPath.substring(gifPath.lastIndexOf("/") + 1, gifPath.lastIndexOf("."));

        setContentView(R.layout.activity_take_picture_from_gif);

        previewImage = (ImageView) findViewById(R.id.imageview);
        final Button closeButton = (Button) findViewById(R.id.close);
        closeButton.setOnClickListener(this);


        this.rootLayout = (RelativeLayout) findViewById(R.id.main_root);
        this.navBar = (LinearLayout) findViewById(R.id.navBottom);
        // A do-nothing handler makes the bar consume its own taps, so they don't reach the root
        // handler below and hide the bar.
        this.navBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        this.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loaded) {
                    navBar.setVisibility(navBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        });

        this.saveButton = (ImageButton) findViewById(R.id.menuSave);

        this.playButton = (ImageButton) findViewById(R.id.menuPlay);
        this.prevButton = (ImageButton) findViewById(R.id.prevButton);
        this.nextButton = (ImageButton) findViewById(R.id.nextButton);

        this.prevButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        this.progressBar = (ProgressBar)findViewById(R.id.progress);

        this.seekBar = (SeekBar) findViewById(R.id.seekBar);

        this.fromLabel = (TextView)findViewById(R.id.secondFrom);
        this.toLabel = (TextView)findViewById(R.id.secondTo);


        // One thread serves both jobs in queue order, so the play loop can only start after
        // loading has returned.
        executor = Executors.newSingleThreadExecutor();
        executor.execute(new GifLoadTask(this));


    }

    @Override
    protected void onDestroy() {
        // Clearing the flag ends the play loop on its next pass; the thread then ends too.
        playing = false;
        executor.shutdown();
        super.onDestroy();
    }

    protected void scanFileToGallery(File file){
        String filePath = file.getAbsolutePath();
        Context c = getApplicationContext();

        // On KitKat and later the file goes to the media scanner; older releases get an
        // ACTION_MEDIA_MOUNTED broadcast carrying the file URI instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(c, new String[] {filePath}, null, null);
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + filePath)));
        }

    }

    // Steps through the frames while playing, wrapping around after the last one.
    Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            while (playing) {

                // The seek bar is updated through uiHandler because views may only be touched on
                // the UI thread; its listener then loads the frame and delay for frameIndex.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        seekBar.setProgress(frameIndex);
                    }
                });
                // frameDelay belongs to the frame last shown. Zero, as many GIFs give, waits 100 ms
                // as browsers do. An interrupt is logged and the loop goes on.
                try {
                    Thread.sleep(frameDelay > 0 ? frameDelay : 100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Wraps after the last frame: with maxIndex 9, index 10 becomes 0.
                frameIndex++;

                if (frameIndex > maxIndex) {
                    frameIndex = 0;
                }

            }

            // The prev and next buttons or a drag clear playing without changing the icon, so the
            // loop restores the play icon itself on exit.
            playing = false;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    playButton.setImageResource(R.drawable.ic_menu_play);
                }
            });

        }
    };

    @Override
    public void onBackPressed() {
        // Back first hides a visible navigation bar and closes the activity only when the bar is
        // already hidden.
        if (navBar.getVisibility() == View.VISIBLE){
            navBar.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.close:
                finish();
                break;
            // Stepping stops playback and clamps the index to 0..maxIndex, e.g. prev at frame 0
            // stays at 0; setProgress hands the index to the seek listener, which shows that
            // frame.
            case R.id.prevButton:
                playing = false;
                frameIndex--;
                if (frameIndex <= 0){
                    frameIndex = 0;
                }
                seekBar.setProgress(frameIndex);
                break;
            case R.id.nextButton:
                playing = false;
                frameIndex++;
                if (frameIndex > maxIndex){
                    frameIndex = maxIndex;
                }
                seekBar.setProgress(frameIndex);
                break;
        }
    }
}
