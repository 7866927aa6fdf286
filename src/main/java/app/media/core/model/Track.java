/*
 * Carries one media item between lists, players and favorites as text fields, and crosses
 * component bounds through Parcelable. The fields are written and read in one fixed order. load
 * fills the path, MIME type, title and type from the MediaStore row matching the id. The cover
 * search text is derived from artist and album on first request and kept in coverQuery. coverQuery
 * is not parceled, so an unparceled copy rebuilds it on demand.
 */
package app.media.core.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.io.File;

/**
 * One media item (song, video, image or file) as the lists, the players and the favorites pass
 * it around. Ids are MediaStore ids as text; the duration is whole seconds as text.
 */
public class Track implements Parcelable {
    private String id;
    private String title;
    private String artist;
    private String artistId;
    private String album;
    private String albumId;
    private String path;
    private String mimeType;
    private String duration;
    private String resolution;
    private String type;
    private String playlistName;
    private String artworkUrl;
    private String coverQuery;

    /**
     * Reads the strings in exactly the order writeToParcel writes them; adding or reordering a
     * field on one side only shifts every later value into the wrong field.
     */
    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel in) {
            Track track = new Track();
            track.id = in.readString();
            track.title = in.readString();
            track.artist = in.readString();
            track.artistId = in.readString();
            track.album = in.readString();
            track.albumId = in.readString();
            track.path = in.readString();
            track.mimeType = in.readString();
            track.duration = in.readString();
            track.resolution = in.readString();
            track.type = in.readString();
            track.playlistName = in.readString();
            track.artworkUrl = in.readString();
            return track;
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Thirteen strings go out here, matching the thirteen reads in CREATOR; coverQuery is left
        // out and recomputed by getCoverQuery.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(artistId);
        dest.writeString(album);
        dest.writeString(albumId);
        dest.writeString(path);
        dest.writeString(mimeType);
        dest.writeString(duration);
        dest.writeString(resolution);
        dest.writeString(type);
        dest.writeString(playlistName);
        dest.writeString(artworkUrl);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArtistId() {
        return artistId;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    /** A MediaType name. */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public void setArtworkUrl(String artworkUrl) {
        this.artworkUrl = artworkUrl;
    }

    /** The duration in whole seconds; 0 when unknown. */
    public int getDurationSeconds() {
        // Integer.parseInt throws NumberFormatException for null as well, so a missing duration
        // and text such as "3:35" both give 0, while "215" gives 215.
        try {
            return Integer.parseInt(duration);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Builds the text a web cover search uses: artist and album. */
    public void prepare() {
        // Null parts become empty text, so artist "Queen" with no album gives "Queen " and neither
        // known gives a single space. The result stays until prepare runs again, so later
        // setArtist or setAlbum calls do not change it on their own.
        coverQuery = (artist == null ? "" : artist) + " " + (album == null ? "" : album);
    }

    public String getCoverQuery() {
        // The text is built only on the first call, which also covers a track just read from a
        // parcel.
        if (coverQuery == null) prepare();
        return coverQuery;
    }

    /** The media id, as the option menus take it under EXTRA_TRACK. */
    public String toTrack() {
        return id;
    }

    /**
     * Fills the path, MIME type, title and, when unset, the type from the MediaStore row with this
     * id. The title falls back to the file name.
     */
    public void load(Context context) {
        String[] projection = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.MEDIA_TYPE};
        // Matches the row by _ID across all external files, not only audio, so videos, images and
        // other files resolve too.
        Cursor c = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection,
                MediaStore.Files.FileColumns._ID + " = ?", new String[]{id}, null);
        // A null cursor leaves every field as it was.
        if (c == null) return;
        // With no matching row the fields stay unchanged. With a match, path, MIME type and title
        // are overwritten even if they were set earlier.
        if (c.moveToFirst()) {
            path = c.getString(0);
            mimeType = c.getString(1);
            title = c.getString(2);
            // For example, a null title with path /sdcard/a.mp3 becomes a.mp3; a null path leaves
            // the title null.
            if (title == null && path != null) title = new File(path).getName();
            // A type set earlier wins over the MediaStore media type. Only audio, video and image
            // map to their own kinds; any other value, such as a plain document, becomes FILES.
            if (type == null) {
                switch (c.getInt(3)) {
                    case MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO: type = MediaType.MUSIC.name(); break;
                    case MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO: type = MediaType.VIDEO.name(); break;
                    case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE: type = MediaType.PHOTO.name(); break;
                    default: type = MediaType.FILES.name();
                }
            }
        }
        // Closed whether or not a row was found.
        c.close();
    }
}
