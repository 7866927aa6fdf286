/*
 * Builds the overlay panel once in the constructor as three rows (seek bar with times, buttons,
 * volume) and routes every control to the ControlListener given by setMediaPlayer. show() needs
 * both setAnchorView and setMediaPlayer to have been called, or it does nothing. One Handler
 * drives two tasks: hideTask removes the panel TIMEOUT ms after the last show(), and progressTask
 * refreshes the seek bar, times and play icon each second. Each button tap and each volume change
 * calls show() again, which keeps the panel up and restarts the refresh.
 */
package com.telrilio.mymedia.player_video;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.media.core.model.Track;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.AppSettings;
import com.telrilio.mymedia.app.ThemeManager;

/**
 * The video player's control panel, laid over the anchor view: play/pause, seek bar with times,
 * 10-second steps, previous/next, playlist, loop, orientation, full screen, zoom, track menu,
 * settings and volume. Shown on request, it hides itself after a few seconds without use.
 */
public class VideoController extends FrameLayout {

    /** What the panel's controls ask of the player. */
    public interface ControlListener {
        void setVolume(int percentage);

        void rewind();

        void fastForward();

        void togglePlaylist();

        void nextVideo();

        void previousVideo();

        void toggleOrientation(ImageView toggle);

        void openTrackMenu(Track video);

        void shrinkVideo();

        void enlargeVideo();

        void openSettingsScreen();

        void openPreferences();

        void toggleFullScreen(ImageView toggle);

        boolean isPlaying();

        void pause();

        int getCurrentPosition();

        void seekTo(int position);

        int getDuration();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        void startPlayback();

        void toggleLooping(ImageView toggle);
    }

    /**
     * Milliseconds the panel stays up after the most recent show() before hideTask detaches it.
     */
    private static final int TIMEOUT = 3000;

