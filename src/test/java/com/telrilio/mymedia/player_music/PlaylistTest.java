/*
 * Plain JUnit tests of Playlist navigation over tracks whose ids are their list indexes. Without
 * repeat, previous at the first track and next at the last one stay where they are. With repeat,
 * both ends wrap around. Shuffle changes the order but keeps the same tracks, and select then
 * indexes the shuffled order.
 */
package com.telrilio.mymedia.player_music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import app.media.core.model.Track;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PlaylistTest {

    /**
     * Builds n tracks with ids "0" to "n-1", e.g. n = 3 gives ids "0", "1" and "2".
     */
    private static List<Track> tracks(int n) {
        List<Track> list = new ArrayList<Track>();
        for (int i = 0; i < n; i++) {
            Track track = new Track();
            track.setId(String.valueOf(i));
            list.add(track);
        }
        return list;
    }

    private static Playlist playlist(List<Track> list) {
        Playlist playlist = new Playlist();
        playlist.addTracks(list);
        return playlist;
    }

    @Test
    public void stopsAtTheEndsWithoutRepeat() {
        List<Track> list = tracks(3);
        Playlist playlist = playlist(list);
        // The current track starts at index 0 after addTracks, so previous here tests the lower
        // end.
        playlist.previous(false);
        assertEquals(list.get(0), playlist.getCurrentTrack());
        playlist.select(2);
        playlist.next(false);
        assertEquals(list.get(2), playlist.getCurrentTrack());
    }

    @Test
    public void repeatWrapsAroundBothEnds() {
        List<Track> list = tracks(3);
        Playlist playlist = playlist(list);
        playlist.setRepeat(true);
        // With repeat, previous from index 0 wraps to the last track (2 of 3), and next from there
        // wraps back to 0.
        playlist.previous(false);
        assertEquals(list.get(2), playlist.getCurrentTrack());
        playlist.next(false);
        assertEquals(list.get(0), playlist.getCurrentTrack());
    }

    @Test
    public void shuffleReordersTheSameTracks() {
        List<Track> list = tracks(20);
        Playlist playlist = playlist(list);
        playlist.shuffle();
        assertNotEquals(list, playlist.getTracks());
        assertEquals(new HashSet<Track>(list), new HashSet<Track>(playlist.getTracks()));
        // select(0) must pick the first track of the shuffled list, not of the original.
        playlist.select(0);
        assertEquals(playlist.getTracks().get(0), playlist.getCurrentTrack());
    }
}
