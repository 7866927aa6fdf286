/*
 * Plays the tracks of a Playlist with one MediaPlayer subclass at a time and reports events to a
 * single PlayerListener. play() takes the playlist's current track and passes it to startPlayback.
 * startPlayback creates a player that prepares asynchronously and sets playWhenReady; onPrepared
 * then calls play() again to start audio. When a track completes, playNext advances the playlist,
 * and a Handler reports progress once a second. The playlist, the current player and the listener
 * are shared by all of these paths, and every release goes through releasePlayer.
 */
package com.telrilio.mymedia.player_music;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import app.media.core.model.Track;

import com.telrilio.mymedia.app.AppSettings;

import java.io.File;
import java.io.IOException;

public class PlayerEngine {
    private Handler handler = new Handler();
    /**
     * Reports the position in whole seconds, for example 83500 ms as 83. It keeps rescheduling
     * every 1000 ms while a listener is set, even with no player, and stops at the first run that
     * finds the listener null.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (listener != null) {
                if (player != null) {
                    listener.onProgress(player.getCurrentPosition() / 1000);
                }
                handler.postDelayed(this, 1000);
            }
        }

    };
    /**
     * Starts as an empty playlist; setPlaylist never replaces it with an empty one.
     */
    private Playlist playlist = new Playlist();
    private TrackPlayer player;
    private PlayerListener listener;
    /** Last volume set, 0 while muted; starts as the saved volume. */
    private int volume = AppSettings.getPlayerVolume();

