/*
 * Lists videos from the external MediaStore video table, limited to one bucket name when a nonzero
 * playlist id is given, and plays or opens a video on click. newInstance packs the id and name
 * into arguments, and onCreate reads them back. onCreateView picks a grid or list layout and calls
 * setupList, which installs the cursor adapter and its text filter and restarts the loader that
 * builds its query in createCursorLoader. Both queries use getVideoSortOrder, so searched and
 * unfiltered results share one order. A receiver registered in onCreate and unregistered in
 * onDestroy redraws the rows on each ACTION_UPDATE_PLAYING_ROW broadcast.
 */
package app.video.browse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FilterQueryProvider;

import app.media.adapter.VideoCursorAdapter;

import app.media.core.model.Track;
import app.media.core.util.MediaUtils;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.AppSettings;
import com.telrilio.mymedia.base.AdActivity;
import com.telrilio.mymedia.base.CursorListFragment;
import com.telrilio.mymedia.player_music.MyPlayerService;
import com.telrilio.mymedia.player_video.VideoPlayerActivity;

import java.util.ArrayList;

public class VideoListFragment extends CursorListFragment {

    /**
     * A single id shared by every instance, which is why setupList restarts the loader instead of
     * initializing it.
     */
    protected static int loaderId = -704445620;

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle bundle) {
        // With playlistId 0 both stay null and every external video is returned. Otherwise rows
        // are matched on bucket name; for example, id 2 with name "Camera" gives
        // bucket_display_name = ? with ["Camera"].
        String where = null;
        String[] args = null;
        if (playlistId != 0) {
            where = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
            args = new String[] { playlistName };
        }
        Log.i("getCursorLoader", where + "");
        return new CursorLoader(getActivity(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, where, args, getVideoSortOrder());
    }

    /**
     * Arguments survive fragment recreation, unlike constructor parameters, so the folder travels
     * in the Bundle and is read back in onCreate.
     */
    public static VideoListFragment newInstance(int playlistId, String playlistName) {
        VideoListFragment fragment = new VideoListFragment();

        Bundle args = new Bundle();
        args.putInt("EXTRA_PLAYLIST_ID", playlistId);
        args.putString("EXTRA_PLAYLIST_NAME", playlistName);

        fragment.setArguments(args);
        return fragment;
    }

    private IntentFilter updateFilter = new IntentFilter("ACTION_UPDATE_PLAYING_ROW");
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The adapter is created only in setupList, so a broadcast that arrives before the
            // view exists is ignored.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    private int playlistId;
    private String playlistName;

    /**
     * Never assigned in this class; setupList passes their current values to the adapter.
     */
    protected String favoritePlaylist = "";
    protected boolean showFavorite;

    private int viewMode;

    /****** Life Cycle ******/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is not retained across configuration changes, so each new instance reads
        // its arguments again and registers its own receiver.
        setRetainInstance(false);
        Bundle args = getArguments();
        if (args != null) {
            this.playlistId = args.getInt("EXTRA_PLAYLIST_ID");
            this.playlistName = args.getString("EXTRA_PLAYLIST_NAME");
        }

        // Paired with unregisterReceiver in onDestroy, and both calls go through the same
        // activity.
        getActivity().registerReceiver(updateReceiver, updateFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // viewMode keeps the raw setting, while layout is reused to hold the chosen resource id.
        int layout = AppSettings.layoutVideo;
        this.viewMode = layout;

        // view mode 1-3 selects a grid with 2-4 columns, anything else a plain list
        switch (layout) {
            case 1:
                layout = R.layout.fragment_grid_2;
                break;
            case 2:
                layout = R.layout.fragment_grid_3;
                break;
            case 3:
                layout = R.layout.fragment_grid_4;
                break;
            default:
                layout = R.layout.fragment_list;
                break;
        }

        View view = inflater.inflate(layout, container, false);
        listView = (android.widget.AbsListView) view.findViewById(R.id.grid);
        setupList();

        return view;
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    /****** Search ******/

    protected Cursor queryVideos(String query) {
        Log.i("getNames", query);
        // Search matches a substring of the title, so "cat" becomes %cat%. When a folder is chosen
        // it adds the same bucket condition as createCursorLoader, so searching never leaves that
        // folder.
        String where = MediaStore.Video.Media.TITLE + " LIKE ?";
        String[] args = new String[] { "%" + query + "%" };
        if (playlistId != 0) {
            where = MediaStore.Video.Media.TITLE + " LIKE ?" + " AND " + MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
            args = new String[] { "%" + query + "%", playlistName };
        }
        return getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, where, args, getVideoSortOrder());
    }

    /****** Data ******/

    protected void setupList() {

        String[] from = new String[] { MediaStore.Video.Media.TITLE };
        int[] to = new int[] { R.id.title };

        // The adapter starts with no cursor; the loader restarted below supplies one through the
        // callbacks this fragment provides.
        adapter = new VideoCursorAdapter(getActivity(), R.layout.row_video, null, from, to, showFavorite, favoritePlaylist);
        // The adapter calls this as the user types, because text filtering is enabled on the list
        // below.
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                String filter = constraint != null ? constraint.toString() : null;
                return queryVideos(filter);
            }
        });

        listView.setAdapter(adapter);
        listView.setTextFilterEnabled(true);

        // restartLoader discards any loader left under the shared id, whose query may be for
        // another folder; initLoader would reuse that loader instead.
        getActivity().getLoaderManager().restartLoader(loaderId, null, this);

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While a selection is active, a tap toggles the row instead of playing it.
                if (adapter.isSelectionActive()) {
                    adapter.toggleSelection(view);
                } else {
                    if (AppSettings.stopPlayMusicWhenOpenVideo) {
                        Log.i("isStopPlayingMusicWhenOpenVideo", "true");
                        // A pause request goes out only when the music service reports that it is
                        // running, so opening a video does not start the service.
                        if (MyPlayerService.isRunning()) {
                            Intent intent = new Intent(getActivity(), MyPlayerService.class).setAction("com.telrilio.mymedia.player.pause");
                            getActivity().startService(intent);
                        }
                    } else {
                        Log.i("isStopPlayingMusicWhenOpenVideo", "false");
                    }
                    Cursor c = (Cursor) parent.getItemAtPosition(position);
                    if (AdActivity.playVideosInPlayer) {
                        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                        ArrayList<Track> tracks = new ArrayList<>();
                        // The whole cursor is copied from its first row, so the clicked position
                        // indexes the same video in the track list handed to the player.
                        if (c != null && c.moveToFirst()) {
                            do {
                                String path = c.getString(c.getColumnIndex(MediaStore.Video.Media.DATA));
                                String uri = c.getString(c.getColumnIndex(MediaStore.Video.Media._ID));
                                String title = c.getString(c.getColumnIndex(MediaStore.Video.Media.TITLE));
                                String album = c.getString(c.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                                String mimeType = c.getString(c.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
                                Track item = new Track();
                                // The width and height columns exist only from Jelly Bean on. The
                                // resolution reads like 1920_1080, and on older versions it is
                                // left unset.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    String resolution = c.getInt(c.getColumnIndex(MediaStore.Video.Media.WIDTH)) + "_" + c.getInt(c.getColumnIndex(MediaStore.Video.Media.HEIGHT));
                                    item.setResolution(resolution);
                                }

                                // The row's _ID, read as a string, serves as the track id.
                                item.setId(uri);
                                item.setTitle(title);
                                item.setMimeType(mimeType);
                                item.setAlbum(album);
                                item.setPath(path);
                                tracks.add(item);
                            } while (c.moveToNext());
                        }
                        startActivity(intent.putParcelableArrayListExtra("EXTRA_VIDEOS", tracks).putExtra("EXTRA_POSITION", position));
                    } else {
                        // Without the built-in player, only the clicked row is used, and its path,
                        // title and mime type go to MediaUtils.openFile.
                        if (c != null) {
                            String path = c.getString(c.getColumnIndex(MediaStore.Video.Media.DATA));
                            String title = c.getString(c.getColumnIndex(MediaStore.Video.Media.TITLE));
                            String mimeType = c.getString(c.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
                            MediaUtils.openFile(getActivity(), path, title, mimeType);
                        }
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press starts selection mode with this row, and returning false leaves the
                // event unconsumed.
                adapter.startSelection(view);
                return false;
            }
        });
    }
}
