package app.media.core.model;

/**
 * Kind of media a page, folder or selection holds.
 */
public enum MediaType {
    MUSIC, VIDEO, PHOTO, FILES, ALL_TYPES
}
