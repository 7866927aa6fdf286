/*
 * Home-screen player widget provider that renders the widget_player_new layout from the current
 * track and player state and pushes it to every instance of this provider. The static
 * updatePlayerWidget fills title, artist and cover, or a prompt when no track is given. It binds
 * the image, stop, prev, next, play and playlist views to PendingIntents that start
 * MyPlayerService with an action string or open an activity. It then sets the play, shuffle and
 * repeat icons from the PlayerEngine. The static enabled flag, raised by onEnabled and onUpdate
 * and cleared by onDisabled, makes updatePlayerWidget a no-op while no widget exists. onUpdate
 * gathers the track and engine from the service, tolerating their absence, and renders through the
 * same method.
 */
package com.telrilio.mymedia.views;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import app.media.core.model.Track;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.MyApp;
import com.telrilio.mymedia.app.ThemeManager;
import com.telrilio.mymedia.base.MainActivity;
import com.telrilio.mymedia.layout.TracksListActivity;
import com.telrilio.mymedia.player_music.MyPlayerService;
import com.telrilio.mymedia.player_music.PlayerEngine;
import com.telrilio.mymedia.player_music.Playlist;

public class PlayerWidgetNew extends AppWidgetProvider {
    /**
     * Per-process gate read by updatePlayerWidget; false in a new process until a widget callback
     * sets it.
     */
    private static boolean enabled = false;


    /**
     * A null trackItem shows the prompt, and a null mEngine leaves the default play icon with
     * shuffle and repeat icons unset by this method.
     */
    public static void updatePlayerWidget(Context context, AppWidgetManager appWidgetManager,
                                          Track trackItem, PlayerEngine mEngine) {
        if (!enabled)
            return;


        RemoteViews updateViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_player_new);

        // Defaults are set before the engine block so the buttons have icons when no engine is
        // passed.
        updateViews.setImageViewResource(R.id.play, ThemeManager.playIcon);
        updateViews.setImageViewResource(R.id.next, ThemeManager.nextIcon);
        updateViews.setImageViewResource(R.id.prev, ThemeManager.prevIcon);
        updateViews.setImageViewResource(R.id.playlist, ThemeManager.playlistIcon);
        updateViews.setImageViewResource(R.id.stop, ThemeManager.stopIcon);

        // With no track, the control bar is hidden and only the choose_songs prompt shows; desc
        // and image keep what the layout holds.
        if (trackItem == null) {
            updateViews.setViewVisibility(R.id.title, View.VISIBLE);
            updateViews.setViewVisibility(R.id.playerBarControlls, View.GONE);
            updateViews.setTextViewText(R.id.title, context.getText(R.string.choose_songs));
        } else {
            updateViews.setViewVisibility(R.id.playerBarControlls, View.VISIBLE);
            updateViews.setViewVisibility(R.id.title, View.VISIBLE);
            updateViews.setTextViewText(R.id.title, trackItem.getTitle());
            updateViews.setTextViewText(R.id.desc, trackItem.getArtist());

            // The cover bitmap comes from the app's image loader, keyed by artist and album id.
            updateViews.setImageViewBitmap(R.id.image, MyApp.getInstance().getImageLoader().getCoverBitmap(
                                                                                           trackItem.getArtist(),
                                                                                           trackItem.getAlbumId()));
        }

        // Register an onClickListener
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // All PendingIntents share request code 0 and stay distinct because their intents differ
        // in target class or action, which Intent.filterEquals compares.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        updateViews.setOnClickPendingIntent(R.id.image, pendingIntent);

        // The service is started with an action string that alone distinguishes stop, prev, next
        // and toggle_play.
        Intent serviceStop = new Intent(context, MyPlayerService.class);
        serviceStop.setAction("com.telrilio.mymedia.player.stop");
        PendingIntent stop = PendingIntent.getService(context, 0, serviceStop, 0);
        updateViews.setOnClickPendingIntent(R.id.stop, stop);

