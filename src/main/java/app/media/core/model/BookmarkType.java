package app.media.core.model;

/**
 * Kind of a saved bookmark; its name is stored in the bookmark table's type column.
 */
public enum BookmarkType {
    FOLDER_MUSIC, FOLDER_VIDEO, FOLDER_IMAGE, FOLDER_DOCUMENT, FOLDER_ALL,
    MEDIA_ALBUM, MEDIA_ARTIST, MEDIA_GENRE, IMAGES_ALBUM
}
