/*
 * Base activity that drives an on-screen player bar inside whichever subclass supplies the layout.
 * onCreate finds the bar's views, themes them from ThemeManager, wires clickListener and
 * setupControls, and registers updateReceiver. Playback commands go out as action intents to
 * MyPlayerService rather than as direct calls. Each onResume hands a fresh PlayerListener to
 * MyApp.setNowPlaying and replays the current track into it, so the bar shows the playlist's state
 * at once and then follows player events. The volume and seek bars talk directly to the
 * PlayerEngine from getPlayer, and the repeat and shuffle icons are redrawn from its play mode
 * both on taps and on ACTION_UPDATE_PLAYER_BAR broadcasts.
 */
package com.telrilio.mymedia.base;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.media.core.model.MediaType;
import app.media.core.model.Track;
import app.media.core.util.ImageLoader;
import app.media.core.util.MediaUtils;

import app.media.browse.FoldersFragment;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.AppSettings;
import com.telrilio.mymedia.app.MyApp;
import com.telrilio.mymedia.app.ThemeManager;
import com.telrilio.mymedia.image.PictureActivity;
import com.telrilio.mymedia.layout.TracksListActivity;
import com.telrilio.mymedia.player_music.MyPlayerService;
import com.telrilio.mymedia.player_music.PlayerEngine;
import com.telrilio.mymedia.player_music.PlayerListener;
import com.telrilio.mymedia.player_music.Playlist;
import com.telrilio.mymedia.submenu.MenuMusicActivity;

/**
 * Allow self handle player bar on activity
 */
public abstract class PlayerBarActivity extends AdActivity {
    private ImageButton playButton, nextButton, prevButton, soundButton, repeatButton,
        shuffleButton, menuPlayerButton, playlistButton, fullPlayerButton;
    private TextView currentTimeView, fullTimeView, titleView, artistView, albumView;
    private SeekBar seekBar, volumeSeekBar;
    private MyApp app;
    private ToggleButton soundToggle;
    
    protected LinearLayout playerBar;
    protected ImageLoader imageLoader;
    
    protected ImageView imageView;
    
