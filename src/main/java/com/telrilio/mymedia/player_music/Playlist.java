package com.telrilio.mymedia.player_music;

import app.media.core.model.Track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tracks the music player goes through, with the index of the current one. With repeat on,
 * next and previous wrap around the ends; without it, the ends stay current, and next on the last
 * track reports the end of the list, where playback stops.
 */
public class Playlist {

    public enum PlayMode {
        NORMAL, SHUFFLE, REPEAT, SHUFFLE_AND_REPEAT
    }

    private ArrayList<Track> tracks = new ArrayList<Track>();
    private int index;
    private boolean repeat;
    private boolean playing;
    private PlayMode playMode = PlayMode.NORMAL;

    public void addTracks(List<Track> list) {
        tracks.addAll(list);
    }

    /** Null when the list is empty. */
    public Track getCurrentTrack() {
        return index < tracks.size() ? tracks.get(index) : null;
    }

    public int getCurrentIndex() {
        return index;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public boolean isEmpty() {
        return tracks.isEmpty();
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    public void setPlayMode(PlayMode playMode) {
        this.playMode = playMode;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /** False at the last track without repeat, which stays current. */
    public boolean next(boolean playInBackground) {
        if (index < tracks.size() - 1) index++;
        else if (!repeat && !tracks.isEmpty()) return false;
        else index = 0;
        return true;
    }

    public void previous(boolean ignoreRepeat) {
        if (tracks.isEmpty()) return;
        if (index > 0) index--;
        else if (repeat && !ignoreRepeat) index = tracks.size() - 1;
    }

    /** Out-of-range positions are ignored. */
    public void select(int position) {
        if (position >= 0 && position < tracks.size()) index = position;
    }

    /** Puts the tracks in a new random order; the caller then selects the first one. */
    public void shuffle() {
        Collections.shuffle(tracks);
    }
}
