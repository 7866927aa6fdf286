/*
 * Runs the music player as a started service that turns intent actions into calls on the app-wide
 * PlayerEngine and keeps a foreground notification in step with it. Commands arrive in
 * onStartCommand from the notification buttons, whose PendingIntents buildNotification creates,
 * and from other senders. After each command except stop, the notification is rebuilt and passed
 * to startForeground under id 9123. The same id is used by notify and cancel. While the service
 * lives, engineListener sits between the engine and the app's now-playing listener: it forwards
 * each event and refreshes or cancels the notification. A Handler also repeats the notification
 * and widget refresh every 10 seconds.
 */
package com.telrilio.mymedia.player_music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import app.media.core.model.Track;
import app.media.core.util.ImageLoader;
import app.media.core.util.MediaUtils;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.MyApp;
import com.telrilio.mymedia.app.ThemeManager;
import com.telrilio.mymedia.base.MainActivity;
import com.telrilio.mymedia.layout.TracksListActivity;
import com.telrilio.mymedia.views.PlayerWidget;
import com.telrilio.mymedia.views.PlayerWidgetNew;

import java.util.concurrent.TimeUnit;

/**
 * @see PlayerEngine
 */
public class MyPlayerService extends Service {
    /**
     * Set as the last step of onCreate and cleared as the first step of onDestroy; isRunning and
     * getInstance read only this field.
     */
    public static MyPlayerService instance = null;
    private PlayerEngine playerEngine;
    private Handler handler;
    private NotificationManager notificationManager = null;
    private MyApp app;
    private ImageLoader coverLoader;

    /**
     * Returns the static instance and ignores the context, so it is null before onCreate and after
     * onDestroy.
     */
    public static MyPlayerService getInstance(Context context) {
        return instance;
    }

    public static boolean isRunning() {
        return instance != null;
    }

    /**
     * Sets only the playlist's repeat flag; callers set the matching play mode on the engine right
     * after this.
     */
    private void applyRepeat(boolean repeat) {
        getPlayerEngine().getPlaylist().setRepeat(repeat);
    }

    /**
     * Only enabling has an effect: the playlist is reordered, and skipTo(0) then selects and plays
     * the first track of the new order. Passing false does nothing, so the current order is kept.
     */
    private void applyShuffle(boolean shuffle) {
        Playlist playlist = getPlayerEngine().getPlaylist();
        if (shuffle && playlist != null) {
            playlist.shuffle();
            getPlayerEngine().skipTo(0);
        }
    }

    /**
     * Refreshes the notification and widgets every 10 seconds by rescheduling itself at the end of
     * each run. onCreate posts it first and onDestroy removes it; without that removal it would
     * keep firing after the service is gone.
     */
    private Runnable widgetUpdater = new Runnable() {
        @Override
        public void run() {
            // Passing false skips the extra playing-row broadcast; broadcastUpdate still sends one
            // when there is a current track.
            updateNotification(false);
            Log.i("updateWidget()", "updateWidget()");
            handler.postDelayed(this, TimeUnit.SECONDS.toMillis(10));
        }
    };


    /**
     *  Null at this moment
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called when service starts, start periodic updating in handler
     */
    @Override
    public void onCreate() {
        Log.i("PlayerService", "Player Service onCreate");
        // The Handler is bound to the thread that runs onCreate, so widgetUpdater runs on that
        // thread too.
        handler = new Handler();
        notificationManager = (NotificationManager) getSystemService(Context
                .NOTIFICATION_SERVICE);
        app = MyApp.getInstance();
        // The engine belongs to the app object and outlives this service. Its listener is swapped
        // to engineListener here and handed back to the app's now-playing listener in onDestroy.
        playerEngine = app.getPlayerMusic();
        playerEngine.setListener(engineListener);
        coverLoader = app.getImageLoader();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        handler.postDelayed(widgetUpdater, TimeUnit.SECONDS.toMillis(10));
        instance = this;
    }

