/*
 * Writes a Track with every field set into a Parcel and reads it back through Track.CREATOR,
 * checking that the copy keeps each value. The duration goes in as the text "215" and comes back
 * as the number 215 from getDurationSeconds.
 */
package app.media.core.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackTest {

    @Test
    public void survivesParcelling() {
        Track track = new Track();
        track.setId("12");
        track.setTitle("Song");
        track.setArtist("Artist");
        track.setArtistId("3");
        track.setAlbum("Album");
        track.setAlbumId("4");
        track.setPath("/sdcard/Music/song.mp3");
        track.setMimeType("audio/mpeg");
        track.setDuration("215");
        track.setResolution("640_480");
        track.setType(MediaType.MUSIC.name());

        Parcel parcel = Parcel.obtain();
        track.writeToParcel(parcel, 0);
        // Rewinds to the start of the parcel; without this, createFromParcel would begin reading
        // at the end of the written data.
        parcel.setDataPosition(0);
        Track copy = Track.CREATOR.createFromParcel(parcel);
        // The parcel is recycled once the copy is built, and only the copy is checked after that.
        parcel.recycle();

        assertEquals("12", copy.getId());
        assertEquals("Song", copy.getTitle());
        assertEquals("Artist", copy.getArtist());
        assertEquals("3", copy.getArtistId());
        assertEquals("Album", copy.getAlbum());
        assertEquals("4", copy.getAlbumId());
        assertEquals("/sdcard/Music/song.mp3", copy.getPath());
        assertEquals(215, copy.getDurationSeconds());
        assertEquals("640_480", copy.getResolution());
        assertEquals("MUSIC", copy.getType());
    }
}
