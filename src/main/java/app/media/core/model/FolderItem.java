package app.media.core.model;

import android.text.TextUtils;

import java.util.LinkedHashMap;

/**
 * One folder of media files: its path and title, its files (media id to path) and their total
 * size.
 */
public class FolderItem {
    private LinkedHashMap<String, String> files = new LinkedHashMap<String, String>();
    private long size;
    private MediaType mediaType;
    private String path;
    private String title;

    public void addFile(String id, String path) {
        files.put(id, path);
    }

    public void addSize(long bytes) {
        size += bytes;
    }

    /** Total size in KB. */
    public int getSize() {
        return (int) (size / 1024);
    }

    public int getCount() {
        return files.size();
    }

    /** Total size as text, e.g. "1.5 MB". */
    public String getLength() {
        if (size < 1024) return size + " B";
        int unit = (int) (Math.log(size) / Math.log(1024));
        return String.format("%.1f %sB", size / Math.pow(1024, unit), "KMGT".charAt(unit - 1));
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public String getPath() {
        return path;
    }

    public void setFolderPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Media id to file path, in the order the files were added. */
    public LinkedHashMap<String, String> getThumbnails() {
        return files;
    }

    /** The files' media ids joined by commas, as an "_id IN (...)" list takes them. */
    public String getId() {
        return TextUtils.join(",", files.keySet());
    }

    /** Bookmark label. */
    public String getName() {
        return title;
    }

    /** Stored with a bookmark: the same id list as getId. */
    public String getOther() {
        return getId();
    }
}