        Intent servicePrev = new Intent(context, MyPlayerService.class);
        servicePrev.setAction("com.telrilio.mymedia.player.prev");
        PendingIntent prev = PendingIntent.getService(context, 0, servicePrev, 0);
        updateViews.setOnClickPendingIntent(R.id.prev, prev);

        Intent serviceNext = new Intent(context, MyPlayerService.class);
        serviceNext.setAction("com.telrilio.mymedia.player.next");
        PendingIntent next = PendingIntent.getService(context, 0, serviceNext, 0);
        updateViews.setOnClickPendingIntent(R.id.next, next);

        Intent serviceToggle = new Intent(context, MyPlayerService.class);

        serviceToggle.setAction("com.telrilio.mymedia.player.toggle_play");
        PendingIntent toggle = PendingIntent.getService(context, 0, serviceToggle, 0);
        updateViews.setOnClickPendingIntent(R.id.play, toggle);

        // CLEAR_TOP brings an existing TracksListActivity forward and finishes the activities
        // above it.
        Intent playlist = new Intent(context, TracksListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent playlistPendingIntent = PendingIntent.getActivity(context, 0, playlist,
                PendingIntent.FLAG_IMMUTABLE);
        updateViews.setOnClickPendingIntent(R.id.playlist, playlistPendingIntent);

        if (mEngine != null) {
            // The play icon becomes pause while playing. Shuffle is shown active for SHUFFLE and
            // SHUFFLE_AND_REPEAT, and repeat for REPEAT and SHUFFLE_AND_REPEAT.
            updateViews.setImageViewResource(R.id.play, mEngine.isPlaying() ? ThemeManager.pauseIcon : ThemeManager.playIcon);
            switch (mEngine.getPlayMode()) {
                case NORMAL:
                    updateViews.setImageViewResource(R.id.shuffle, ThemeManager.shuffleIcon);
                    updateViews.setImageViewResource(R.id.repeat, ThemeManager.repeatIcon);
                    break;

                case REPEAT:
                    updateViews.setImageViewResource(R.id.shuffle, ThemeManager.shuffleIcon);
                    updateViews.setImageViewResource(R.id.repeat, ThemeManager.repeatActiveIcon);
                    break;
                case SHUFFLE:
                    updateViews.setImageViewResource(R.id.shuffle, ThemeManager.shuffleActiveIcon);
                    updateViews.setImageViewResource(R.id.repeat, ThemeManager.repeatIcon);
                    break;
                case SHUFFLE_AND_REPEAT:
                    updateViews.setImageViewResource(R.id.shuffle, ThemeManager.shuffleActiveIcon);
                    updateViews.setImageViewResource(R.id.repeat, ThemeManager.repeatActiveIcon);
                    break;
            }

        }

        // Instruct the widget manager to update the widget
        ComponentName componentName = new ComponentName(context, PlayerWidgetNew.class);
        appWidgetManager.updateAppWidget(componentName, updateViews);
    }


    @Override
    public void onDisabled(Context context) {
        // Called after the last instance is removed; subsequent renders are skipped.
        enabled = false;
    }


    @Override
    public void onEnabled(Context context) {
        // Called when the first instance is placed, allowing renders.
        enabled = true;
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // With no service instance, the widget shows the prompt.
        MyPlayerService myPlayerService = MyPlayerService.getInstance(context);
        Track item = null;
        PlayerEngine mEngine = null;
        if (myPlayerService != null) {
            mEngine = myPlayerService.getPlayerEngine();
            // A service is assumed to have an engine, while a missing playlist just leaves item
            // null.
            Playlist playlist = mEngine.getPlaylist();
            if (playlist != null) {
                item = playlist.getCurrentTrack();
            }

        }
        // Raised here as well because a process started only to deliver an update has not run
        // onEnabled.
        enabled = true;
        updatePlayerWidget(context, appWidgetManager, item, mEngine);
    }

}
