/*
 * Drives a favorites page with two linked spinners: a media-type spinner and a playlist spinner
 * whose choice swaps in a list fragment of favorites for that type and playlist. Selecting a type
 * rebuilds the playlist spinner from the provider's playlist table. Selecting a playlist picks one
 * of five child fragments by the type's position. Both spinner positions are saved as int
 * preferences and restored on the next build. A broadcast with the update action rebuilds the
 * spinners once the fragment is visible, and the action button opens the favorite actions screen
 * with the chosen playlist and type.
 */
package app.favorite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import app.adapter.MediaTypeAdapter;
import app.media.core.model.MediaType;
import app.media.core.util.MediaUtils;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.base.MainPageFragment;
import com.telrilio.mymedia.db.MyProvider;
import com.telrilio.mymedia.submenu.ActionFavoriteActivity;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends MainPageFragment {
    private Spinner playlistSpinner;
    private ImageButton actionButton;
    private ArrayAdapter<String> playlistAdapter;
    /**
     * Set by the spinner listeners and sent as extras when the action button is clicked;
     * selectedPlaylist is null while the all-favorites entry is chosen.
     */
    private String selectedPlaylist, selectedType;
    private Handler handler = new Handler();
    /**
     * Matches only broadcasts whose action is exactly this string; the receiver is registered with
     * it in onCreate.
     */
    private IntentFilter filter = new IntentFilter("ACTION_UPDATE_MAIN_FAVORITE");

    @Override
    protected void sortItems() {

    }

    /**
     * Rebuilds the playlist spinner for one media type, given as the type spinner's position (0
     * music, 1 video, 2 photo, 3 files, 4 all). Entry 0 is the fixed all-favorites label, and the
     * rest are playlist names in provider order.
     */
    protected void populatePlaylistSpinner(final int type){
        List<String> playlistList = new ArrayList<>();
        playlistList.add(getString(R.string.all_favorite));

        String[] projection = new String[]{
                "playlist_name"
        };

        // There is no selection and no sort, so every playlist row is listed whatever its media
        // type.
        Cursor cursor = getActivity().getContentResolver().query(MyProvider.playlistUri, projection, null, null, null);
        if(cursor != null && cursor.moveToFirst()){
            do{
                String playlist = cursor.getString(cursor.getColumnIndex("playlist_name"));
                playlistList.add(playlist);
            }
            while (cursor.moveToNext());
        }
        // Closed whether or not it had rows; a null cursor leaves only the all-favorites entry.
        if(cursor != null){
            cursor.close();
        }

        playlistAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, playlistList);
        playlistAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        playlistSpinner.setAdapter(playlistAdapter);

        playlistSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String selected = null;
                        // Position 0 means no playlist filter: the child fragment gets null, and
                        // the action button is hidden, so it can only be pressed with a named
                        // playlist chosen.
                        if (position != 0) {
                            String playlist = (String) parent.getItemAtPosition(position);
                            selected = playlist;
                            selectedPlaylist = playlist;
                            actionButton.setVisibility(View.VISIBLE);
                        } else {
                            selectedPlaylist = null;
                            actionButton.setVisibility(View.GONE);
                        }

                        // One key is shared by all media types, so the playlist position chosen
                        // under one type is reused when another type is selected.
                        MediaUtils.saveInt(getActivity(),
                                "SPINNER_POSITION_TYPE_FAVORITE_INT", position);

                        // The type index must follow the order of the type spinner's items; an
                        // index outside 0 to 4 leaves the current content page unchanged.
                        switch (type) {
                            case 0:
                                changeContentPage(PlaylistMusicFragment.newInstance(selected));
                                break;
                            case 1:
                                changeContentPage(PlaylistVideoFragment.newInstance(selected));
                                break;
                            case 2:
                                changeContentPage(PlaylistPhotoFragment.newInstance(selected));
                                break;
                            case 3:
                                changeContentPage(PlaylistFilesFragment.newInstance(selected));
                                break;
                            case 4:
                                changeContentPage(PlaylistAllFragment.newInstance(selected));
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        // The listener is attached before this, so the restored selection goes through it and
        // loads the content page. If the saved position is past the end, as when 3 is saved but
        // only two playlists remain (count 3), it falls back to entry 0.
        int spinnerPosition = MediaUtils.getIntPreference(getActivity(),
                "SPINNER_POSITION_TYPE_FAVORITE_INT", 0);

        if(spinnerPosition < playlistAdapter.getCount()){
            playlistSpinner.setSelection(spinnerPosition);
        }
        else{
            playlistSpinner.setSelection(0);
        }
    }

    /**
     * Fills the inherited sortSpinner with five media labels through filterAdapter and restores
     * the saved type position. Each selection records the type name and rebuilds the playlist
     * spinner.
     */
    protected void populateTypeSpinner(){
        String[] filterItems = new String[]{
                getString(R.string.music),
                getString(R.string.video),
                getString(R.string.images),
                getString(R.string.document),
                getString(R.string.all_files)
        };

        filterAdapter =
                new MediaTypeAdapter(getActivity(), filterItems);
        filterAdapter.setDropDownViewResource(R.layout.row_spinner_image_dropdown);
        sortSpinner.setAdapter(filterAdapter);

        sortSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Positions map to MediaType names in the same order as filterItems;
                        // populatePlaylistSpinner receives the position itself, not the name.
                        switch (position) {
                            case 0:
                                selectedType = MediaType.MUSIC.name();
                                break;
                            case 1:
                                selectedType = MediaType.VIDEO.name();
                                break;
                            case 2:
                                selectedType = MediaType.PHOTO.name();
                                break;
                            case 3:
                                selectedType = MediaType.FILES.name();
                                break;
                            case 4:
                                selectedType = MediaType.ALL_TYPES.name();
                                break;
                        }
                        // Kept under a key separate from the playlist position, so both choices
                        // are restored on a rebuild.
                        MediaUtils.saveInt(getActivity(),
                                "SPINNER_POSITION_FAVORITE", position);
                        populatePlaylistSpinner(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        int spinnerPosition = MediaUtils.getIntPreference(getActivity(),
                "SPINNER_POSITION_FAVORITE", 0);
        sortSpinner.setSelection(spinnerPosition);

        // A saved index beyond the five entries falls back to music at index 0.
        if(spinnerPosition < filterAdapter.getCount()){
            sortSpinner.setSelection(spinnerPosition);
        }
        else {
            sortSpinner.setSelection(0);
        }
    }

    /**
     * Rebuilding waits a second, then retries every second until the fragment is visible, so
     * spinners are not repopulated while hidden; onDestroy drops a pending retry.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuild the spinners once the fragment is visible again
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isVisible()){
                        // When the type spinner's selection listener fires, it goes back through
                        // populatePlaylistSpinner, which reads the playlist table again, so new
                        // playlists show up.
                        populateTypeSpinner();
                    }
                    else{
                        handler.postDelayed(this, 1000);
                    }
                }
            }, 1000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the activity for the fragment's whole lifetime, from creation to
        // onDestroy, not only while the view exists.
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Set before the superclass call; the view it returns must contain the menu button, both
        // spinners and the action button looked up below.
        layoutId = R.layout.fragment_main_favorite;

        View view = super.onCreateView(inflater, container, savedInstanceState);

        menuButton = (ImageButton) view.findViewById(R.id.menuButton);
        menuButton.setImageResource(R.drawable.ic_like);
        menuButton.setOnClickListener(this);

        sortSpinner = (Spinner) view.findViewById(R.id.spinnerType);
        playlistSpinner = (Spinner) view.findViewById(R.id.spinnerLayout);

        // Runs after both spinners are found, because it sets adapters and listeners on both.
        populateTypeSpinner();

        actionButton = (ImageButton) view.findViewById(R.id.actionButton);

        actionButton.setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Request code 30 tags the result from the favorite actions screen. The
                        // extras carry the playlist and type last chosen through the spinners.
                        startActivityForResult(
                                new Intent(getActivity(), ActionFavoriteActivity.class)
                                        .putExtra("EXTRA_PLAYLIST_NAME", selectedPlaylist)
                                        .putExtra("EXTRA_TYPE", selectedType), 30);

                    }
                }
        );

        return view;
    }

    @Override
    public void onDestroy() {
        // Unregistered from the same activity used in onCreate. Then
        // removeCallbacksAndMessages(null) drops every pending rebuild, so none runs after
        // destruction.
        getActivity().unregisterReceiver(receiver);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
