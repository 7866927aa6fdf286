/*
 * Shows one media list in a page of its own and lets the user bookmark the track it came from. The
 * BookmarkType and Track passed through newInstance pick a genre, artist, album or image-album
 * list, along with its title and menu icon, and that list is put in place with replaceFragment.
 * After the view is built, bookmarkCheck is posted to handler and asks MediaDbHelper whether the
 * track is already in the page's folder. If it is not, the bookmark button appears; once the user
 * confirms in a dialog, a worker thread adds the track and posts back to hide the button. The
 * arguments must be set before onCreate, and the check relies on the fields that onCreate and
 * onCreateView fill.
 */
package com.telrilio.mymedia.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import app.media.core.model.BookmarkType;
import app.media.core.model.Track;
import app.audio.fragment.AlbumListFragment;
import app.audio.fragment.ArtistListFragment;
import app.audio.fragment.GenreListFragment;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.db.MediaDbHelper;
import com.telrilio.mymedia.image.ArtistImagesFragment;

public class NewWindowFragment extends MainPageFragment {
    private TextView titleView;
    /**
     * Decides which list to show and which folder the bookmark goes into; read from the arguments
     * in onCreate.
     */
    BookmarkType page;
    /**
     * Supplies the ids and names used for the list and the title, and is the item saved as a
     * bookmark.
     */
    Track track;
    
    ImageButton btnBookmark;
    /**
     * Bound to the looper of the thread that constructs the fragment. It both defers the bookmark
     * check until after onCreateView and brings the insert result back from the worker thread.
     */
    Handler handler = new Handler();
    
    private Runnable bookmarkCheck = new Runnable() {
        public void run() {
            try {
                // Runs on the thread of handler, after onCreateView has returned, so btnBookmark is
                // already assigned; the button is only shown when the track is not yet in this
                // page's folder.
                boolean isNotBookmarked = !MediaDbHelper.isTrackInFolder(getActivity(), page, track);
                // btnBookmark is null when the layout has no bookmarkButton, and the button is
                // then left alone.
                if (isNotBookmarked && btnBookmark != null) {
                    btnBookmark.setVisibility(View.VISIBLE);
                    btnBookmark.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Activity act = getActivity();
                            // The fragment may have been detached between showing the button and
                            // the tap, which leaves no activity to host the dialog.
                            if (act == null) return;
                            // confirm adding a bookmark
                            AlertDialog.Builder builder = new AlertDialog.Builder(act);
                            // title is the one set in onCreateView, e.g. the artist name for
                            // MEDIA_ARTIST, so the message is the add-to-bookmark text followed by
                            // that name and " ?".
                            String msg = act.getString(R.string.add_to_bookmark_msg)+title+" ?";
                            builder.setTitle(R.string.add_to_bookmark_title).setMessage(msg);
                            builder.setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0,
                                        int arg1) {
                                    // The database insert runs on a new thread, and its result
                                    // goes back through handler so that only its thread touches the
                                    // button.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The insert runs with the activity captured at click
                                            // time, not a fresh getActivity, so it still has a
                                            // context if the fragment detaches meanwhile.
                                            final boolean added =
                                                MediaDbHelper.addFolderForTrack(act, page, track);

                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // A failed insert leaves the button visible so the
                                                    // user can try again.
                                                    if (added) {
                                                        if (btnBookmark != null) btnBookmark.setVisibility(View.GONE);
                                                    }
                                                }
                                            });
                                        }
                                    }).start();
                                }
                            });
                            builder.setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dlg, int arg1) {
                                    dlg.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    });
                }
            } catch (Exception e) {
                // A failure in the database lookup or in the listener setup is only logged, and
                // the button keeps the visibility the layout gave it.
                e.printStackTrace();
            }
        }
    };
    
    /**
     * The framework re-creates fragments through this public no-argument constructor; all
     * per-instance state comes from the arguments Bundle set in newInstance.
     */
    public NewWindowFragment() {
    }
    
    /**
     * Create instance for the given page and track
     */
    public static NewWindowFragment newInstance(BookmarkType type, Track track) {
        // These keys must match the ones read in onCreate; the page enum goes in as Serializable
        // and the track as Parcelable.
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_PAGE", type);
        args.putParcelable("EXTRA_TRACK", track);

        NewWindowFragment frag = new NewWindowFragment();
        frag.setArguments(args);
        return frag;
    }
    
    private void showTitle(String title) {
        // titleView is assigned in onCreateView, so this may only be called after that lookup.
        titleView.setText(title); 
    }
    
    String title = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getIntent();
        Bundle bundle = getArguments();
        // getArguments is null unless arguments were set, as newInstance does, and these reads
        // then throw.
        track = bundle.getParcelable("EXTRA_TRACK");
        page = (BookmarkType) bundle.getSerializable("EXTRA_PAGE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        // Set before the super call; the views looked up next are searched for in the root that
        // call returns.
        layoutId = R.layout.fragment_main_new_window;
        View root = super.onCreateView(inflater, container, state);

        menuButton = (ImageButton) root.findViewById(R.id.menuButton);
        titleView = (TextView) root.findViewById(R.id.logo);
        
        menuButton.setImageResource(R.drawable.ic_like);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu button closes the whole host activity, not only this fragment.
                getActivity().finish();
            }
        });

        CursorListFragment listFragment = null;
        title = "";
        // Example: for MEDIA_ALBUM, the album list for the track's album id is shown under the
        // album name with the album icon. A page that matches none of these cases leaves
        // listFragment null, so no title is set and nothing is replaced.
        switch (page) {
            case MEDIA_GENRE:
                menuButton.setImageResource(R.drawable.ic_genre);
                listFragment = GenreListFragment.newInstance(track.getTitle());
                title = track.getTitle();
            break;
            case MEDIA_ARTIST:
                menuButton.setImageResource(R.drawable.ic_artist);
                listFragment = ArtistListFragment.newInstance(track.getArtistId(), track.getArtist());
                title = track.getArtist();
            break;
            case MEDIA_ALBUM:
                menuButton.setImageResource(R.drawable.ic_album);
                listFragment = AlbumListFragment.newInstance(track.getAlbumId(), track.getAlbum());
                title = track.getAlbum();
            break;
            case IMAGES_ALBUM:
                menuButton.setImageResource(R.drawable.ic_album);
                listFragment = ArtistImagesFragment.newInstance(track.getAlbumId(), track.getAlbum());
                title = track.getAlbum();
            break;
        }
        if (listFragment != null) {
            showTitle(title);
            replaceFragment(listFragment);
        }
        
        // The button is looked up here, and the check is posted rather than run, so the database
        // lookup and the listener setup happen only after this method has returned the view.
        btnBookmark = (ImageButton) root.findViewById(R.id.bookmarkButton);
        // add bookmark button
        handler.post(bookmarkCheck);
        return root;
    }

    /**
     * No-op: sorting has no effect on this page.
     */
    @Override
    public void sortItems() {
        // not used
    }
    
    @Override
    public void onDestroy() {
        // Drops a check still waiting in the queue, so it cannot run against a destroyed fragment
        // that has no activity.
        handler.removeCallbacks(bookmarkCheck);
        super.onDestroy();
    }
}