    /**
     * Returns a player that has started async preparation, or null. For an empty path or an
     * unreadable file, the listener gets onError and then onTrackChanged, and stop() is called.
     * For an exception from setup, the player is only released.
     */
    private TrackPlayer createPlayer(Track track, String path) {

        TrackPlayer player = new TrackPlayer();
        Log.d("|||", "current track path " + path);
        if (path == null || path.length() == 0) {
            if (listener != null) {
                listener.onError();
                listener.onTrackChanged(playlist.getCurrentTrack());
            }
            player.release();
            // stop() releases the engine's current player field, not the local one, and then
            // reports onStopped.
            stop();
            return null;
        }

        File file = new File(path);
        if (!file.exists() || !file.canRead()) {
            if (listener != null) {
                listener.onError();
                listener.onTrackChanged(playlist.getCurrentTrack());
            }
            player.release();
            stop();
            return null;
        }

        try {
            player.setDataSource(path);
            player.track = track;
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion the playlist is marked as not playing and the engine advances
                    // as if by the next button.
                    playlist.setPlaying(false);
                    playNext(false);
                }
            });
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    player.preparing = false;
                    Track playlistTrack = playlist.getCurrentTrack();
                    // Audio starts only if this player's track is still the playlist's current one
                    // and a play request is pending. pause() or a track change during preparation
                    // leaves the prepared player idle.
                    if ((player.track == playlistTrack) && player.playWhenReady) {
                        player.playWhenReady = false;
                        play();
                    }
                }
            });
            player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    if (listener != null) listener.onBuffering(percent);
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.i("PlayerEngine", "PlayerEngineImpl fail, what (" + what + ") extra (" + extra + ")");
                    // Only MEDIA_ERROR_UNKNOWN and -1 are handled here, by reporting the error and
                    // stopping. For any other code false is returned, and MediaPlayer then calls
                    // the completion listener, which moves on to the next track.
                    if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN
                            || what == -1) {
                        if (listener != null) listener.onError();
                        stop();
                        return true;
                    }
                    return false;
                }
            });

            player.preparing = true;
            player.prepareAsync();
            // The listener hears of the new track as soon as preparation starts, before any audio
            // plays.
            if (listener != null) listener.onTrackChanged(playlist.getCurrentTrack());
            return player;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        player.release();
        return null;
    }

    /**
     * MediaPlayer.stop throws IllegalStateException in some states, such as while preparing. The
     * exception is ignored and the player is still released and cleared.
     */
    private void releasePlayer() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            } finally {
                player.release();
                player = null;
            }
        }
    }

    public Playlist.PlayMode getPlayMode() {
        return playlist.getPlayMode();
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public boolean isPlaying() {
        if (player == null) {
            return false;
        }

        // A player that is still preparing counts as not playing, even when it is set to start
        // once ready.
        if (player.preparing) {
            return false;
        }

        return player.isPlaying();
    }

    public void playNext(boolean playInBackground) {
        if (playlist != null) {
            // next(...) decides whether there is a following track. When there is none, playback
            // ends and the listener is shown the track that is still current, in a stopped state.
            if (playlist.next(playInBackground)) {
                play();
            } else {
                // The end of the list: playback stops and the last track is shown stopped.
                stop();
                if (listener != null) listener.onTrackChanged(playlist.getCurrentTrack());
            }
        }
    }

    // Sets the playlist, if it's not empty
    public void setPlaylist(Playlist playlist) {

        if (playlist.isEmpty()) {
            return;
        }
        this.playlist = playlist;
    }

    public void pause() {
        if (player == null) return;

        // If track is preparing right now set player to pause when it will be prepared
        if (player.preparing) {
            player.playWhenReady = false;
            return;
        }

        // onPaused is reported only if audio was actually playing.
        if (player.isPlaying()) {
            player.pause();
            if (listener != null){
                listener.onPaused();
            }
        }
    }

    /**
     * Start playback current track inside playlist
     */
    public void play() {
        // The listener can block playback before any player is created.
        if (!listener.canPlay()) {
            return;
        }
        if (playlist != null) {
            Track track = playlist.getCurrentTrack();
            if (track == null) {
                return;
            }
            startPlayback(track, track.getPath());
        }
    }

    public void startPlayback(Track track, String path) {
        if (player == null) {
            player = createPlayer(track, path);
        }

        // The player is compared with the playlist's current track, not with the track argument.
        // After select(3), for example, the old player's track differs, so that player is released
        // and a new one is created for track 3.
        if ((player != null) && (player.track != playlist.getCurrentTrack())) {
            releasePlayer();
            player = createPlayer(track, path);
        }

        if (player == null)
            return;

        // Playback waits for onPrepared, which starts it because playWhenReady is set.
        if (player.preparing) {
            player.playWhenReady = true;
            Log.d("|||", "play() playlist is null");
            return;
        }

        // The progress updater is restarted and the stored volume is applied just before start.
        if (!player.isPlaying()) {
            handler.removeCallbacks(progressUpdater);
            handler.postDelayed(progressUpdater, 1000);
            setVolume(volume);
            player.start();
        }
    }

    /**
     * Start playback the previous track inside playlist
     */
    public void playPrevious(boolean ignoreRepeat) {
        // The playlist moves back, passing ignoreRepeat through, and the new current track is
        // played.
        if (playlist != null) {
            playlist.previous(ignoreRepeat);
            play();
        }
    }

    public void seekTo(int to) {

        if (player == null) {
            return;
        }

        // The target is in milliseconds, as MediaPlayer.seekTo expects.
        player.seekTo(to);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setPlayMode(Playlist.PlayMode mode) {
        playlist.setPlayMode(mode);
    }

    /**
     * The volume is a percentage that maps to MediaPlayer's 0.0 to 1.0 range; 50 becomes 0.5. It
     * is stored even without a player, so startPlayback applies it later.
     */
    public void setVolume(int v) {
        volume = v;
        if (player == null)
            return;
        float value = (float) (v / 100.0);
        player.setVolume(value, value);
    }

    /**
     * Skip to track in playlist
     */
    public boolean skipTo(int position) {
        // Returns true whenever a playlist exists, even if play() then starts nothing.
        if (playlist != null) {
            playlist.select(position);
            play();
            return true;
        } else
            return false;
    }

    public void stop() {
        releasePlayer();
        if (listener != null) listener.onStopped();
    }

    /**
     * Adds the state the engine needs per player: whether it is still preparing, whether to start
     * once prepared, and which track it was created for.
     */
    private class TrackPlayer extends MediaPlayer {
        public boolean preparing = false;
        public boolean playWhenReady = false;
        public Track track;
    }
}
