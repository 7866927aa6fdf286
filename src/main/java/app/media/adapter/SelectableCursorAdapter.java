/*
 * Adds multi-selection to cursor-backed media lists and collects the picks into a MediaSelection.
 * Subclasses tag each row view with an id-and-path pair and call applyRowStyle while binding.
 * toggleSelection reads that tag to add or remove the id in selectedItems and restyles the row at
 * once. startSelection turns selection mode on and asks the main page fragment for its
 * multi-select menu, buildPlaylist hands on a copy of the selection, and clearSelection ends the
 * mode.
 */
package app.media.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.SimpleCursorAdapter;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.base.AdActivity;
import com.telrilio.mymedia.base.MainPageFragment;
import com.telrilio.mymedia.submenu.MenuMusicActivity;

import app.media.core.model.MediaSelection;
import app.media.core.model.MediaType;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class SelectableCursorAdapter extends SimpleCursorAdapter implements View.OnClickListener {

    protected Context context;
    /**
     * Maps each selected item's id to its file path; ids are unique keys, so an item appears only
     * once.
     */
    protected HashMap<String, String> selectedItems = new HashMap<String, String>();
    protected AtomicBoolean selectionActive = new AtomicBoolean(false);
    protected int normalColor;
    protected int highlightColor;
    protected boolean showFavorite;
    private MediaType mediaType;
    protected String playlistName;

    public SelectableCursorAdapter(Context context, int layout, MediaType mediaType, String[] from, int[] to, int flags, boolean showFavorite, String playlistName) {
        // No cursor is passed in, so rows appear only once a cursor is supplied later through the
        // cursor-adapter methods.
        super(context, layout, null, from, to, flags);
        this.context = context;
        this.mediaType = mediaType;
        this.showFavorite = showFavorite;
        this.playlistName = playlistName;
        normalColor = context.getResources().getColor(R.color.white);
        highlightColor = context.getResources().getColor(R.color.blue_light);
    }

    public void clearSelection() {
        selectionActive.set(false);
        selectedItems.clear();
        notifyDataSetChanged();
    }


    public MediaSelection buildPlaylist() {
        MediaSelection result = new MediaSelection();
        // The map is copied so that toggling rows after the playlist is built does not change it.
        HashMap<String, String> selected = new HashMap<String, String>(selectedItems);
        result.setSelectedItems(selected);
        result.setFavorite(showFavorite);
        result.setPlaylistName(playlistName);
        result.setMediaType(mediaType);
        return result;
    }

    public boolean isSelectionActive() {
        return selectionActive.get();
    }

    protected void highlightRow(View v) {
        // Both style methods set padding and background, so a recycled row always ends up in one
        // known style.
        v.setPadding(5,5,5,5);
        v.setBackgroundColor(highlightColor);
    }

    protected void applyRowStyle(String id, View v) {
        if (selectedItems.containsKey(id)) {
            highlightRow(v);
        } else {
            clearRowStyle(v);
        }
    }

    public void toggleSelection(View v) {
        Pair pair = (Pair) v.getTag();
        String id = (String) pair.first;
        String path = (String) pair.second;
        Log.i("MultiplySelectableCursorAdapter", "setSelectedRow OnClick " + id);

        if (selectedItems.containsKey(id)) {
            selectedItems.remove(id);
            clearRowStyle(v);
        } else {
            selectedItems.put(id, path);
            highlightRow(v);
        }
    }

    public void startSelection(View view) {
        selectionActive.set(true);
        view.setBackgroundColor(normalColor);
        // The context must be an AdActivity for this cast. The menu is shown only when the main
        // container holds a MainPageFragment.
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

    @Override
    public void onClick(View v) {
        Log.i("MultiplySelectableCursorAdapter", "onClick");
        switch (v.getId()) {
            case R.id.menuButton:
                // Opens the music menu for the track id stored on the button, passing the
                // adapter's favourite flag and playlist name.
                String id = (String) v.getTag();

                context.startActivity(new Intent(context, MenuMusicActivity.class)
                        .putExtra("EXTRA_TRACK", id)
                        .putExtra("EXTRA_IS_FAVORITE", showFavorite)
                        .putExtra("EXTRA_PLAYLIST_NAME", playlistName));
                break;
            default:
        }
    }
}