    /**
     * One listener serves every bar button and picks the action by view id. The current track is
     * fetched first because the cover, menu and full-player cases need it, and they do nothing
     * when it is null.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerEngine playerEngine = getPlayer();
            Track song = playerEngine.getPlaylist().getCurrentTrack();
            switch (v.getId()) {
                case R.id.play:
                    startService(new Intent(PlayerBarActivity.this, MyPlayerService.class).setAction("com.telrilio.mymedia.player.toggle_play"));
                break;
                case R.id.next:
                    startService(new Intent(PlayerBarActivity.this, MyPlayerService.class).setAction("com.telrilio.mymedia.player.next"));
                break;
                case R.id.prev:
                    startService(new Intent(PlayerBarActivity.this, MyPlayerService.class).setAction("com.telrilio.mymedia.player.prev"));
                break;
                case R.id.repeat:
                    // startService is delivered asynchronously, so the mode read below is still
                    // the one from before the repeat toggle, and the icon is set for the state
                    // being switched to. NORMAL or SHUFFLE shows the active repeat icon; REPEAT or
                    // SHUFFLE_AND_REPEAT shows the plain one.
                    startService(new Intent(PlayerBarActivity.this, MyPlayerService.class).setAction("com.telrilio.mymedia.player.repeat"));
                    // update repeat icon
                    switch (getPlayer().getPlayMode()) {
                    case NORMAL:
                    case SHUFFLE:
                        repeatButton.setImageResource(R.drawable.ic_repeat_active);
                        break;
                    case SHUFFLE_AND_REPEAT:
                    case REPEAT:
                        repeatButton.setImageResource(ThemeManager.repeatIcon);
                        break;
                    }
                break;
                case R.id.shuffle:
                    // Same timing as repeat: e.g. NORMAL before the toggle shows the active
                    // shuffle icon.
                    startService(new Intent(PlayerBarActivity.this, MyPlayerService.class).setAction("com.telrilio.mymedia.player.shuffle"));
                    // update shuffle icon
                    switch (getPlayer().getPlayMode()) {
                        case NORMAL:
                        case REPEAT:
                            shuffleButton.setImageResource(R.drawable.ic_shuffle_active);
                            break;
                        case SHUFFLE_AND_REPEAT:
                        case SHUFFLE:
                            shuffleButton.setImageResource(ThemeManager.shuffleIcon);
                            break;
                        }
                break;
                case R.id.playlist:
                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing track list to the top and closes
                    // the activities above it, instead of stacking another copy.
                    startActivity(new Intent(PlayerBarActivity.this, TracksListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    break;
                case R.id.imageSong:
                    if (song != null) {
                        startActivity(new Intent(PlayerBarActivity.this, PictureActivity.class)
                            .putExtra("EXTRA_TRACK", song)
                            .putExtra("EXTRA_TYPE", MediaType.MUSIC));
                    }
                    break;
                case R.id.menuPlayerButton:
                    if (song != null) {
                        startActivity(new Intent(PlayerBarActivity.this, MenuMusicActivity.class)
                            .putExtra("EXTRA_TRACK", song.toTrack()));
                        // The menu receives the track converted by toTrack, while prepare is still
                        // called on the playlist's own object.
                        song.prepare();
                    }
                    // show player menu
                    break;
                case R.id.menuFullPlayerButton:
                    if (song != null) {
                        startActivity(new Intent(PlayerBarActivity.this, FullPlayerActivity.class));
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        // After the full player is opened, the fragment in R.id.main is sent
                        // handleBackPressed; a FoldersFragment that reports it handled the call
                        // ends the click there.
                        Fragment fragment = getFragmentManager().findFragmentById(R.id.main);
                        if (fragment instanceof FoldersFragment) {
                            if (((MainPageFragment) fragment).handleBackPressed()) return;
                        }
                        if (fragment instanceof MainPageFragment)
                            ((MainPageFragment) fragment).handleBackPressed();
                    }
                break;
            }
        }
    };
    /**
     * Matches only ACTION_UPDATE_PLAYER_BAR broadcasts. The receiver is registered in onCreate and
     * unregistered in onDestroy, so it lives exactly as long as the activity.
     */
    private IntentFilter updateFilter = new IntentFilter("ACTION_UPDATE_PLAYER_BAR");
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            updateRepeatShuffleIcons();
        }
    };
    
    /**
     * Kept so that onResume can feed it the current track right after registering it with MyApp.
     */
    private PlayerListener playerListener;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        app = MyApp.getInstance();
        imageLoader = app.getImageLoader();
        
        // player in Activity
        playerBar = (LinearLayout) findViewById(R.id.playerBar);
        MediaUtils.setupPlayerBar(playerBar);
        // player
        menuPlayerButton = (ImageButton) findViewById(R.id.menuPlayerButton);
        fullPlayerButton = (ImageButton) findViewById(R.id.menuFullPlayerButton);
        playButton = (ImageButton) findViewById(R.id.play);
        nextButton = (ImageButton) findViewById(R.id.next);
        prevButton = (ImageButton) findViewById(R.id.prev);
        shuffleButton = (ImageButton) findViewById(R.id.shuffle);
        repeatButton = (ImageButton) findViewById(R.id.repeat);
        soundButton = (ImageButton) findViewById(R.id.sound);
        currentTimeView = (TextView) findViewById(R.id.currentTime);
        fullTimeView = (TextView) findViewById(R.id.fullTime);
        titleView = (TextView) findViewById(R.id.titleSong);
        albumView = (TextView) findViewById(R.id.albumSong);
        artistView = (TextView) findViewById(R.id.artistSong);
        
        // An empty listener makes this view clickable, so taps on it are consumed here instead of
        // reaching the views beneath it.
        findViewById(R.id.player).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        
        imageView = (ImageView) findViewById(R.id.imageSong);
        playlistButton = (ImageButton) findViewById(R.id.playlist);
        
        // update clicklistener
        playButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        
        shuffleButton.setOnClickListener(clickListener);
        repeatButton.setOnClickListener(clickListener);
        
        playlistButton.setOnClickListener(clickListener);
        
        playerBar.setOnClickListener(clickListener);
        imageView.setOnClickListener(clickListener);
        menuPlayerButton.setOnClickListener(clickListener);
        if (fullPlayerButton != null)
            fullPlayerButton.setOnClickListener(clickListener);
        
        // set theme
        titleView.setTextColor(ThemeManager.accentColor);

        playButton.setImageResource(ThemeManager.playIcon);
        menuPlayerButton.setImageResource(ThemeManager.menuIcon);
        playlistButton.setImageResource(ThemeManager.playlistIcon);
        
        soundButton.setImageResource(ThemeManager.soundIcon);
        
        shuffleButton.setImageResource(ThemeManager.shuffleIcon);
        repeatButton.setImageResource(ThemeManager.repeatIcon);
        
        nextButton.setImageResource(ThemeManager.nextIcon);
        prevButton.setImageResource(ThemeManager.prevIcon);
        
        // create controls
        setupControls();
        registerReceiver(updateReceiver, updateFilter);
        // Created here on the main thread, so the delayed hide runnables run on it; setupControls'
        // listeners use handler only when the user acts, which is after this assignment.
        handler = new Handler();
    }
    
    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(updateReceiver);
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    

    private void updateRepeatShuffleIcons() {
        // Sets both icons from the mode alone, which corrects whatever the tap handlers predicted:
        // SHUFFLE_AND_REPEAT lights both icons, NORMAL lights neither.
        switch (getPlayer().getPlayMode()) {
            case NORMAL:
                repeatButton.setImageResource(ThemeManager.repeatIcon);
                shuffleButton.setImageResource(ThemeManager.shuffleIcon);
                break;
            case SHUFFLE:
                repeatButton.setImageResource(ThemeManager.repeatIcon);
                shuffleButton.setImageResource(R.drawable.ic_shuffle_active);
                break;
            case SHUFFLE_AND_REPEAT:
                shuffleButton.setImageResource(R.drawable.ic_shuffle_active);
                repeatButton.setImageResource(R.drawable.ic_repeat_active);
                break;
            case REPEAT:
                repeatButton.setImageResource(R.drawable.ic_repeat_active);
                shuffleButton.setImageResource(ThemeManager.shuffleIcon);
                break;
            }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // A new listener replaces the previous one on every resume, so player events always update
        // the views of the activity in front.
        app.setNowPlaying(playerListener = new PlayerListener() {
            @Override
            public void onProgress(int position) {
                // position is in seconds, matching the seek bar max that onTrackChanged sets from
                // getDurationSeconds.
                currentTimeView.setText(MediaUtils.formatDuration(position));
                seekBar.setProgress(position);
            }
            
            @Override
            public void onError() {
                Activity act = PlayerBarActivity.this;
                // On a playback error the service is told to pause, through the same intent path
                // the buttons use.
                if (act != null)
                    startService(new Intent(act, MyPlayerService.class).setAction("com.telrilio.mymedia.player.pause"));
            }
            
            @Override
            public void onBuffering(int percent) {
                // Converts percent to the bar's scale: 50 percent on a 240-second track gives a
                // secondary progress of 120.
                int progress = (int) (percent / 100f * seekBar.getMax());
                seekBar.setSecondaryProgress(progress);
            }
            
            @Override
            public void onTrackChanged(Track song) {
                // A null track leaves the bar showing its previous values.
                if (song == null) return;
                // remember current path
                MyApp.getInstance().setCurrentPath(song.getPath());
                
                // Progress resets to zero and the max becomes the new length in seconds, the same
                // unit that seekTo multiplies by 1000.
                currentTimeView.setText(MediaUtils.formatDuration(0));
                fullTimeView.setText(MediaUtils.formatDuration(song.getDurationSeconds()));
                
                seekBar.setProgress(0);
                seekBar.setMax(song.getDurationSeconds());

                PlayerEngine playerEngine = getPlayer();
                if(playerEngine != null) {
                    boolean isPlaying = getPlayer().isPlaying();
                    playButton.setImageResource(isPlaying ? ThemeManager.pauseIcon : ThemeManager.playIcon);
                }
                
                song.prepare();
                updateCover(song);
                
                titleView.setText(song.getTitle());
                albumView.setText(song.getAlbum());
                artistView.setText(song.getArtist());
                
                // Broadcast so that other screens listing tracks can mark the new playing row.
                sendBroadcast(new Intent("ACTION_UPDATE_PLAYING_ROW"));
                updateRepeatShuffleIcons();
            }
            
            @Override
            public boolean canPlay() {
                // Called before playback starts: shows the pause icon and always allows playback.
                playButton.setImageResource(ThemeManager.pauseIcon);
                return true;
            }
            
            @Override
            public void onPaused() {
                playButton.setImageResource(ThemeManager.playIcon);
            }
            
            @Override
            public void onStopped() {
                playButton.setImageResource(ThemeManager.playIcon);
            }
            
        });

        // Replays the current track into the new listener so the bar is filled without waiting for
        // the next player event. A null playlist leaves the views as they are, and the icons are
        // still refreshed below.
        Playlist playlist = getPlayer().getPlaylist();
        if(playlist != null) {
            Track song = playlist.getCurrentTrack();
            playerListener.onTrackChanged(song);
        }
        
        updateRepeatShuffleIcons();
    }
    
    public LinearLayout getPlayerBar() {
        return playerBar;
    }
    
    /**
     * Every control acts on the app-wide engine that MyApp keeps, not on an engine owned by this
     * activity.
     */
    protected PlayerEngine getPlayer() {
        return app.getPlayerMusic();
    }
    
    private RelativeLayout soundSection;
    private Handler handler;
    
    /**
     * Sets up the volume popup, the volume and mute controls, and the seek bar; handler must be
     * assigned before any of these listeners fire.
     */
    protected void setupControls() {
        soundSection = (RelativeLayout) findViewById(R.id.soundSec);
        // Fades out for 1 s; the section becomes GONE, opaque again, when the animation ends.
        final ObjectAnimator fade = ObjectAnimator.ofFloat(soundSection, "alpha", 1f, 0f).setDuration(1000);
        fade.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }
            @Override
            public void onAnimationRepeat(Animator arg0) {
            }
            @Override
            public void onAnimationEnd(Animator arg0) {
                soundSection.setVisibility(View.GONE);
                soundSection.setAlpha(1f);
            }
            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        // Starts the fade only if the section is still visible, so if the sound button hid it
        // before the 5-second delay ran out, the queued run does nothing.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (soundSection.getVisibility() == View.VISIBLE) {
                    fade.start();
                }
            }
        };
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap shows the section and queues a hide in 5 seconds; a tap while it
                // is shown stops any fade and hides it at once.
                if (soundSection.getVisibility() == View.GONE) {
                    soundSection.setVisibility(View.VISIBLE);
                    handler.postDelayed(runnable, 5000);
                } else {
                    fade.cancel();
                    soundSection.setVisibility(View.GONE);
                }
            }
        });
        
        volumeSeekBar = (SeekBar) findViewById(R.id.volumSeekBar);
        volumeSeekBar.setMax(100); // set max 100%
        volumeSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                // Touching down keeps the section open by stopping the fade and dropping the
                // queued hide; lifting the finger queues a fresh 5-second hide.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    handler.postDelayed(runnable, 5000);
                }else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    fade.cancel();
                    soundSection.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(runnable);
                }
                // Returning false leaves the event to the SeekBar, so dragging still works.
                return false;
            }
        });
        final int volume = AppSettings.getPlayerVolume();
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // On release the chosen level is saved and the mute toggle follows it: 0 unchecks
                // the toggle and any other value checks it. setChecked fires onCheckedChanged only
                // when the state actually changes.
                final int volume = bar.getProgress();
                AppSettings.instance.setPlayerVolume(PlayerBarActivity.this, volume);
                soundToggle.setChecked(volume != 0);
            }
            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    // Applies each change immediately, including the setProgress call below, which
                    // pushes the saved volume to the player when it differs from the current
                    // progress.
                    getPlayer().setVolume(progress);
            }
        });
        volumeSeekBar.setProgress(volume);
        
        soundToggle = (ToggleButton) findViewById(R.id.soundImage);
        soundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                PlayerEngine engine = getPlayer();
                // Muting sets the engine volume to 0 but keeps the saved setting and the bar
                // position, so unchecking and then checking again restores e.g. a saved 70.
                if (isChecked) {
                    // restore saved volume
                    int vol = AppSettings.getPlayerVolume();
                    engine.setVolume(vol);
                    soundToggle.setButtonDrawable(ThemeManager.soundIcon);
                    soundButton.setImageResource(ThemeManager.soundIcon);
                } else {
                    engine.setVolume(0);
                    soundButton.setImageResource(ThemeManager.soundOffIcon);
                    soundToggle.setButtonDrawable(ThemeManager.soundOffIcon);
                }
            }
        });
        soundToggle.setButtonDrawable(ThemeManager.soundIcon); // default enable
        
        // Seek to
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        // Seek bar progress is in seconds, converted to milliseconds for seekTo.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                PlayerEngine engine = getPlayer();
                // e.g. releasing the thumb at 95 seeks to 95000 ms.
                engine.seekTo(seekBar.getProgress() * 1000);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PlayerEngine engine = getPlayer();
                // While the user drags, seeks happen only on multiples of 10 seconds, which limits
                // seek calls. A drag from 0 to 35 seeks at 10, 20 and 30, and the release then
                // lands on 35.
                if(fromUser && progress % 10 == 0)
                    engine.seekTo(progress * 1000);
            }
        });
        final int progressDrawableId = ThemeManager.scrubberProgress;
        final int thumbDrawableId = ThemeManager.scrubberControl;
        final Resources res = getResources();
        // Each bar gets its own getDrawable result, since a Drawable instance holds per-view state
        // such as bounds and level.
        seekBar.setProgressDrawable(res.getDrawable(progressDrawableId));
        volumeSeekBar.setProgressDrawable(res.getDrawable(progressDrawableId));
        seekBar.setThumb(res.getDrawable(thumbDrawableId));
        volumeSeekBar.setThumb(res.getDrawable(thumbDrawableId));
    }
    
    /**
     * Show the cover image of the given track
     */
    protected void updateCover(Track song) {
        // The cover comes from imageLoader, keyed by the track's artist and album id.
        imageView.setImageBitmap(imageLoader.getCoverBitmap(song.getArtist(), song.getAlbumId()));
    }
    
}
