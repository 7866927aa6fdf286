/*
 * Shows folders as list or grid rows and lets the user pick several of them for a folder playlist.
 * The constructor fixes the layout from the folder layout setting, takes a media type and icon
 * from the first folder, and then loads all folders into the filterable base list. getView draws
 * each row from scratch, stores the folder's path and the folder itself as the row tag, and
 * highlights rows whose path is in the selection map. toggleSelection reads that tag to add or
 * remove a path, and buildFolderPlaylist turns the selected folders into a FolderPlaylist.
 */
package app.media.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.AppSettings;
import com.telrilio.mymedia.app.MyApp;
import com.telrilio.mymedia.app.ThemeManager;
import com.telrilio.mymedia.base.AdActivity;
import com.telrilio.mymedia.base.MainPageFragment;

import app.media.core.model.FolderItem;
import app.media.core.model.FolderPlaylist;
import app.media.core.model.MediaType;
import app.media.core.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class FoldersAdapter extends FilterableArrayAdapter<FolderItem> {

    protected LayoutInflater inflater;
    private int layoutId = R.layout.row_folders;
    private int iconResId = -1;
    private MediaType mediaType;
    private Context context;

    /**
     * Keyed by path, so each folder path can be selected at most once.
     */
    protected HashMap<String, FolderItem> selectedItems = new HashMap<String, FolderItem>();
    protected AtomicBoolean selectionActive = new AtomicBoolean(false);

    private final ImageLoader mediaLoader;
    protected int normalColor;
    protected int highlightColor;
    private boolean gridMode;
    protected MyApp app;

    public FoldersAdapter(Context context, ArrayList<FolderItem> items) {
        super(context, 0);

        this.context = context;
        inflater = LayoutInflater.from(context);
        app = MyApp.getInstance();

        mediaLoader = app.getImageLoader();

        normalColor = context.getResources().getColor(R.color.white);
        highlightColor = context.getResources().getColor(R.color.blue_light);

        // Any non-zero setting selects the grid layout.
        gridMode = 0 != AppSettings.layoutFolders;
        if (gridMode) {
            layoutId = R.layout.row_folders_grid;
        }

        // An empty or missing list, or a null first entry, gives the all-types media type and no
        // type-specific icon.
        if (items == null || items.isEmpty()) {
            mediaType = MediaType.ALL_TYPES;
            addAll(items);
            return;
        }

        FolderItem folderItem = items.get(0);
        if (folderItem == null) {
            mediaType = MediaType.ALL_TYPES;
            addAll(items);
            return;
        }

        // Only the first folder decides the type for the whole adapter. If its type is null,
        // mediaType stays unset and iconResId stays -1.
        MediaType type = folderItem.getMediaType();
        if (type != null) {
            switch (type) {
                case MUSIC:
                    mediaType = MediaType.MUSIC;
                    iconResId = R.drawable.ic_song;
                    break;
                case PHOTO:
                    mediaType = MediaType.PHOTO;
                    iconResId = R.drawable.ic_photos;
                    break;
                case FILES:
                    mediaType = MediaType.FILES;
                    iconResId = R.drawable.ic_files;
                    break;
                case VIDEO:
                    mediaType = MediaType.VIDEO;
                    iconResId = R.drawable.ic_video;
                    break;
                case ALL_TYPES:
                default:
                    mediaType = MediaType.ALL_TYPES;
            }
        }
        addAll(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so nothing carries over from a recycled view.
        View v = inflater.inflate(layoutId, parent, false);

        TextView title = (TextView) v.findViewById(R.id.title);
        TextView desc = (TextView) v.findViewById(R.id.desc);
        TextView number = (TextView) v.findViewById(R.id.number);
        TextView length = (TextView) v.findViewById(R.id.length);
        ImageView image = (ImageView) v.findViewById(R.id.image);
        ImageView thumbs = (ImageView) v.findViewById(R.id.thumbs);

        // Thumbnails start hidden and empty and are shown below only for photo or video folders.
        if (gridMode && thumbs != null) {
            thumbs.setImageBitmap(null);
            thumbs.setVisibility(View.GONE);
        }

        FolderItem folder = getItem(position);

        // toggleSelection relies on this tag to know which folder a tapped row stands for.
        Pair pair = Pair.create(folder.getPath(), folder);
        v.setTag(pair);

        title.setText(folder.getTitle());
        // Layouts without a separate length view show both values in one field; for example, 12
        // items of length "3:45" appear as "12 (3:45)".
        if (length == null) {
            number.setText(folder.getCount() + " (" + folder.getLength() + ")");
        } else {
            number.setText(String.valueOf(folder.getCount()));
            length.setText(folder.getLength());
        }

        if (!gridMode) {
            title.setTextColor(ThemeManager.accentColor);

            if (desc != null) {
                desc.setText(folder.getPath());
            }
        }

        if (gridMode) {
            if (mediaType == MediaType.PHOTO) {
                if (thumbs != null) {
                    thumbs.setVisibility(View.VISIBLE);
                }
                // show thumbnail
                String path = folder.getThumbnails().entrySet().iterator().next().getValue();
                if (!TextUtils.isEmpty(path)) {
                    mediaLoader.loadImage(path, thumbs);
                }
            } else if (mediaType == MediaType.VIDEO) {
                if (thumbs != null) {
                    thumbs.setVisibility(View.VISIBLE);
                }
                // show thumbnail
                String path = folder.getThumbnails().entrySet().iterator().next().getValue();
                if (!TextUtils.isEmpty(path)) {
                    mediaLoader.loadThumbnail(path, thumbs);
                }
            } else {
                // Music, file and all-type folders show the fixed icon chosen in the constructor,
                // when one was chosen.
                if (iconResId != -1) {
                    image.setImageResource(iconResId);
                }
            }
        }

        if (selectedItems.containsKey(folder.getPath())) {
            highlightRow(v);
        } else {
            clearRowStyle(v);
        }

        return v;
    }

    /**
     * Redrawing after the clear removes every highlight, because getView restyles each row from
     * the now empty map.
     */
    public void clearSelection() {
        selectionActive.set(false);
        selectedItems.clear();
        notifyDataSetChanged();
    }

    @Override
    protected String getFilterText(FolderItem item) {
        return item.getTitle();
    }

    /**
     * Merges the thumbnail maps of all selected folders into one file map. A key present in two
     * folders keeps the value of whichever folder is visited last, and HashMap gives no fixed
     * visiting order.
     */
    public FolderPlaylist buildFolderPlaylist() {
        FolderPlaylist folderPlaylist = new FolderPlaylist();
        HashMap<String, String> result = new HashMap<String, String>();
        HashMap<String, FolderItem> selected = new HashMap<String, FolderItem>();

        for (FolderItem item : selectedItems.values()) {
            selected.put(item.getPath(), item);
            result.putAll(item.getThumbnails());
        }

        folderPlaylist.setFiles(result);
        folderPlaylist.setShuffle(false);
        // The playlist always scans subfolders, is not shuffled and carries no name.
        folderPlaylist.setRecursive(true);
        folderPlaylist.setPlaylistName(null);
        folderPlaylist.setMediaType(mediaType);
        folderPlaylist.setFolders(selected);

        return folderPlaylist;
    }

    public boolean isSelectionActive() {
        return selectionActive.get();
    }

    protected void highlightRow(View v) {
        v.setPadding(5,5,5,5);
        v.setBackgroundColor(highlightColor);
    }

    /**
     * Expects a row built by getView, whose tag is the path-and-folder pair. The row is restyled
     * at once, so no redraw is needed.
     */
    public void toggleSelection(View v) {
        Pair pair = (Pair) v.getTag();
        String path = (String) pair.first;
        FolderItem folder = (FolderItem) pair.second;
        Log.i("FoldersAdapter", "setSelectedRow OnClick " + path);

        if(selectedItems.containsKey(path)) {
            selectedItems.remove(path);
            clearRowStyle(v);
        } else {
            selectedItems.put(path, folder);
            highlightRow(v);
        }
    }

    public void startSelection(View v) {
        selectionActive.set(true);
        v.setBackgroundColor(normalColor);
        // The context given to the constructor must be an AdActivity here, or the cast fails. The
        // multi-select menu opens only when the main container holds a MainPageFragment.
        FragmentManager fm = ((AdActivity) context).getFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.main);
        if (fragment instanceof MainPageFragment) {
            ((MainPageFragment) fragment).showMultiSelectMenu();
        }
    }

    protected void clearRowStyle(View v) {
        v.setPadding(0,0,0,0);
        v.setBackgroundColor(normalColor);
    }
}
