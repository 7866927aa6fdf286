/*
 * Previews a series of video frames starting near a given time, lets the user choose a frame range
 * and an output size, and hands these to a GIF-building service. initViews reads the track and
 * start time from the intent, opens a MediaMetadataRetriever and starts playback. Playback and
 * single-frame loads (FrameLoader, FrameUpdater) all run on one single-thread executor and post
 * their bitmaps to the UI thread through handler. The shared cancelRequested flag makes the
 * playback loop stop before a queued frame load runs. startFrame and endFrame mirror the slider,
 * and lastFrame and currentFrame track the shown position.
 */
package com.telrilio.mymedia.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.media.core.model.Track;
import app.media.core.util.MediaUtils;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.service.CreateGifService;
import com.telrilio.mymedia.views.RangeSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class TakePicturesGifActivity extends Activity implements View.OnClickListener {

    /**
     * Opened in initViews on the track's file and shared by the playback task and FrameLoader;
     * released in onDestroy.
     */
    protected MediaMetadataRetriever retriever;
    /**
     * Base time in milliseconds from EXTRA_INDEX; every entry of frameList is offset from it.
     */
    protected int trackIndex;
    protected File outputDir;
    /**
     * Milliseconds the playback loop sleeps after each frame; playFrames overwrites it for the
     * chosen option.
     */
    private int frameDelay = 10;// Delay mili second de frame a frame
    protected AtomicBoolean cancelRequested = new AtomicBoolean();// importante, para detener el loop de lectura de frames
    /**
     * True while the playback task is looping; onClick uses it to decide between pausing and
     * starting.
     */
    private AtomicBoolean running = new AtomicBoolean();
    private Spinner secondsSpinner;
    private ArrayAdapter<String> spinnerAdapter;
    private String secondsLabel;
    protected RangeSeekBar<Integer> rangeSlider;
    /**
     * 1-based number of the frame last requested or shown.
     */
    protected volatile int currentFrame = 0;
    /**
     * Spinner index 0 to 5; it selects fps, totalFrames and the timestamp step.
     */
    private int secondsOption = 1;
    private int fps = 2;
    /**
     * Size of frameList and the slider's upper bound.
     */
    protected int totalFrames = 120;
    /**
     * startFrame and endFrame are the 1-based, inclusive selection, kept equal to the slider
     * handles.
     */
    private int startFrame = 1;
    private int endFrame = 120;
    protected Track track;
    protected TextView infoText;
    TextView currentText;
    private TextView fromText;
    private TextView toText;
    private TextView resolutionText;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private ImageButton settingsButton;
    protected ImageButton saveButton;
    private ImageButton playButton;
    private LinearLayout secondLayout;
    protected ExecutorService executor;
    protected Handler handler;
    /**
     * 0-based position the next playback starts from. It is updated by playback and by moves of
     * the start handle. currentFrame is the 1-based number of the frame shown.
     */
    protected volatile int lastFrame = 0;
    /**
     * Timestamps in milliseconds, one per frame, indexed from 0; rebuilt by playFrames and also
     * sent to the GIF service.
     */
    protected ArrayList<Integer> frameList;
    protected ImageView frameView;
    /**
     * Valores de la resolución de los frames
     */
    protected int gifWidth, gifHeight, defaultWidth, defaultHeight;
    /**
     * Tells the prev and next buttons which handle they move; set by whichever handle last
     * changed.
     */
    protected boolean minHandleActive = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        // Destino Local
        outputDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + File.separator + "All Images GIF From Video");
        if (!outputDir.exists())
            outputDir.mkdirs();

        initViews();
        initSaveButton();
    }

    @Override
    protected void onDestroy() {
        // Raising the flag lets the loop exit cleanly; shutdownNow also interrupts a sleeping or
        // waiting task.
        if (executor != null) {
            Log.i("|||", "onDestroy()");
            cancelRequested.set(true); // notify thread about cancellation
            executor.shutdownNow();
        }
        // Released after the executor is stopped, so a running task is told to stop before its
        // retriever goes.
        if (retriever != null) {
            try {
                retriever.release();
                Log.i("mRetriever", "mRetriever release()");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onDestroy();
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prevButton:
                // Moves the start handle down one frame, never below 1.
                if (minHandleActive) {
                    startFrame--;
                    if (startFrame <= 1) startFrame = 1;
                    rangeSlider.setSelectedMinValue(startFrame);
                    onRangeChanged(true, startFrame, endFrame);
                } else {
                    // Moves the end handle down but keeps it at least one frame above the start,
                    // e.g. start 5, end 6 gives end 6 again.
                    endFrame--;
                    if (endFrame <= startFrame)
                        endFrame = startFrame + 1;
                    rangeSlider.setSelectedMaxValue(endFrame);
                    onRangeChanged(false, startFrame, endFrame);
                }
                break;
            case R.id.nextButton:
                // Moves the start handle up; once it passes endFrame it is set to endFrame - 1.
                if (minHandleActive) {
                    startFrame++;
                    if (startFrame > endFrame)
                        startFrame = endFrame - 1;
                    rangeSlider.setSelectedMinValue(startFrame);
                    onRangeChanged(true, startFrame, endFrame);

                } else {
                    // Moves the end handle up, capped at totalFrames.
                    endFrame++;
                    if (endFrame > totalFrames) endFrame = totalFrames;
                    rangeSlider.setSelectedMaxValue(endFrame);
                    onRangeChanged(false, startFrame, endFrame);
                }
                break;
            case R.id.menuPlay:
                // The same button pauses a running playback through the flag, or starts a new one.
                if (running.get()) {
                    cancelRequested.set(true);
                } else {
                    restartPlayback();
                }
                break;
        }
    }

    /**
     * Button version of the slider listener: the caller says which handle moved, so no comparison
     * with the old values is needed. It loads that handle's frame and stores the new range.
     */
    private void onRangeChanged(boolean isMin, int min, int max) {
        fromText.setText(String.valueOf(min));
        toText.setText(String.valueOf(max));
        Log.i("onRangeSeekBar()", min + " " + startFrame);
        Log.i("onRangeSeekBar()", max + " " + endFrame);
        if (isMin) {
            Log.i("onRangeSeekBar()", "min");
            loadFrame(min, true);
        } else {
            Log.i("onRangeSeekBar()", "max");
            loadFrame(max, false);
        }
        minHandleActive = isMin;
        startFrame = min;
        endFrame = max;
        updateInfo();
    }

    private void startGifCreation(Context context) {
        // Resizing is requested only when the chosen size differs from the video's own size found
        // in readVideoSize.
        boolean resize = gifWidth != defaultWidth || gifHeight != defaultHeight;
        Intent serviceIntent = new Intent(context, CreateGifService.class)
                .putIntegerArrayListExtra("EXTRA_GIF_LIST_FRAMES", frameList)
                .putExtra("EXTRA_GIF_TITLE", track.getTitle() + "")
                .putExtra("EXTRA_GIF_MIN", rangeSlider.getSelectedMinValue())
                .putExtra("EXTRA_GIF_MAX", rangeSlider.getSelectedMaxValue())
                .putExtra("EXTRA_GIF_PATH", track.getPath() + "")
                .putExtra("EXTRA_GIF_FPS", fps)
                .putExtra("EXTRA_GIF_TOTAL_FRAMES", totalFrames)
                .putExtra("EXTRA_GIF_IS_RESIZE", resize)
                .putExtra("EXTRA_GIF_WIDTH", gifWidth)
                .putExtra("EXTRA_GIF_HEIGTH", gifHeight);

        context.startService(serviceIntent);
        // The button stays hidden until the settings dialog is confirmed with a valid size.
        saveButton.setVisibility(View.GONE);
        Toast.makeText(context, R.string.please_wait_creating_gif, Toast.LENGTH_SHORT).show();
    }

    /**
     * Carga el frame en la posicion solicitada
     *
     * @param position
     * @param isMin
     */
    private void loadFrame(Integer position, boolean isMin) {
        // Raising cancelRequested stops a running playback at its next iteration. The loader is
        // queued on the same single-thread executor, so it runs only after the playback task
        // returns and its frame is not overwritten by playback.
        currentFrame = position;
        if (executor != null) {
            cancelRequested.set(true);
            executor.execute(new FrameLoader(this, position, isMin));
        }
    }

    /**
     * Builds totalFrames timestamps as trackIndex - 300 + i * step, where the step per option is
     * 1000, 500, 200, 100, 75 or 50 ms. For example, option 1 with trackIndex 10000 gives 9700,
     * 10200, 10700 and so on. It then plays entries startPosition (0-based) up to endFrame - 1, so
     * the last frame shown carries the label endFrame.
     */
    private void playFrames(final int startPosition) {
        frameList.clear();

        // variables de posicion del frame pensando en fps y segundos
        int fpsPosition = -300;
        // definimos en cuanto de tiempo tardara en avanzar frame
        switch (secondsOption) {
            case 0: {
                for (int i = 0; i < totalFrames; i++) {
                    frameList.add(trackIndex + fpsPosition);
                    fpsPosition += 1000;
                    frameDelay = 500;
                }
                break;
            }
            case 1: {
                for (int i = 0; i < totalFrames; i++) {
                    frameList.add(trackIndex + fpsPosition);
                    fpsPosition += 500;
                    frameDelay = 250;
                }
                break;
            }
            case 2: {
                for (int i = 0; i < totalFrames; i++) {
                    frameList.add(trackIndex + fpsPosition);
                    fpsPosition += 200;
                    frameDelay = 80;
                }
                break;
            }
            case 3: {
                for (int i = 0; i < totalFrames; i++) {
                    frameList.add(trackIndex + fpsPosition);
                    fpsPosition += 100;
                    frameDelay = 0;
                }
                break;
            }
            case 4: {
                for (int i = 0; i < totalFrames; i++) {
                    frameList.add(trackIndex + fpsPosition);
                    fpsPosition += 75;
                    frameDelay = 0;
                }
                break;
            }
            case 5: {
                for (int i = 0; i < totalFrames; i++) {
                    frameList.add(trackIndex + fpsPosition);
                    fpsPosition += 50;
                    frameDelay = 0;
                }
                break;
            }
        }
        try {
            if (executor != null) {
                // Set before the task is queued, so the button shows pause even before the first
                // frame arrives.
                playButton.setImageResource(R.drawable.ic_gif_pause);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        running.set(true);
                        try {
                            for (int pos = startPosition; pos < endFrame; pos++) {
                                running.set(true);
                                // The flag is consumed here so that the next run does not stop at
                                // once; the play icon is restored on the UI thread.
                                if (cancelRequested.get()) {
                                    cancelRequested.set(false);
                                    running.set(false);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            playButton.setImageResource(R.drawable.ic_menu_play);
                                        }
                                    });
                                    return;
                                }
                                final int index = pos;
                                final Bitmap bitmap = retriever
                                        .getFrameAtTime(frameList.get(pos)
                                                * 1000L, MediaMetadataRetriever.OPTION_CLOSEST); // frame
                                // Time
                                // is
                                // in
                                // microseconds

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs on the UI thread. index is 0-based, so the label
                                        // and currentFrame take index + 1, as the slider counts.
                                        lastFrame = index;
                                        currentFrame = index + 1;
                                        frameView.setImageBitmap(bitmap);
                                        playButton.setImageResource(R.drawable.ic_gif_pause);
                                        currentText.setText(String.valueOf(index + 1));
                                        updateInfo();
                                    }
                                });
                                // Options 3 to 5 have no delay, so their speed is set by how fast
                                // frames can be decoded.
                                if (frameDelay != 0)
                                    Thread.sleep(frameDelay);
                            }
                            Log.i("gifCreator()", "gifCreator()");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        running.set(false);

                        // After a full run or an interrupt, the next play restarts from the start
                        // handle: lastFrame becomes min - 1, e.g. min 5 gives index 4.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                currentFrame = rangeSlider.getSelectedMinValue();
                                lastFrame = currentFrame - 1;
                                playButton.setImageResource(R.drawable.ic_menu_play);
                            }
                        });

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            running.set(false);
            playButton.setImageResource(R.drawable.ic_menu_play);
        }
    }

    /**
     * A fresh single-thread executor keeps playback and frame loads strictly in order; shutdownNow
     * interrupts any previous task.
     */
    private void restartPlayback() {
        if (executor != null) {
            executor.shutdownNow();
        }
        executor = Executors.newSingleThreadExecutor();
        // A handle moved while nothing played leaves the flag raised; it must not stop this run.
        cancelRequested.set(false);
        // lastFrame is 0-based, as is playFrames' start position.
        playFrames(lastFrame);
    }

    /**
     * Reads the video's size from its metadata. A missing value makes Integer.valueOf throw, which
     * leaves 0 and falls back to the display size. Both the output size and the defaults get the
     * same values, so no resize is requested until the user changes the size.
     */
    private void readVideoSize() {
        int w = 0, h = 0;
        try {
            w = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            h = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (w == 0 || h == 0) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            w = size.y;
            h = size.x;
        }

        gifWidth = w;
        gifHeight = h;

        defaultWidth = w;
        defaultHeight = h;
    }

    /**
     * Order matters: the track and time come first, the slider is built from totalFrames, the
     * retriever is opened before readVideoSize, and size extras carried over from a spinner
     * restart override the video size. frameList must exist before restartPlayback.
     */
    protected void initViews() {
        setContentView(R.layout.activity_take_pictures_gif);

        Intent i = getIntent();
        track = i.getParcelableExtra("EXTRA_TRACK");
        trackIndex = i.getIntExtra("EXTRA_INDEX", 0);
        i.getIntExtra("EXTRA_POSITION", 0);

        handler = new Handler();
        frameView = (ImageView) findViewById(R.id.image);

        playButton = (ImageButton) findViewById(R.id.menuPlay);
        playButton.setOnClickListener(this);
        settingsButton = (ImageButton) findViewById(R.id.menuSetting);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = TakePicturesGifActivity.this;

                // Pauses playback while the dialog is open; it stays paused until play is pressed
                // again.
                if (running.get()) cancelRequested.set(true);

                LayoutInflater inflater = LayoutInflater.from(context);
                View contentView = inflater.inflate(R.layout.dialog_settings_gif, null);

                final EditText widthEdit = ((EditText) contentView.findViewById(R.id.editWidth));
                final EditText heightEdit = ((EditText) contentView.findViewById(R.id.editHeigth));
                final Button button = (Button) contentView.findViewById(R.id.aplyLastButton);
                // The last confirmed size is kept in preferences; a 0 default means none is saved,
                // so the shortcut button is hidden.
                final int w = MediaUtils.getIntPreference(context, "PREF_GIF_WIDTH", 0);
                final int h = MediaUtils.getIntPreference(context, "PREF_GIF_HEIGTH", 0);
                if (w > 0 && h > 0) {
                    button.setText(getString(R.string.apply_last_gif) + ": " + w + " x " + h);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            widthEdit.setText(String.valueOf(w));
                            heightEdit.setText(String.valueOf(h));
                        }
                    });
                } else {
                    button.setVisibility(View.GONE);
                }
                ((CheckBox) contentView.findViewById(R.id.checkboxCustonResolution)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        widthEdit.setEnabled(isChecked);
                        heightEdit.setEnabled(isChecked);
                        button.setEnabled(isChecked);
                        // Unchecking the box resets the fields to the video's own size.
                        if (!isChecked) {
                            widthEdit.setText(String.valueOf(defaultWidth));
                            heightEdit.setText(String.valueOf(defaultHeight));
                        }
                    }
                });
                ((CheckBox) contentView.findViewById(R.id.checkboxCustonResolution)).setChecked(true);

                widthEdit.setText(String.valueOf(gifWidth));
                heightEdit.setText(String.valueOf(gifHeight));

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setTitle(R.string.settings_gif);
                alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Non-numeric input throws and is ignored, and so is a width or height
                            // of 0 or less; either way the size is unchanged.
                            int w = Integer.valueOf(widthEdit.getText().toString());
                            int h = Integer.valueOf(heightEdit.getText().toString());
                            if (w <= 0 || h <= 0) return;
                            gifWidth = w;
                            gifHeight = h;
                            resolutionText.setText(gifWidth + " x " + gifHeight);
                            MediaUtils.saveInt(context, "PREF_GIF_WIDTH", gifWidth);
                            MediaUtils.saveInt(context, "PREF_GIF_HEIGTH", gifHeight);
                            saveButton.setVisibility(View.VISIBLE);
                        } catch (Exception e) {

                        }
                    }
                });
                alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog ad = alertDialog.create();
                ad.setView(contentView);
                ad.show();
            }
        });

        prevButton = (ImageButton) findViewById(R.id.prevButton);
        nextButton = (ImageButton) findViewById(R.id.nextButton);

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        secondLayout = (LinearLayout) findViewById(R.id.secondSec);
        fromText = (TextView) findViewById(R.id.secondFrom);
        toText = (TextView) findViewById(R.id.secondTo);
        currentText = (TextView) findViewById(R.id.secondCurrent);
        infoText = (TextView) findViewById(R.id.info);
        resolutionText = (TextView) findViewById(R.id.infoResolution);

        secondsLabel = getString(R.string.seconds);

        // Settings page and menu fps / segundos)
        secondsSpinner = (Spinner) findViewById(R.id.spinnerSeconds);
        final String[] menues = getResources().getStringArray(R.array.entries_take_pictures_menu_gif);
        final TakePicturesGifActivity activity = this;

        spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, menues);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        secondsSpinner.setAdapter(spinnerAdapter);
        secondsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {
                MediaUtils.saveInt(activity, "PREF_GIF_SECONDS", position);
                // A new option changes totalFrames and the slider range, so the activity restarts
                // with the same intent plus the current output size. The new instance then
                // rebuilds everything from the saved preference.
                if (secondsOption != position) {
                    lastFrame = 0;
                    currentFrame = 0;
                    Activity a = TakePicturesGifActivity.this;
                    a.startActivity(a.getIntent().putExtra("EXTRA_GIF_WIDTH", gifWidth)
                            .putExtra("EXTRA_GIF_HEIGTH", gifHeight));
                    a.finish();
                }
                // These values only matter for this instance until it finishes, since the
                // restarted one sets them again in the switch below.
                secondsOption = position;
                switch (secondsOption) {
                    case 0:
                        fps = 1;
                        totalFrames = 30;
                        break;
                    case 1:
                        fps = 2;
                        totalFrames = 60;
                        break;
                    case 2:
                        fps = 5;
                        totalFrames = 150;
                        break;
                    case 3:
                        fps = 10;
                        totalFrames = 300;
                        break;
                    case 4:
                        fps = 15;
                        totalFrames = 450;
                        break;
                    case 5:
                        fps = 20;
                        totalFrames = 600;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        // secondsOption is read before setSelection, so the spinner's first callback finds the
        // same position and does not restart the activity.
        secondsOption = MediaUtils.getIntPreference(this, "PREF_GIF_SECONDS", 0);
        secondsSpinner.setSelection(secondsOption);

        // Each option pairs fps with totalFrames = 30 * fps, so frames / fps in updateInfo reads
        // as seconds.
        switch (secondsOption) {
            case 0:
                fps = 1;
                totalFrames = 30; // 30 sec. a 1 fps.
                break;
            case 1:
                fps = 2;
                totalFrames = 60; // 30 sec. a 2fps.
                break;
            case 2:
                fps = 5;
                totalFrames = 150;  // 30 sec. a 5 fps.
                break;
            case 3:
                fps = 10;
                totalFrames = 300; // 30 sec. a 10 fps.
                break;
            case 4:
                fps = 15;
                totalFrames = 450; // 30 sec. a 15 fps.
                break;
            case 5:
                fps = 20;
                totalFrames = 600; // 30 sec. a 20 fps.
                break;
        }

        endFrame = totalFrames;
        toText.setText(String.valueOf(endFrame));

        /**
         *
         * RangeSeekBar: Seleccionar rango de frames a utilizar
         */
        rangeSlider = new RangeSeekBar<Integer>(1, totalFrames, this);
        // Add to layout
        secondLayout.addView(rangeSlider);
        rangeSlider.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeChanged(RangeSeekBar<?> bar, Integer min, Integer max) {
                fromText.setText(String.valueOf(min));
                toText.setText(String.valueOf(max));
                Log.i("onRangeSeekBar()", min + " " + startFrame);
                Log.i("onRangeSeekBar()", max + " " + endFrame);
                if (startFrame != min) {// si se arrastra handle izquierdo
                    minHandleActive = true;
                    Log.i("onRangeSeekBar()", "min");
                    loadFrame(min, true);
                } else if (endFrame != max) { // si se arrastra handle derecho
                    Log.i("onRangeSeekBar()", "max");
                    minHandleActive = false;
                    loadFrame(max, false);
                }
                startFrame = min;
                endFrame = max;
                updateInfo();
            }
        });
        toText.setText(String.valueOf(totalFrames));

        // Get video path
        Uri uri = Uri.fromFile(new File(track.getPath()));

        retriever = new MediaMetadataRetriever();
        retriever.setDataSource(this, uri);

        updateInfo();

        // set frame size
        readVideoSize();
        final Intent intent = getIntent();
        final int w = intent.getIntExtra("EXTRA_GIF_WIDTH", 0);
        final int h = intent.getIntExtra("EXTRA_GIF_HEIGTH", 0);
        if (w > 0 && h > 0) {
            gifWidth = w;
            gifHeight = h;
        }
        resolutionText.setText(gifWidth + " x " + gifHeight);

        // Created empty here and filled by playFrames, which restartPlayback reaches next;
        // FrameLoader reads it later.
        frameList = new ArrayList<Integer>();

        // Autoplay begins from lastFrame 0, the first timestamp.
        restartPlayback();
    }

    protected void initSaveButton() {
        saveButton = (ImageButton) findViewById(R.id.menuSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = TakePicturesGifActivity.this;

                // Inclusive count, e.g. 1..600 gives 600 frames. Above 300 the user must confirm
                // before the service is started.
                int frames = endFrame - startFrame + 1;
                if (frames > 300) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setTitle(R.string.msg_to_much_frames);
                    alertDialog.setMessage(R.string.msg_to_much_frames_msg);
                    alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startGifCreation(context);
                        }
                    });
                    alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.create().show();
                    return;
                }
                startGifCreation(context);
            }
        });
    }

    protected void updateInfo() {
        // Integer division, so 60 frames at fps 2 shows 30 and 5 frames shows 2. Red marks the
        // same threshold of more than 300 frames at which saving asks for confirmation.
        int frames = endFrame - startFrame + 1;
        infoText.setText(frames + " (" + (frames / fps) + " " + secondsLabel + ")");
        if (frames > 300) {
            infoText.setTextColor(Color.RED);
        } else {
            infoText.setTextColor(Color.WHITE);
        }
    }
}
