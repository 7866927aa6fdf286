package app.media.core.model;

import java.util.HashMap;

/**
 * The items chosen on a page: media id to file path, with their type and, for favorites, the
 * playlist they come from.
 */
public class MediaSelection {
    private HashMap<String, String> items = new HashMap<String, String>();
    private MediaType mediaType;
    private boolean favorite;
    private String playlistName;

    public HashMap<String, String> getItems() {
        return items;
    }

    public void setSelectedItems(HashMap<String, String> items) {
        this.items = items;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public boolean isFavoriteView() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    @Override
    public String toString() {
        return mediaType + " " + items;
    }
}
