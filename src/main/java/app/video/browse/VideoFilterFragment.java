/*
 * Shows the video page header, which has a spinner of video folders with counts and a dialog for
 * picking the video sort order. Each of these replaces the content area with a VideoListFragment.
 * onCreateView starts a loader, and each load result refills videos and rebuilds the spinner
 * through populateSpinner. The spinner listener stores the chosen position and name under
 * SPINNER_POSITION_TYPE_VIDEO_INT and SPINNER_POSITION_TYPE_VIDEO_STRING, and sortItems reads
 * these keys back to reopen the same folder after a sort change.
 */
package app.video.browse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Loader;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import app.media.core.loader.FolderLoaderFactory;
import app.media.core.model.CountedItem;
import app.media.core.util.MediaUtils;

import app.adapter.CountedItemAdapter;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.AppSettings;
import com.telrilio.mymedia.base.MainPageFragment;

import java.util.ArrayList;

public class VideoFilterFragment extends MainPageFragment {
    private static final int LOADER_ID = 1744300578;
    /**
     * Folder entries shown in the spinner; it starts empty and is replaced wholesale by each
     * non-null load result, so populateSpinner works even before any load finishes.
     */
    private ArrayList<CountedItem> videos = new ArrayList<>();

    private LoaderManager.LoaderCallbacks<ArrayList<CountedItem>> loaderCallbacks = new LoaderManager.LoaderCallbacks<ArrayList<CountedItem>>() {

        @Override
        public void onLoadFinished(Loader<ArrayList<CountedItem>> loader, ArrayList<CountedItem> data) {
            // A null result keeps the previous folders, but the spinner is still rebuilt so the
            // stored selection is reapplied.
            if (data != null) {
                videos = data;
            }
            populateSpinner();
        }

        @Override
        public Loader<ArrayList<CountedItem>> onCreateLoader(int id, Bundle args) {
            // Uses the application context, so the loader holds no reference to the hosting
            // activity.
            return FolderLoaderFactory.createVideoFolderLoader(getActivity().getApplicationContext());
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<CountedItem>> loader) {
        }

    };

    @Override
    public void sortItems() {
        final Activity activity = getActivity();
        Resources resources = getResources();
        final String[] entries = resources.getStringArray(R.array.entries_media_sort_video);
        Builder builder = new Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_list, null);
        ListView lv = (ListView) view.findViewById(R.id.grid);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, entries);
        // Sort index captured when the dialog opens. The click handler compares against it, so
        // picking the order that is already active saves it again but does not rebuild the list.
        final int sortOrder = AppSettings.sortVideo;
        builder.setTitle(getString(R.string.order_video));
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog alertDialog = builder.setView(view).create();
        alertDialog.show();
        lv.setAdapter(adapter);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppSettings.instance.setSortVideo(activity, position);

                // The list is replaced only when the order really changed and the container is
                // showing a VideoListFragment. The folder comes from the values the spinner
                // listener stored, for example position 2 with its name, so the new order applies
                // to the same folder.
                if (sortOrder != position) {
                    Fragment currentFragment = getFragmentManager().findFragmentById(R.id.conteiner);
                    if (currentFragment != null && currentFragment.getClass() == VideoListFragment.class) {
                        int last = MediaUtils.getIntPreference(getActivity(), "SPINNER_POSITION_TYPE_VIDEO_INT", 0);
                        String name = MediaUtils.getStringPreference(getActivity(), "SPINNER_POSITION_TYPE_VIDEO_STRING", "");
                        Log.i("onItemSelected images", position + "\t" + name);
                        changeContentPage(VideoListFragment.newInstance(last, name));
                    }
                }
                alertDialog.dismiss();
            }
        });
        // The stored index is checked only when the entries array is long enough, so an
        // out-of-range setting leaves no row checked.
        if (AppSettings.sortVideo < adapter.getCount()) {
            lv.setItemChecked(AppSettings.sortVideo, true);
        }
    }

    /**
     * Rebuilds the spinner adapter from videos after every load, wires the listener again and
     * restores the last stored position.
     */
    protected void populateSpinner() {
        CountedItemAdapter adapter = new CountedItemAdapter(getActivity(), videos);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortSpinner.setAdapter(adapter);

        sortSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CountedItem item = (CountedItem) parent.getItemAtPosition(position);
                String name = item.name;
                // Position and name are stored as a pair, and sortItems reopens the list from
                // exactly these two values.
                MediaUtils.saveInt(getActivity(), "SPINNER_POSITION_TYPE_VIDEO_INT", position);
                MediaUtils.saveStringPreference(getActivity(), "SPINNER_POSITION_TYPE_VIDEO_STRING", name);
                Log.i("onItemSelected images", position + "\t" + name);
                // The position doubles as the list's playlist id, so the first entry (0) makes
                // VideoListFragment show every video instead of a single bucket.
                changeContentPage(VideoListFragment.newInstance(position, name));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        int last = MediaUtils.getIntPreference(getActivity(), "SPINNER_POSITION_TYPE_VIDEO_INT", 0);
        // A stored position past the current folder count, for example 5 when only 3 folders
        // exist, falls back to the first entry.
        if (last < adapter.getCount()) {
            sortSpinner.setSelection(last);
        } else {
            sortSpinner.setSelection(0);
        }
    }

    /****** Life Cycle ******/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        sortSpinner = (Spinner) view.findViewById(R.id.spinnerType);
        menuButton.setImageResource(R.drawable.ic_video);

        // initLoader reuses any loader already registered under this id, and forceLoad makes it
        // query again, so each new view gets fresh folder counts.
        getActivity().getLoaderManager().initLoader(LOADER_ID, savedInstanceState, loaderCallbacks).forceLoad();

        return view;
    }

    @Override
    public void onDestroy() {
        videos = new ArrayList<>();
        // The loader lives in the activity; it must not call this page back once it is gone.
        getActivity().getLoaderManager().destroyLoader(LOADER_ID);
        super.onDestroy();
    }

}
