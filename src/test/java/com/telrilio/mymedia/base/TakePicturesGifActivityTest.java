package com.telrilio.mymedia.base;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;

import app.media.core.model.Track;
import app.media.core.util.MediaUtils;

import com.telrilio.mymedia.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The GIF and PNG screens play, preview and save the frames the user picked. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakePicturesGifActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File video = new File(app.getCacheDir(), "clip.mp4");
    private ActivityController<? extends TakePicturesGifActivity> controller;
    private TakePicturesGifActivity screen;
    private String title = "clip";

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        AdActivity.useJpegFormat = true;
    }

    /** Opens the screen on the video at the given rate option; EXTRA_INDEX 300 puts frame k at k*step ms. */
    private void open(Class<? extends TakePicturesGifActivity> type, int rate) throws Exception {
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(1);
        }
        MediaUtils.saveInt(app, "PREF_GIF_SECONDS", rate);
        Track track = new Track();
        track.setPath(video.getPath());
        track.setTitle(title);
        controller = Robolectric.buildActivity(type, new Intent(app, type)
                .putExtra("EXTRA_TRACK", track).putExtra("EXTRA_INDEX", 300)).setup();
        screen = controller.get();
    }

    /** Gives the video a frame k (0-based) at k*step ms, told apart by its width 10 + k. */
    private void frame(int k, int stepMs) {
        Bitmap bitmap = Bitmap.createBitmap(10 + k, 10, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(app, Uri.fromFile(video), k * stepMs * 1000L, bitmap);
    }

    /** The frame on screen. */
    private int shown() {
        return ((BitmapDrawable) screen.frameView.getDrawable()).getBitmap().getWidth() - 10;
    }

    /** Waits for what is queued on the screen's thread, then runs what it posted. */
    private void settle() throws Exception {
        screen.executor.submit(new Runnable() {
            public void run() {
            }
        }).get(10, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
    }

    /** Runs posts as they come until the playback shows its next frame (frames follow 500 ms apart). */
    private void waitForFrame() throws InterruptedException {
        Drawable before = screen.frameView.getDrawable();
        for (int i = 0; i < 3000 && screen.frameView.getDrawable() == before; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Taps Save and waits until the save button shows again, when the background save is done. */
    private void save() throws InterruptedException {
        click(R.id.menuSave);
        View save = screen.findViewById(R.id.menuSave);
        for (int i = 0; i < 600 && save.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    @Test
    public void playStartsAtStartHandle() throws Exception {
        frame(1, 1000);
        frame(2, 1000);
        open(TakePicturesGifActivity.class, 0);
        click(R.id.nextButton); // start handle on frame 2
        settle();
        assertEquals(1, shown());

        click(R.id.menuPlay);
        waitForFrame();

        assertEquals(1, shown());
        assertEquals("2", ((android.widget.TextView) screen.findViewById(R.id.secondCurrent)).getText().toString());
    }

    /** Next moves the start handle at once; the count is the frames the file gets, ends included. */
    @Test
    public void nextMovesStartAndCountsRange() throws Exception {
        open(TakePicturesGifActivity.class, 0); // 30 frames at 1 fps
        click(R.id.nextButton);
        assertEquals(2, (int) screen.rangeSlider.getSelectedMinValue());
        assertEquals("29 (29", screen.infoText.getText().toString().substring(0, 6));
    }

    @Test
    public void firstPlayAfterMovingHandlePlays() throws Exception {
        frame(1, 100);
        frame(299, 100);
        open(TakePicturesGifActivity.class, 3);
        settle();
        assertEquals(299, shown());
        click(R.id.nextButton);
        settle();
        assertEquals(1, shown());

        click(R.id.menuPlay);
        settle();

        assertEquals(299, shown());
    }

    /** The PNG screen's label tells the time of the frame shown, after playback and after steps. */
    @Test
    public void pngTimeLabelFollowsFrameShown() throws Exception {
        open(TakePicturesPngActivity.class, 3); // 300 frames 100 ms apart
        settle();
        assertEquals("00:29", screen.infoText.getText().toString());
        for (int i = 0; i < 10; i++) {
            click(R.id.nextButton); // start handle on frame 11, at 00:01
        }
        assertEquals("00:01", screen.infoText.getText().toString());
    }

    /** A new frame rate opens the screen again at that rate in place of this one. */
    @Test
    public void rateChangeReplacesScreen() throws Exception {
        open(TakePicturesGifActivity.class, 0);
        ((Spinner) screen.findViewById(R.id.spinnerSeconds)).setSelection(1);
        shadowOf(getMainLooper()).idle();
        assertEquals(TakePicturesGifActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pngSavesFrameShown() throws Exception {
        AdActivity.useJpegFormat = false;
        frame(0, 1000);
        frame(1, 1000);
        frame(2, 1000);
        open(TakePicturesPngActivity.class, 0);
        waitForFrame();
        click(R.id.menuPlay); // pause
        settle();
        int shown = shown();

        save();

        File[] saved = screen.outputDir.listFiles();
        assertEquals(1, saved.length);
        byte[] png = Files.readAllBytes(saved[0].toPath());
        assertEquals(shown + 10, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
    }

    /** A video whose title has a slash still gives its picture. */
    @Test
    public void pngSavesForTitleWithSlash() throws Exception {
        title = "AC/DC";
        frame(0, 1000);
        frame(1, 1000);
        frame(2, 1000);
        open(TakePicturesPngActivity.class, 0);
        waitForFrame();
        click(R.id.menuPlay); // pause
        settle();

        save();

        String[] saved = screen.outputDir.list();
        assertEquals(1, saved.length);
        assertTrue(saved[0].startsWith("ACDC_"));
    }
}
