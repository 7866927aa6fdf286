/*
 * Holds a folder-based selection: its folder map, shuffle and recursive flags, with the files kept
 * as the inherited selected items.
 */
package app.media.core.model;

import java.util.HashMap;

/**
 * A selection built from whole folders: their files are the selected items.
 */
public class FolderPlaylist extends MediaSelection {
    private HashMap<String, FolderItem> folders;
    private boolean shuffle;
    private boolean recursive;

    /**
     * Stores the given map itself as the items, so later edits to files show in the selection.
     */
    public void setFiles(HashMap<String, String> files) {
        setSelectedItems(files);
    }

    public void setFolders(HashMap<String, FolderItem> folders) {
        this.folders = folders;
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }
}