    private final Track video;
    private ControlListener player;
    private ViewGroup anchor;
    private boolean showing;
    /**
     * True while the user holds the seek thumb; progressTask then stops re-posting itself, and the
     * hide timer is cancelled until the drag ends.
     */
    private boolean dragging;
    /**
     * Created without a Looper, so it posts to the thread that builds the controller; both tasks
     * and their view updates run there.
     */
    private final Handler handler = new Handler();
    private final LinearLayout buttons;
    private final ImageView pauseButton;
    private final ImageView rewindButton;
    private final ImageView forwardButton;
    private final SeekBar progress;
    private final TextView currentTime;
    private final TextView endTime;

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Re-posts only while the panel is up, no drag is in progress and media is playing;
            // once playback pauses the loop ends, and the next show() starts it again.
            if (showing && !dragging && player != null && player.isPlaying())
                handler.postDelayed(this, 1000);
        }
    };

    public VideoController(Context context, Track video) {
        super(context);
        this.video = video;

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.argb(0xCC, 0, 0, 0));
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        LinearLayout seekRow = new LinearLayout(context);
        seekRow.setGravity(Gravity.CENTER_VERTICAL);
        panel.addView(seekRow);
        currentTime = addTime(seekRow);
        progress = new SeekBar(context);
        // The bar counts thousandths of the duration, so seek precision does not depend on the
        // video's length.
        progress.setMax(1000);
        seekRow.addView(progress, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        endTime = addTime(seekRow);
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                // Ignores changes set by updateProgress, so the periodic refresh does not seek.
                if (!fromUser || player == null)
                    return;
                // Maps bar value to milliseconds, e.g. 250 on a 200000 ms video gives 50000; the
                // long cast stops overflow, since a one-hour duration times 1000 exceeds the int
                // range.
                int position = (int) ((long) player.getDuration() * value / 1000);
                player.seekTo(position);
                currentTime.setText(formatTime(position));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
                handler.removeCallbacks(hideTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                // Re-arms the timeout and restarts the progress loop that the drag suspended.
                show();
            }
        });

        buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        panel.addView(buttons);
        addButton(ThemeManager.prevIcon, new Runnable() {
            public void run() {
                player.previousVideo();
            }
        });
        rewindButton = addButton(android.R.drawable.ic_media_rew, new Runnable() {
            public void run() {
                player.rewind();
            }
        });
        // Only starts or pauses; the icon switches when updateProgress next runs, which show()
        // triggers right after the tap.
        pauseButton = addButton(ThemeManager.pauseIcon, new Runnable() {
            public void run() {
                if (player.isPlaying())
                    player.pause();
                else
                    player.startPlayback();
            }
        });
        forwardButton = addButton(android.R.drawable.ic_media_ff, new Runnable() {
            public void run() {
                player.fastForward();
            }
        });
        addButton(ThemeManager.nextIcon, new Runnable() {
            public void run() {
                player.nextVideo();
            }
        });
        addButton(ThemeManager.playlistIcon, new Runnable() {
            public void run() {
                player.togglePlaylist();
            }
        });
        // Buttons whose action needs the ImageView itself get no action here and are wired
        // afterwards, because the Runnable must capture the final variable holding the returned
        // view.
        final ImageView loopButton = addButton(ThemeManager.repeatIcon, null);
        setAction(loopButton, new Runnable() {
            public void run() {
                player.toggleLooping(loopButton);
            }
        });
        final ImageView orientationButton = addButton(android.R.drawable.ic_menu_rotate, null);
        setAction(orientationButton, new Runnable() {
            public void run() {
                player.toggleOrientation(orientationButton);
            }
        });
        final ImageView fullScreenButton = addButton(R.drawable.ic_screen_toggle_small, null);
        setAction(fullScreenButton, new Runnable() {
            public void run() {
                player.toggleFullScreen(fullScreenButton);
            }
        });
        addButton(android.R.drawable.btn_minus, new Runnable() {
            public void run() {
                player.shrinkVideo();
            }
        });
        addButton(android.R.drawable.btn_plus, new Runnable() {
            public void run() {
                player.enlargeVideo();
            }
        });
        addButton(ThemeManager.menuIcon, new Runnable() {
            public void run() {
                player.openTrackMenu(VideoController.this.video);
            }
        });
        addButton(android.R.drawable.ic_menu_preferences, new Runnable() {
            public void run() {
                player.openSettingsScreen();
            }
        });

        LinearLayout volumeRow = new LinearLayout(context);
        volumeRow.setGravity(Gravity.CENTER_VERTICAL);
        panel.addView(volumeRow);
        ImageView soundIcon = new ImageView(context);
        soundIcon.setImageResource(ThemeManager.soundIcon);
        volumeRow.addView(soundIcon);
        SeekBar volume = new SeekBar(context);
        volume.setMax(100);
        // Starts at the saved volume, the same value setMediaPlayer applies to the player.
        volume.setProgress(AppSettings.getPlayerVolumeVideo());
        volumeRow.addView(volume, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                if (!fromUser || player == null)
                    return;
                player.setVolume(value);
                // Saves each user change so the next controller and player start at it.
                AppSettings.instance.setPlayerVolumeVideo(getContext(), value);
                show();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    /** The player the controls act on; its saved volume is applied at once. */
    public void setMediaPlayer(ControlListener player) {
        this.player = player;
        // Dereferences player, so a null listener throws here.
        player.setVolume(AppSettings.getPlayerVolumeVideo());
    }

    /** The view the panel is laid over when shown. */
    public void setAnchorView(ViewGroup view) {
        anchor = view;
    }

    /** Shows the panel (until attached to a player and an anchor, nothing) and restarts its timeout. */
    public void show() {
        if (anchor == null || player == null)
            return;
        if (!showing) {
            // The showing flag makes this add happen once; adding a view that already has a parent
            // throws IllegalStateException.
            anchor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            showing = true;
        }
        pauseButton.setEnabled(player.canPause());
        rewindButton.setEnabled(player.canSeekBackward());
        forwardButton.setEnabled(player.canSeekForward());
        // Removing before posting leaves at most one pending progressTask, and the post refreshes
        // the display right away.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
        // Restarting the timer is what makes every tap or drag extend the panel's life by TIMEOUT.
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, TIMEOUT);
    }

    public boolean isShowing() {
        return showing;
    }

    public void hide() {
        if (!showing)
            return;
        // Both tasks are cancelled before detaching so neither runs against a panel that is no
        // longer shown.
        handler.removeCallbacks(hideTask);
        handler.removeCallbacks(progressTask);
        anchor.removeView(this);
        showing = false;
    }

    private void updateProgress() {
        if (player == null)
            return;
        int position = player.getCurrentPosition(), duration = player.getDuration();
        // With no duration yet (zero or less) the bar keeps its last value instead of dividing by
        // zero; e.g. position 30000 of 120000 ms sets 250.
        if (duration > 0)
            progress.setProgress((int) (1000L * position / duration));
        // Buffer percentage 0 to 100 is scaled by 10 to the bar's 0 to 1000 range.
        progress.setSecondaryProgress(player.getBufferPercentage() * 10);
        currentTime.setText(formatTime(position));
        endTime.setText(formatTime(duration));
        pauseButton.setImageResource(player.isPlaying() ? ThemeManager.pauseIcon : ThemeManager.playIcon);
    }

    private TextView addTime(LinearLayout row) {
        TextView time = new TextView(getContext());
        time.setTextColor(Color.WHITE);
        // Converts 8 dp to pixels, e.g. 16 px at density 2.0; the cast truncates.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        time.setPadding(padding, 0, padding, 0);
        row.addView(time);
        return time;
    }

    private ImageView addButton(int icon, Runnable action) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(icon);
        // Each button is a 40 dp square, e.g. 120 px at density 3.0.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        buttons.addView(button, new LinearLayout.LayoutParams(size, size));
        // Null actions are wired later by the caller through setAction.
        if (action != null)
            setAction(button, action);
        return button;
    }

    /** A tap runs the action on the player and keeps the panel up for another timeout. */
    private void setAction(ImageView button, final Runnable action) {
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setMediaPlayer do nothing, so the button runnables may dereference
                // player freely.
                if (player == null)
                    return;
                action.run();
                show();
            }
        });
    }

    /** Milliseconds as "m:ss", or "h:mm:ss" from an hour on. */
    private static String formatTime(int millis) {
        // Negative positions clamp to 0:00; e.g. 3725000 ms gives 3725 s, shown as 1:02:05, and
        // 65000 ms gives 1:05.
        int seconds = Math.max(0, millis / 1000);
        int hours = seconds / 3600, minutes = seconds / 60 % 60;
        return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, seconds % 60)
                : String.format("%d:%02d", minutes, seconds % 60);
    }
}