    @Override
    public void onDestroy() {
        // Cleared before teardown so isRunning already reports false while the engine is being
        // stopped.
        instance = null;
        handler.removeCallbacks(widgetUpdater);
        Log.i("PlayerService", "Player Service onDestroy");
        playerEngine.stop();
        // The shared engine is handed back to the screen listener, which then gets its events
        // directly without the notification handling done here.
        playerEngine.setListener(app.getNowPlaying());
        playerEngine = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Only if something sent
        if (intent == null) return START_NOT_STICKY;
        String action = intent.getAction();
        if (action == null) return START_NOT_STICKY;

        // Handle commands
        Log.i("PlayerService", "Player Service onStart - " + action);
        // Stop pauses the engine rather than releasing it and cancels notification 9123. It then
        // asks to stop the service, which happens only if startId is the latest start request. The
        // early return skips the startForeground call at the end.
        if (action.equals("com.telrilio.mymedia.player.stop")) {
            playerEngine.pause();
            notificationManager.cancel(9123);
            broadcastUpdate();
            stopSelfResult(startId);
            return START_NOT_STICKY;

        } else if (action.equals("com.telrilio.mymedia.player.toggle_play")) {
            Log.i("PlayerService", "PLAYER ACTION_TOGGLE_PLAYBACK");
            if (playerEngine.isPlaying()) playerEngine.pause();
            else playerEngine.play();

        } else if (action.equals("com.telrilio.mymedia.player.play")) {
            Log.i("PlayerService", "ACTION_PLAY");
            playerEngine.play();

        } else if (action.equals("com.telrilio.mymedia.player.pause")) {
            Log.i("PlayerService", "ACTION_PAUSE");
            playerEngine.pause();

        } else if (action.equals("com.telrilio.mymedia.player.next")) {
            Log.i("PlayerService", "ACTION_NEXT");
            playerEngine.playNext(false);

        } else if (action.equals("com.telrilio.mymedia.player.prev")) {
            Log.i("PlayerService", "ACTION_PREV");
            playerEngine.playPrevious(false);

        } else if (action.equals("com.telrilio.mymedia.player.skip_to")) {
            Log.i("PlayerService", "ACTION_SKIP_TO");
            // A missing extra selects index 0.
            int index = intent.getIntExtra("EXTRA_INDEX", 0);
            getPlayerEngine().skipTo(index);

        } else if (action.equals("com.telrilio.mymedia.player.shuffle")) {
            Log.i("PlayerService", "ACTION_SHUFFLE");
            // Shuffle toggles within pairs: NORMAL to SHUFFLE and back, REPEAT to
            // SHUFFLE_AND_REPEAT and back. Turning shuffle on reorders the playlist and plays from
            // index 0. Turning it off only changes the mode.
            switch (getPlayerEngine().getPlayMode()) {
                case NORMAL:
                    getPlayerEngine().setPlayMode(Playlist.PlayMode.SHUFFLE);
                    applyShuffle(true);
                    break;

                case REPEAT:
                    getPlayerEngine().setPlayMode(Playlist.PlayMode.SHUFFLE_AND_REPEAT);
                    applyShuffle(true);
                    break;

                case SHUFFLE:
                    getPlayerEngine().setPlayMode(Playlist.PlayMode.NORMAL);
                    break;

                case SHUFFLE_AND_REPEAT:
                    getPlayerEngine().setPlayMode(Playlist.PlayMode.REPEAT);
                    break;
            }
            sendBroadcast(new Intent("ACTION_UPDATE_PLAYER_BAR"));

        } else if (action.equals("com.telrilio.mymedia.player.repeat")) {
            Log.i("PlayerService", "ACTION_REPEAT");
            // Repeat toggles within pairs: NORMAL to REPEAT, SHUFFLE to SHUFFLE_AND_REPEAT, and
            // back. The playlist's own repeat flag is set first, so both stay in step. For
            // example, SHUFFLE becomes repeat on with mode SHUFFLE_AND_REPEAT.
            switch (getPlayerEngine().getPlayMode()) {
                case NORMAL:
                    applyRepeat(true);
                    getPlayerEngine().setPlayMode(Playlist.PlayMode.REPEAT);
                    break;

                case REPEAT:
                    applyRepeat(false);
                    getPlayerEngine().setPlayMode(Playlist.PlayMode.NORMAL);
                    break;

                case SHUFFLE:
                    applyRepeat(true);
                    getPlayerEngine().setPlayMode(Playlist.PlayMode.SHUFFLE_AND_REPEAT);
                    break;

                case SHUFFLE_AND_REPEAT:
                    applyRepeat(false);
                    getPlayerEngine().setPlayMode(Playlist.PlayMode.SHUFFLE);
                    break;
            }
            sendBroadcast(new Intent("ACTION_UPDATE_PLAYER_BAR"));
        }

        /*
         * Refresh notification
         * here called startForeground() every time
         */
        startForeground(9123, updateNotification(true));

        // Every action except stop reaches this point after startForeground, including actions
        // that match none of the branches.
        return START_NOT_STICKY;
    }

    /**
     * Broadcast messages to application activities and widgets
     */
    private void broadcastUpdate() {
        // Widget classic
        Intent intentClassic = new Intent(this, PlayerWidget.class);
        // Both widget providers get the standard widget update action with the same id array, so
        // both redraw from the current engine state.
        intentClassic.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        // Widget new
        Intent intentNew = new Intent(this, PlayerWidgetNew.class);
        intentNew.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] appWidgetIds = new int[]{0};

