/*
 * Searches the external files media store for files whose title contains the query, optionally
 * narrowed to one or more space-separated extensions. The extension text lives in a shared
 * preference: the edit box writes it on each change, and the loader reads it back whenever it
 * builds its query. The list button starts an ExtensionScanner thread whose posted task calls
 * showExtensionDialog; the extensions ticked there are joined with spaces into the edit box.
 * fileTypeEdit is bound in onCreateView before setupList, and createCursorLoader writes into it.
 */
package app.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.AppSettings;

import app.ui.files.FilesListFragment;
import app.media.core.model.MediaType;
import app.media.core.util.MediaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class ExtensionSearchFragment extends FilesListFragment {

    /**
     * listButton and progress are package-visible so that ScanSuccessTask and ScanEmptyTask can
     * restore them after a scan.
     */
    ImageView listButton;
    ProgressBar progress;
    private EditText fileTypeEdit;
    /**
     * Defaults to empty, which turns the title pattern into %% and matches any non-null title.
     */
    private String query = "";

    public static ExtensionSearchFragment newInstance(String text) {
        ExtensionSearchFragment fragment = new ExtensionSearchFragment();
        Bundle args = new Bundle();
        // The key, trailing space included, must equal the one read in onCreate.
        args.putString("EXTRA_QUERY ", text);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the scanned extensions in alphabetical order as a multiple-choice list. On OK the
     * ticked ones are joined with single spaces; e.g. ticking "mp3" and "pdf" yields "mp3 pdf",
     * which goes into the edit box and into the preference the loader reads.
     */
    final void showExtensionDialog(final Context context, HashSet<String> set) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.fragment_list, null);
        final ListView listView = (ListView) root.findViewById(R.id.grid);

        ArrayList<String> strings = new ArrayList<String>(set);
        Collections.sort(strings);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_multiple_choice);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter.addAll(strings);

        builder.setTitle(getString(R.string.choose_extension));
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                StringBuilder text = new StringBuilder();
                text.append("");
                // The checked array can keep positions that were unticked, with value false, so
                // each entry's value is tested before its item is appended.
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                if (checked.size() > 0) {
                    for (int si = 0; si < checked.size(); si++) {
                        if (checked.valueAt(si)) {
                            text.append(" ");
                            text.append(listView.getItemAtPosition(checked.keyAt(si)));
                        }
                    }
                    // Trimming removes the space added before the first item; when nothing was
                    // ticked the string is empty and nothing is written.
                    String string = text.toString().trim();
                    Log.i("|||", "" + string);
                    if (!TextUtils.isEmpty(string)) {
                        fileTypeEdit.setText(string);
                        MediaUtils.saveStringPreference(getActivity(), "search_by_extention_text", string);
                    }
                }
            }
        });
        builder.setView(root).create().show();
    }

    private void startScan() {
        // Created on the UI thread, so it is bound to that thread's looper and the scanner's
        // posted tasks run there.
        Handler handler = new Handler();
        Activity activity = getActivity();
        // The button stays disabled and the spinner visible until ScanSuccessTask or ScanEmptyTask
        // restores them.
        listButton.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
        new Thread(new ExtensionScanner(this, activity, handler)).start();
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        // The extension text comes from the preference, not the edit box, and is copied back into
        // the box so the two agree.
        String text = MediaUtils.getStringPreference(getActivity(), "search_by_extention_text", "");
        fileTypeEdit.setText(text);

        String selection = MediaStore.Files.FileColumns.TITLE + " LIKE ?";
        String[] selectionArgs = {"%" + query + "%"};
        if (!TextUtils.isEmpty(text)) {
            // With one extension the path must end in a dot plus that text; e.g. "pdf" gives the
            // pattern %.pdf.
            selection = selection + "AND " + MediaStore.Files.FileColumns.DATA + " LIKE ?";
            selectionArgs = new String[]{"%" + query + "%", "%." + text};
            // Several space-separated extensions become an OR group; e.g. "mp3 pdf" gives TITLE
            // LIKE ? AND (DATA LIKE ? OR DATA LIKE ?) with arguments %query%, %.mp3 and %.pdf.
            if (text.contains(" ")) {
                // we can found more then one file extension, try split it
                String[] split = text.split("\\s");
                ArrayList<String> titles = new ArrayList<>();
                titles.add("%" + query + "%");
                selection = MediaStore.Files.FileColumns.TITLE + " LIKE ? AND (";
                for (String s : split) {
                    selection = selection + MediaStore.Files.FileColumns.DATA + " LIKE ? OR ";
                    titles.add("%." + s);
                }
                if (!TextUtils.isEmpty(selection)) {
                    // Cuts off the trailing " OR " left by the loop before the group is closed.
                    String substring = selection.substring(0, selection.lastIndexOf(" OR"));
                    selection = substring + ")";
                }
                selectionArgs = new String[titles.size()];
                // titles holds the title pattern first, then one pattern per extension, in the
                // same order as the placeholders.
                selectionArgs = titles.toArray(selectionArgs);
            }
        }

        return new CursorLoader(getActivity()
                , MediaStore.Files.getContentUri("external")
                , null, selection, selectionArgs,
                getSortOrder());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            query = arguments.getString("EXTRA_QUERY ");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The files layout setting picks the view: 1, 2 and 3 select the 2-, 3- and 4-column grid
        // layouts, and any other value the plain list.
        layoutType = AppSettings.layoutFiles;
        int id = 0;
        switch (layoutType) {
            case 1:
                id = R.layout.fragment_grid_2_ext;
                break;
            case 2:
                id = R.layout.fragment_grid_3_ext;
                break;
            case 3:
                id = R.layout.fragment_grid_4_ext;
                break;
            default:
                id = R.layout.fragment_list_ext;
        }
        View layout = inflater.inflate(id, container, false);

        listView = (AbsListView) layout.findViewById(R.id.grid);
        fileTypeEdit = (EditText) layout.findViewById(R.id.editFileType);
        listButton = (ImageView) layout.findViewById(R.id.listButton);
        progress = (ProgressBar) layout.findViewById(R.id.progress);


        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScan();
            }
        });
        fileTypeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every edit is saved at once, so the next loader build sees the current text.
                MediaUtils.saveStringPreference(getActivity(), "search_by_extention_text", charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Runs last, after the list and controls above are bound.
        setupList();
        return layout;
    }

    @Override
    protected MediaType getMediaType() {
        return MediaType.ALL_TYPES;
    }

}
