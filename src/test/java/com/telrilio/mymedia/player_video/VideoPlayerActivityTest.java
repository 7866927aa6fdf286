/*
 * Runs VideoPlayerActivity under Robolectric on one video registered with ShadowMediaPlayer as
 * 120000 ms long with no preparation delay. It checks resuming after the app goes to the
 * background, the minus, plus and full-screen resize controls, and release of the MediaPlayer on
 * destroy. Robolectric creates no real surface, so setUp fires surfaceCreated on the fake holder's
 * callbacks by hand. Any test that leaves and returns must fire it again. Controls are found by
 * the drawable resource they show, not by view id.
 */
package com.telrilio.mymedia.player_video;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.media.core.model.Track;

import com.telrilio.mymedia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    private ActivityController<VideoPlayerActivity> controller;
    private VideoPlayerActivity player;
    private SurfaceView surface;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "trip.mp4");
        file.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(120000, 0));
        Track video = new Track();
        video.setId("7");
        video.setTitle("trip");
        video.setPath(file.getPath());
        video.setResolution("1920_1080");
        ArrayList<Track> videos = new ArrayList<>();
        videos.add(video);
        // The video list goes in as the EXTRA_VIDEOS parcelable extra, and setup() brings the
        // screen to resumed before the surface is announced.
        controller = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(app, VideoPlayerActivity.class).putParcelableArrayListExtra("EXTRA_VIDEOS", videos)).setup();
        player = controller.get();
        surface = player.findViewById(R.id.videoSurface);
        surfaceCreated();
    }

    /**
     * Calls every registered SurfaceHolder callback, then idles the main looper so any work they
     * post runs.
     */
    private void surfaceCreated() {
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Leaving the player silences it; coming back plays on from where it was, without an error. */
    @Test
    public void returnsFromBackgroundWhereItWas() {
        assertTrue(player.isPlaying());
        // Advances the main looper clock 20 s while playing, so the position reaches 20 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));

        controller.pause().stop();
        assertFalse(player.isPlaying());
        // Thirty seconds pass while the player is stopped, and the position must not count them.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        controller.restart().resume();
        // The surface is announced again because returning from stop needs a new surfaceCreated,
        // as at start.
        surfaceCreated();

        // No toast may appear, and playback must resume at 20 s (20000 ms / 1000).
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(player.isPlaying());
        assertEquals(20, player.getCurrentPosition() / 1000);
    }

    /** Each tap on minus or plus resizes a landscape video once. */
    @Test
    public void resizesLandscapeVideoOncePerTap() {
        RuntimeEnvironment.setQualifiers("+land"); // the device turns for the wide video
        controller.configurationChange();
        // Each resize test sends a down touch before tapping any control.
        player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tap(R.drawable.ic_screen_toggle_small);
        tap(R.drawable.ic_screen_toggle_full); // full screen
        ViewGroup.LayoutParams params = surface.getLayoutParams();
        // In full-screen landscape the surface is 470 by 320. One minus takes it to 370 by 245,
        // 100 less wide and 75 less high.
        assertEquals(470, params.width);
        assertEquals(320, params.height);

        tap(android.R.drawable.btn_minus);
        assertEquals(370, params.width);
        assertEquals(245, params.height);
        // A second minus followed by a plus returns to 370 by 245, which holds only if each tap
        // changes the size exactly once.
        tap(android.R.drawable.btn_minus);
        tap(android.R.drawable.btn_plus);
        assertEquals(370, params.width);
        assertEquals(245, params.height);
    }

    /** Before any full-screen toggle, minus shrinks the surface from the size it fills. */
    @Test
    public void shrinksSurfaceFillingTheScreen() {
        player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tap(android.R.drawable.btn_minus);
        assertEquals(245, surface.getLayoutParams().width);
        // Before any toggle, minus sets the width to 245 and the height to 100 below the laid-out
        // height.
        assertEquals(surface.getHeight() - 100, surface.getLayoutParams().height);
    }

    /** Before any full-screen toggle, plus keeps a surface filling the screen as laid out, not 99x99. */
    @Test
    public void enlargeKeepsSurfaceFillingTheScreen() {
        player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tap(android.R.drawable.btn_plus);
        assertEquals(surface.getWidth(), surface.getLayoutParams().width);
        assertEquals(surface.getHeight(), surface.getLayoutParams().height);
    }

    /** Started in landscape, full screen takes the landscape screen. */
    @Test
    @Config(qualifiers = "land")
    public void fullScreenWhenStartedInLandscape() {
        player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tap(R.drawable.ic_screen_toggle_small);
        tap(R.drawable.ic_screen_toggle_full);
        assertEquals(470, surface.getLayoutParams().width);
        assertEquals(320, surface.getLayoutParams().height);
    }

    /**
     * Clicks the first view under the video container that shows the given drawable; a missing
     * control leaves find returning null, so the click throws.
     */
    private void tap(int icon) {
        find(player.findViewById(R.id.videoSurfaceContainer), icon).performClick();
    }

    /**
     * Depth-first search that matches an ImageView whose drawable Robolectric records as created
     * from the given resource id.
     */
    private static View find(View view, int icon) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == icon) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), icon);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Closed, the player lets its decoder go. */
    @Test
    public void closingReleasesPlayer() {
        // The MediaPlayer is read by reflection before destroy, because the test needs the
        // instance the activity held.
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        controller.pause().stop().destroy();
        // ShadowMediaPlayer reports State.END for a player that has been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
    }
}
