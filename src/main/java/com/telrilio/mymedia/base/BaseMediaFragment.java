/*
 * Base fragment for media pages: it swaps child fragments in a container, turns the AppSettings
 * sort choices into ORDER BY strings over MediaStore columns, starts music playback from a chosen
 * track and opens an item in a separate activity. Each sort method switches on an integer setting
 * to pick a column and direction, and a value without a case yields null. playTracks hands a
 * rotated Playlist to the app's music player and then sends the play action to MyPlayerService.
 */
package com.telrilio.mymedia.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;

import app.media.core.model.BookmarkType;
import app.media.core.model.Track;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.AppSettings;
import com.telrilio.mymedia.app.MyApp;
import com.telrilio.mymedia.player_music.MyPlayerService;
import com.telrilio.mymedia.player_music.Playlist;

import java.util.List;

public class BaseMediaFragment extends Fragment {
    public BaseMediaFragment() {
        getClass().getSimpleName();
    }

    protected void addFragment(Fragment fragment, String tag) {
        if (fragment != null) {
            // The fragment is added on top of the current page and pushed on the back stack with
            // no name, so Back pops it and shows the page underneath.
            getFragmentManager().beginTransaction().addToBackStack(null).add(R.id.conteiner, fragment).commit();
        }
    }

    protected void replaceFragment(Fragment fragment) {
        if (fragment != null) {
            // Unlike addFragment, this removes the current page and puts nothing on the back
            // stack.
            getFragmentManager().beginTransaction().replace(R.id.conteiner, fragment).commit();
        }
    }

    // Returns true when the page consumed Back; pages with nothing to close leave it to the activity.
    public boolean handleBackPressed() {
        return false;
    }

    protected String getSortOrder() {
        String sortOrder = null;
        // Example: sortFiles 2 gives "date_added DESC", newest first. A value outside 0 to 5
        // leaves sortOrder null, and that null is returned.
        switch (AppSettings.sortFiles) {
            case 0:
                sortOrder = MediaStore.Files.FileColumns.TITLE + " ASC";
                break;
            case 1:
                sortOrder = MediaStore.Files.FileColumns.TITLE + " DESC";
                break;
            case 2:
                sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
                break;
            case 3:
                sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " ASC";
                break;
            case 4:
                sortOrder = MediaStore.Files.FileColumns.SIZE + " ASC";
                break;
            case 5:
                sortOrder = MediaStore.Files.FileColumns.SIZE + " DESC";
                break;
        }
        Log.i("|||", "" + sortOrder);
        return sortOrder;
    }
    
    protected String getImageSortOrder() {
        String sortOrder = null;
        // This uses the same mapping as getSortOrder but reads sortImage, so files and images are
        // ordered independently.
        switch (AppSettings.sortImage) {
            case 0:
                sortOrder = MediaStore.Files.FileColumns.TITLE + " ASC";
                break;
            case 1:
                sortOrder = MediaStore.Files.FileColumns.TITLE + " DESC";
                break;
            case 2:
                sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
                break;
            case 3:
                sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " ASC";
                break;
            case 4:
                sortOrder = MediaStore.Files.FileColumns.SIZE + " ASC";
                break;
            case 5:
                sortOrder = MediaStore.Files.FileColumns.SIZE + " DESC";
                break;
        }
        Log.i("|||", "" + sortOrder);
        return sortOrder;
    }

    protected String getSongSortOrder() {
        String sortOrder = null;
        // There are ten choices, 0 to 9, and 6 and 7 order by year, with 6 putting the newest year
        // first. Any other value returns null.
        switch (AppSettings.sortMusic) {
            case 0:
                sortOrder = MediaStore.Audio.Media.TITLE + " ASC";
                break;
            case 1:
                sortOrder = MediaStore.Audio.Media.TITLE + " DESC";
                break;
            case 2:
                sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC";
                break;
            case 3:
                sortOrder = MediaStore.Audio.Media.DATE_ADDED + " ASC";
                break;
            case 4:
                sortOrder = MediaStore.Audio.Media.DURATION + " ASC";
                break;
            case 5:
                sortOrder = MediaStore.Audio.Media.DURATION + " DESC";
                break;
            case 6:
                sortOrder = MediaStore.Audio.Media.YEAR + " DESC";
                break;
            case 7:
                sortOrder = MediaStore.Audio.Media.YEAR + " ASC";
                break;
            case 8:
                sortOrder = MediaStore.Audio.Media.SIZE + " ASC";
                break;
            case 9:
                sortOrder = MediaStore.Audio.Media.SIZE + " DESC";
                break;
        }
        Log.i("|||", "" + sortOrder);
        return sortOrder;
    }

    protected String getVideoSortOrder() {
        String sortOrder = null;
        // There are eight choices, 0 to 7, with size at 6 and 7 and no year option. Values outside
        // that range return null.
        switch (AppSettings.sortVideo) {
            case 0:
                sortOrder = MediaStore.Video.Media.TITLE + " ASC";
                break;
            case 1:
                sortOrder = MediaStore.Video.Media.TITLE + " DESC";
                break;
            case 2:
                sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC";
                break;
            case 3:
                sortOrder = MediaStore.Audio.Media.DATE_ADDED + " ASC";
                break;
            case 4:
                sortOrder = MediaStore.Audio.Media.DURATION + " ASC";
                break;
            case 5:
                sortOrder = MediaStore.Audio.Media.DURATION + " DESC";
                break;
            case 6:
                sortOrder = MediaStore.Audio.Media.SIZE + " ASC";
                break;
            case 7:
                sortOrder = MediaStore.Audio.Media.SIZE + " DESC";
                break;
        }
        Log.i("|||", "" + sortOrder);
        return sortOrder;
    }
    
    protected void playTracks(List<Track> lf, int pos) {
        Playlist playlist = new Playlist();
        // The list is rotated so the track at pos plays first and the tracks before it follow at
        // the end. Example: [A, B, C, D] with pos 2 gives listEnd [C, D], then listStart [A, B],
        // so the playlist is C, D, A, B. A pos equal to the size keeps the original order, while a
        // negative pos or one past the size makes subList throw.
        if (pos == 0) {
            playlist.addTracks(lf);
        } else {
            List<Track> listStart = lf.subList(0, pos);
            List<Track> listEnd = lf.subList(pos, lf.size());
            playlist.addTracks(listEnd);
            playlist.addTracks(listStart);
        }
        MyApp.getInstance().getPlayerMusic().setPlaylist(playlist);
        getActivity().startService(
                new Intent(getActivity(), MyPlayerService.class).setAction("com.telrilio.mymedia.player.play"));
    }
    
    protected void openInNewWindow(BookmarkType bookmark, Track track) {
    	final Activity activity = getActivity();
    	// The fragment must be attached, since getActivity is null otherwise. The page kind and
    	// the track travel as extras under these keys, so putExtra requires both types to be
    	// Serializable or Parcelable.
    	activity.startActivity(new Intent(activity, NewWindowActivity.class)
    		.putExtra("EXTRA_PAGE", bookmark)
			.putExtra("EXTRA_TRACK", track));
    	// This is called right after startActivity so the fade animations apply to this transition
    	// instead of the default one.
    	activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    
}