        // Update both
        intentClassic.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        intentNew.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        sendBroadcast(intentClassic);
        sendBroadcast(intentNew);

        // Update tracks adapters here also
        sendBroadcast(new Intent("ACTION_UPDATE_PLAYING_ROW"));
    }

    /**
     * Update notification with current track info
     */
    private Notification updateNotification(boolean updatePlayingRow) {
        // Reads the same engine as the field through the getter. In onDestroy the field is nulled
        // only after stop(), so this method can still run during teardown and must handle a null
        // engine.
        PlayerEngine playerEngine = getPlayerEngine();
        Notification notification;

        if (playerEngine != null) {
            Playlist playlist = playerEngine.getPlaylist();

            if (playlist != null) {
                Track currentTrack = playlist.getCurrentTrack();

                // Only with a current track is the notification posted and the broadcasts sent.
                // Otherwise a bare notification is built and returned without any broadcast.
                if (currentTrack != null) {
                    notification = buildNotification(currentTrack);
                    if (notificationManager != null && notification != null)
                        notificationManager.notify(9123, notification);
                    broadcastUpdate();
                    if (updatePlayingRow) {
                        sendBroadcast(new Intent("ACTION_UPDATE_PLAYING_ROW"));
                    }
                    return notification;
                }
            }
        }
        // Used when there is no engine, playlist or current track: the player notification with
        // no track, still with its icon and channel. It is returned for startForeground but not
        // posted through notify.
        notification = buildNotification(null);
        return notification;
    }

    /**
     * Builds the custom notification view. Themed button icons come first, then the track text,
     * cover, click actions and icons that reflect the current state when a track is given. On API
     * 26 and later the channel is set up before the final build.
     */
    public Notification buildNotification(Track currentTrack) {
        RemoteViews content = new RemoteViews(getPackageName(), R.layout.notify_player);
        // Notification building
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setContent(content);


        // Apply theme
        content.setImageViewResource(R.id.play, ThemeManager.playIcon);
        content.setImageViewResource(R.id.next, ThemeManager.nextIcon);
        content.setImageViewResource(R.id.prev, ThemeManager.prevIcon);
        content.setImageViewResource(R.id.playlist, ThemeManager.playlistIcon);
        content.setImageViewResource(R.id.stop, ThemeManager.stopIcon);
        content.setImageViewResource(R.id.shuffle, ThemeManager.shuffleIcon);
        content.setImageViewResource(R.id.repeat, ThemeManager.repeatIcon);

        // With a null track the view has icons only: no title, time or cover, and no click
        // actions.
        if (currentTrack != null) {
            // Info
            content.setTextViewText(R.id.title, currentTrack.getArtist() + " - " + currentTrack.getTitle());
            // The duration is passed in seconds to MediaUtils for display.
            content.setTextViewText(R.id.time, MediaUtils.formatDuration(currentTrack.getDurationSeconds()));
            // Cover
            content.setImageViewBitmap(R.id.image, coverLoader.getCoverBitmap(currentTrack.getArtist(), currentTrack.getAlbumId()));

            Intent shuffle = new Intent(this, MyPlayerService.class);
            shuffle.setAction("com.telrilio.mymedia.player.shuffle");
            // Every service PendingIntent here uses request code 0 and flags 0. They stay separate
            // because their intents differ by action, which is part of the intent matching the
            // platform uses.
            PendingIntent pendingShuffle = PendingIntent.getService(this, 0, shuffle, 0);
            content.setOnClickPendingIntent(R.id.shuffle, pendingShuffle);

            Intent repeat = new Intent(this, MyPlayerService.class);
            repeat.setAction("com.telrilio.mymedia.player.repeat");
            PendingIntent pendingRepeat = PendingIntent.getService(this, 0, repeat, 0);
            content.setOnClickPendingIntent(R.id.repeat, pendingRepeat);

            // Stop
            Intent stop = new Intent(this, MyPlayerService.class);
            stop.setAction("com.telrilio.mymedia.player.stop");
            PendingIntent pI_stop = PendingIntent.getService(this, 0, stop, 0);
            content.setOnClickPendingIntent(R.id.stop, pI_stop);

            // Prev
            Intent prev = new Intent(this, MyPlayerService.class);
            prev.setAction("com.telrilio.mymedia.player.prev");
            PendingIntent pI_prev = PendingIntent.getService(this, 0, prev, 0);
            content.setOnClickPendingIntent(R.id.prev, pI_prev);

            // Next
            Intent next = new Intent(this, MyPlayerService.class);
            next.setAction("com.telrilio.mymedia.player.next");
            PendingIntent pI_next = PendingIntent.getService(this, 0, next, 0);
            content.setOnClickPendingIntent(R.id.next, pI_next);

            // Play/Pause
            next.setAction("com.telrilio.mymedia.player.toggle_play");
            PendingIntent pI_play = PendingIntent.getService(this, 0, next, 0);
            content.setOnClickPendingIntent(R.id.play, pI_play);

            // Show playlist
            Intent intent_playlist = new Intent(this, TracksListActivity.class);
            PendingIntent pI_playlist = PendingIntent.getActivity(
                    this, 0, intent_playlist, PendingIntent.FLAG_IMMUTABLE);
            content.setOnClickPendingIntent(R.id.playlist, pI_playlist);

            // Show MainActivity
            Intent showPlayer = new Intent(this, MainActivity.class);
            showPlayer.setAction(Intent.ACTION_MAIN);
            showPlayer.addCategory(Intent.CATEGORY_LAUNCHER);
            // Opens MainActivity as a launcher entry when the cover image is tapped.
            PendingIntent showPlayer_pI = PendingIntent.getActivity(this, 0, showPlayer, 0);
            content.setOnClickPendingIntent(R.id.image, showPlayer_pI);

            // Shows the pause icon while the engine plays. isPlaying is false while a track is
            // still preparing, so a loading track shows the play icon.
            content.setImageViewResource(R.id.play,
                    getPlayerEngine().isPlaying() ? ThemeManager.pauseIcon : ThemeManager.playIcon);

            // Set shuffle/repeat
            switch (getPlayerEngine().getPlayMode()) {
                case NORMAL:
                    content.setImageViewResource(R.id.shuffle, ThemeManager.shuffleIcon);
                    content.setImageViewResource(R.id.repeat, ThemeManager.repeatIcon);
                    break;
                case SHUFFLE:
                    content.setImageViewResource(R.id.shuffle, ThemeManager.shuffleActiveIcon);
                    content.setImageViewResource(R.id.repeat, ThemeManager.repeatIcon);
                    break;
                case SHUFFLE_AND_REPEAT:
                    content.setImageViewResource(R.id.shuffle, ThemeManager.shuffleActiveIcon);
                    content.setImageViewResource(R.id.repeat, ThemeManager.repeatActiveIcon);
                    break;
                case REPEAT:
                    content.setImageViewResource(R.id.shuffle, ThemeManager.shuffleIcon);
                    content.setImageViewResource(R.id.repeat, ThemeManager.repeatActiveIcon);
                    break;
            }
        }

        // Api >= 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "Channel id: 412341";
            String channelName = "notify gif channel";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName,
                    NotificationManager.IMPORTANCE_LOW);
            chan.setSound(null, null);
            chan.enableVibration(false);
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            builder.build();
            notificationManager.createNotificationChannel(chan);
        }

        return builder.build();
    }

    public PlayerEngine getPlayerEngine() {
        return playerEngine;
    }

    /**
     * Forwards player engine events to the external listener
     */
    private PlayerListener engineListener = new PlayerListener() {

        // Forwards engine events to the screen's current listener, which may be null; each callback
        // checks for that.
        @Override
        public void onPaused() {
            if (app.getNowPlaying() != null) app.getNowPlaying().onPaused();
        }

        @Override
        public void onError() {
            if (app.getNowPlaying() != null) app.getNowPlaying().onError();
        }

        @Override
        public void onTrackChanged(Track track) {
            // Records the new track's path in the app before forwarding the event, then rebuilds
            // the notification along with both refresh broadcasts.
            app.setCurrentPath(track.getPath());
            if (app.getNowPlaying() != null) app.getNowPlaying().onTrackChanged(track);
            updateNotification(true);
        }

        @Override
        public void onProgress(int progress) {
            if (app.getNowPlaying() != null) app.getNowPlaying().onProgress(progress);
        }

        @Override
        public boolean canPlay() {
            // Playback is allowed when no screen listener is set; otherwise that listener decides.
            return app.getNowPlaying() == null || app.getNowPlaying().canPlay();
        }

        @Override
        public void onStopped() {
            // Removes the notification whenever the engine stops, including after file errors,
            // playback errors and reaching the end of the list.
            notificationManager.cancel(9123);
            if (app.getNowPlaying() != null) app.getNowPlaying().onStopped();
        }

        @Override
        public void onBuffering(int progress) {
            if (app.getNowPlaying() != null) app.getNowPlaying().onBuffering(progress);
        }
    };
}
