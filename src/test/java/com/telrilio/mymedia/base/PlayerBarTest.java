/*
 * Tests the player bar on FullPlayerActivity together with MyPlayerService, both driven by hand.
 * setUp puts two song rows in the media store and a two-track playlist into the app's music
 * player. click taps a button and then runService feeds every started-service intent to one
 * service controller. That controller is created from the first intent and reused after it, and
 * every command gets the next start id. notification inflates the posted notification's content
 * view so its texts and icons can be read. The tests then advance the main looper's clock with
 * idleFor to reach the end of a track or the service's refreshes.
 */
package com.telrilio.mymedia.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.core.model.Track;

import com.telrilio.mymedia.MediaHost;
import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.MyApp;
import com.telrilio.mymedia.app.ThemeManager;
import com.telrilio.mymedia.layout.TracksListActivity;
import com.telrilio.mymedia.player_music.MyPlayerService;
import com.telrilio.mymedia.player_music.Playlist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/** The player bar (on the full player screen) with the player service behind it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerBarTest {

    /**
     * screen and service keep their controllers across steps, so a test can pause, resume or
     * destroy them; startId counts the commands sent to the service.
     */
    private Application app;
    private Track first, second;
    private ActivityController<FullPlayerActivity> screen;
    private ServiceController<MyPlayerService> service;
    private int startId;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        MediaHost.setUp(app, null);
        // Album ids "1" and "2" match the album art Uris that lateCoverOfEarlierTrackIsDropped
        // registers.
        first = track("one", "1");
        second = track("two", "2");
        Playlist playlist = new Playlist();
        playlist.addTracks(Arrays.asList(first, second));
        MyApp.getInstance().getPlayerMusic().setPlaylist(playlist);
    }

    /** A song file with its media store row, as a list row hands it to the player. */
    private Track track(String title, String albumId) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "Music/" + title + ".mp3");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), title.getBytes());
        Track track = new Track();
        // MediaHost.add also registers 60000 ms of media info for the file with ShadowMediaPlayer,
        // which is the length endOfListStops waits past.
        track.setId(String.valueOf(MediaHost.add(app, file)));
        track.setTitle(title);
        track.setArtist("artist");
        track.setAlbum("album" + albumId);
        track.setAlbumId(albumId);
        track.setPath(file.getAbsolutePath());
        track.setDuration("60");
        return track;
    }

    private FullPlayerActivity open() {
        // The controller is kept so tests can pause and resume the screen later.
        screen = Robolectric.buildActivity(FullPlayerActivity.class).setup();
        MediaHost.idle();
        return screen.get();
    }

    /** Taps a bar button and runs the commands it sent to the player service. */
    private void click(int id) {
        screen.get().findViewById(id).performClick();
        runService();
    }

    /** Runs the commands sent to the player service, as the system would. */
    private void runService() {
        Intent intent;
        // The loop drains the queue, so commands that running one command sends are run in the
        // same call.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                // The service is created only once, from the first intent; later commands reach
                // that same instance.
                service = Robolectric.buildService(MyPlayerService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** The player notification as shown. */
    private View notification() {
        Notification notification = shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification(9123);
        // The notification's RemoteViews are applied into a new FrameLayout so its views can be
        // found by id and clicked.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    @Test
    public void serviceFollowsTrackChangesAfterBarResumes() {
        // 65000 ms replaces the 60000 ms that MediaHost.add registered, so the first song ends at
        // 65 s and the 66 s idle below passes that end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first.getPath()),
                new ShadowMediaPlayer.MediaInfo(65000, 0));
        open();
        click(R.id.play);
        // The pause and resume come before the song ends, so the bar is resumed when the track
        // changes.
        screen.pause().resume();
        // The first song ends and the next one starts, between two of the service's 10 s refreshes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(66));
        assertEquals("two", ((TextView) screen.get().findViewById(R.id.titleSong)).getText().toString());
        assertEquals("artist - two", ((TextView) notification().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void refreshStopsWithService() {
        open();
        click(R.id.play);
        // Clicking the applied Stop view is expected to send the service a command, which
        // runService then runs.
        notification().findViewById(R.id.stop).performClick();
        runService();
        service.destroy();
        ShadowLog.clear();
        // 30 s covers three 10 s refresh periods after the service is destroyed, with no
        // updateWidget() log expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(ShadowLog.getLogsForTag("updateWidget()").isEmpty());
    }

    private static int icon(View view) {
        // Gives the resource id the drawable was created from, to compare with
        // ThemeManager.playIcon.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** Without repeat, Next on the last song and the end of the last song stop playback, shown as stopped. */
    @Test
    public void endOfListStops() {
        open();
        click(R.id.play);
        click(R.id.next);
        // The first Next moves to the second song; the second, on the last song, is the one
        // expected to stop playback.
        click(R.id.next);
        assertFalse(MyApp.getInstance().getPlayerMusic().isPlaying());
        assertEquals("artist - two", ((TextView) notification().findViewById(R.id.title)).getText().toString());
        assertEquals(ThemeManager.playIcon, icon(notification().findViewById(R.id.play)));
        click(R.id.play);
        // 61 s passes the second song's 60000 ms length, so the end of the list stops playback
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(ThemeManager.playIcon, icon(screen.get().findViewById(R.id.play)));
        assertEquals(ThemeManager.playIcon, icon(notification().findViewById(R.id.play)));
    }

    /**
     * Before any song is played (the engine as the app builds it, with an empty playlist), Play puts
     * the service in the foreground with a notification the system takes, and the track list the
     * Playlist button opens closes and stays quiet when the service's Stop refreshes the rows.
     */
    @Test
    public void barWithNoSongPlayedYet() {
        // Clearing playerMusic by reflection discards the player that setUp gave the two-track
        // list.
        ReflectionHelpers.setField(MyApp.getInstance(), "playerMusic", null);
        open();
        click(R.id.play);
        // The foreground notification must carry a small icon and a channel id.
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(shown.getSmallIcon());
        assertNotNull(shown.getChannelId());

        screen.get().findViewById(R.id.playlist).performClick();
        TracksListActivity list = Robolectric.buildActivity(TracksListActivity.class,
                shadowOf(screen.get()).getNextStartedActivity()).create().get();
        assertTrue(list.isFinishing());
        app.startService(new Intent(app, MyPlayerService.class).setAction("com.telrilio.mymedia.player.stop"));
        runService();
        // No assertion follows; the test passes when the Stop command and the idle run without
        // throwing.
        MediaHost.idle();
    }

    @Test
    public void menuGetsMediaId() {
        open().findViewById(R.id.menuPlayerButton).performClick();
        // Before anything plays, the menu gets the first track's id as its EXTRA_TRACK string.
        assertEquals(first.getId(), shadowOf(screen.get()).getNextStartedActivity().getStringExtra("EXTRA_TRACK"));
    }

    @Test
    public void nextTrackStaysMuted() {
        open();
        click(R.id.play);
        MediaHost.idle();
        // The sound button is tapped before Next, and the next track's player is expected to keep
        // a left volume of 0.
        screen.get().findViewById(R.id.soundImage).performClick();
        click(R.id.next);
        MediaHost.idle();
        // The MediaPlayer is read from the music player's player field through reflection.
        MediaPlayer player = ReflectionHelpers.getField(MyApp.getInstance().getPlayerMusic(), "player");
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
    }

    @Test
    public void lateCoverOfEarlierTrackIsDropped() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 4 by 4 PNG; both covers use the same bytes, so only the bitmap instance tells
        // them apart.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        final CountDownLatch gate = new CountDownLatch(1);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(
                Uri.parse("content://media/external/audio/albumart/1"), () -> new ByteArrayInputStream(bytes));
        // The screen's loader thread gets the second cover only once the gate opens.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(
                Uri.parse("content://media/external/audio/albumart/2"), () -> {
                    try {
                        // Reads on the main thread pass straight through, so the test thread never
                        // blocks on its own gate; only other threads wait.
                        if (Looper.myLooper() != Looper.getMainLooper()) {
                            gate.await();
                        }
                    } catch (InterruptedException e) {
                    }
                    return new ByteArrayInputStream(bytes);
                });
        ImageView cover = open().findViewById(R.id.imageSong);
        Bitmap firstCover = ((BitmapDrawable) cover.getDrawable()).getBitmap();
        click(R.id.play);
        // Next asks for cover 2, which stays held at the gate, and Prev then goes back to the
        // first track before the gate opens.
        click(R.id.next);
        click(R.id.prev);
        gate.countDown();
        MediaHost.idle();
        // Compares identity, not pixels: the cover must still be the very bitmap shown before
        // Play.
        assertSame(firstCover, ((BitmapDrawable) cover.getDrawable()).getBitmap());
    }
}
