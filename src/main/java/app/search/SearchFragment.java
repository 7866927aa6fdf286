/*
 * Hosts the main search page, where a spinner picks the search type, an autocomplete box offers
 * title suggestions for that type, and a result fragment for the type fills the content area.
 * searchType is the spinner position and drives queryForSuggestions, createResultFragment and
 * performSearch alike, so the spinner item order must match their switch cases. Choosing a type
 * rebuilds the suggestion adapter and the result page. A search, started from the button, the
 * keyboard, a suggestion or a voice result, swaps in a new result page, except text search, which
 * reuses the current page, and web search, which reuses one cached fragment.
 */
package app.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.media.adapter.FilesAdapter;
import app.adapter.SearchTypeAdapter;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.base.AdActivity;
import com.telrilio.mymedia.base.MainPageFragment;
import com.telrilio.mymedia.db.MediaDbHelper;
import com.telrilio.mymedia.db.MyProvider;
import com.telrilio.mymedia.service.ScanningTextFilesService;

import app.media.core.util.MediaUtils;

import java.util.ArrayList;

public class SearchFragment extends MainPageFragment {

    private AutoCompleteTextView searchEdit;

    private SimpleCursorAdapter suggestAdapter;
    private int searchType;
    /**
     * Held in a field so that the list's click handler, created before the dialog exists, can
     * dismiss it later.
     */
    private AlertDialog voiceDialog = null;
    /**
     * Created on the first web search and reused afterwards; its query is set only at creation, so
     * later searches reach it through performSearch(text).
     */
    private WebSearchFragment webSearch;
    private ImageButton scanButton;
    private Button searchButton;
    /**
     * The page last set by a spinner change; performSearch and the scan button act only when it is
     * the text-search page.
     */
    private Fragment currentFragment = null;


    private String mimeTypeColumn() {
        return MediaStore.Files.FileColumns.MIME_TYPE;
    }


    /**
     * Chooses the content URI for the current type and matches titles containing the typed text.
     * Video and images use their own stores, 3 and 4 the files store, 5 to 7 the app's search
     * provider, and any other value, including 0, the audio store.
     */
    private Cursor queryForSuggestions(CharSequence constraint, String titleCol, String columnMimeType) {
        Uri uri = null;

        switch (searchType) {

            case 1:
                uri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            case 2:
                uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;

            case 7:
                uri = MyProvider.searchUri;
                break;
            case 6:
                uri = MyProvider.searchUri;
                break;
            case 5:
                uri = MyProvider.searchUri;
                break;
            case 3:
                uri = MediaStore.Files.getContentUri("external");
                break;
            case 4:
                uri = MediaStore.Files.getContentUri("external");
                break;

            default:
                uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
        }

        // The trailing space after the placeholder lets the clauses below start with a bare "AND
        // ".
        String selection = titleCol + " LIKE ? ";
        String[] selectionArgs = {"%" + constraint + "%"};
        String[] projection = {"_id", titleCol, columnMimeType};
        // Type 3 keeps only rows whose MIME type starts with none of video, audio or image, so an
        // application/pdf row passes; a null MIME type drops out as well, since NOT LIKE on null
        // is never true.
        if (searchType == 3) {
            selection = selection+"AND "+
                    MediaStore.Files.FileColumns.MIME_TYPE+" NOT LIKE ? AND "+
                    MediaStore.Files.FileColumns.MIME_TYPE+" NOT LIKE ? AND "+
                    MediaStore.Files.FileColumns.MIME_TYPE+" NOT LIKE ?";
            selectionArgs = new String[]{"%" + constraint + "%","video%","audio%","image%"};
        }else if (searchType == 4 && AdActivity.excludeNoType) {
            selection =selection+"AND "+MediaStore.Files.FileColumns.MIME_TYPE+" IS NOT NULL" ;
        } else if (searchType == 5 || searchType == 6 || searchType == 7) {
            // A null projection asks the provider for all of its columns.
            projection = null;
        }
        Activity activity = getActivity();
        return activity.getContentResolver()
                .query(uri, projection, selection, selectionArgs, null);
    }

    /**
     * Returns the page for the current type and shows the scan button only for text search (6); a
     * value outside 0 to 7 gives null.
     */
    private Fragment createResultFragment(String text) {
        scanButton.setVisibility(View.GONE);
        switch (searchType) {
            case 0:
                return AudioSearchFragment.newInstance(text);

            case 1:
                return VideoSearchFragment.newInstance(text);
            case 2:
                return ImageSearchFragment.newInstance(text);
            case 6:
                scanButton.setVisibility(View.VISIBLE);
                return new com.telrilio.mymedia.search_text.SearchFragment();
            case 5:
                return ExtensionSearchFragment.newInstance(text);
            case 7:
                // Built, bound to the search box and given the text only once; later calls return
                // the same instance unchanged.
                if (webSearch == null) {
                    webSearch = WebSearchFragment.newInstance(text);
                    webSearch.setQueryField(searchEdit);
                    webSearch.setQuery(text);
                }
                return webSearch;
            case 4:
                return FilesSearchFragment.newInstance(text);
            case 3:
                return FileSearchFragment.newInstance(text);
            default:
                return null;
        }
    }

    /**
     * Left empty, so this page does no sorting.
     */
    @Override
    protected void sortItems() {
    }

    private String titleColumn() {
        return MediaStore.Audio.Media.TITLE;
    }

    private void setupVoiceButton(View view) {
        ImageButton voiceButton = (ImageButton) view.findViewById(R.id.voiceButton);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.voice_search));
                // Request code 20 is the one matched in onActivityResult.
                startActivityForResult(intent, 20);
            }
        });
    }

    private void performSearch() {
        // Dropping the suggestion cursor clears the dropdown before the search runs.
        if (suggestAdapter != null)
            suggestAdapter.changeCursor(null);
        String text = searchEdit.getText().toString();
        MediaUtils.hideKeyboard(getActivity(), searchEdit);
        // Text search does not swap pages: it runs on the current page only when no file scan is
        // running and that page is the text-search one, and only then records the text in the
        // search history.
        if (searchType == 6) {
            if (ScanningTextFilesService.isRunning()) {
                MediaUtils.showToast(getActivity(), R.string.please_wait_while_scaning_files);
            } else if (currentFragment instanceof com.telrilio.mymedia.search_text.SearchFragment) {
                com.telrilio.mymedia.search_text.SearchFragment currentFragment = (com.telrilio.mymedia.search_text.SearchFragment) this.currentFragment;
                currentFragment.search(getActivity(), text);
                MediaDbHelper.addSearchHistory(getActivity(), text);
            }

        } else if (searchType == 7) {
            // The cached web page is shown first and then told to search, because its query was
            // set only when it was created.
            changeContentPage(createResultFragment(text));
            if (webSearch != null) {
                webSearch.performSearch(text);
            }
        } else
            changeContentPage(createResultFragment(text));
    }

    /**
     * Replaces the suggestion adapter for the current type: types 5 to 7 get a plain one-line
     * title list, the others a FilesAdapter with the dropdown row layout. Both draw rows from
     * queryForSuggestions and fill the box from the title column.
     */
    protected void setupSuggestions() {
        final String titleCol = titleColumn();
        final String columnMimeType = mimeTypeColumn();

        // The replaced adapter's suggestion cursor is closed first.
        if (suggestAdapter != null)
            suggestAdapter.changeCursor(null);
        // Types 5, 6 and 7 are handled together here, matching the provider URI and null
        // projection they get in queryForSuggestions.
        if (searchType != 5 && searchType != 6 && searchType != 7) {
            suggestAdapter = new FilesAdapter(getActivity(),searchType, R.layout.row_search_dropdoun, null,
                    new String[]{titleCol}, new int[]{R.id.title}, titleCol, columnMimeType);
            suggestAdapter.setDropDownViewResource(R.layout.row_search_dropdoun);
        } else {
            suggestAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null,
                    new String[]{MediaStore.Audio.Media.TITLE}, new int[]{android.R.id.text1}, 0);
        }
        searchEdit.setAdapter(suggestAdapter);
        searchEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a suggestion searches at once with the text the converter below put into
                // the box.
                performSearch();
            }
        });

        // Each filtering pass of the box runs a new provider query for the type in force when this
        // adapter was built.
        suggestAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                return queryForSuggestions(constraint, titleCol, columnMimeType);
            }
        });

        // When a suggestion is chosen, the row's title column becomes the text in the box.
        suggestAdapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
            @Override
            public CharSequence convertToString(Cursor cursor) {
                int columnIndex = cursor.getColumnIndex(titleCol);
                return cursor.getString(columnIndex);
            }
        });

    }

    protected void setupSpinner() {
        String[] items = {getString(R.string.music), getString(R.string.video),
                getString(R.string.images), getString(R.string.document),
                getString(R.string.all_files),
                getString(R.string.search_extension),
                getString(R.string.search_text),
                getString(R.string.search_web)};
        filterAdapter = new SearchTypeAdapter(getActivity(), items);
        filterAdapter.setDropDownViewResource(R.layout.row_spinner_image_dropdown);
        sortSpinner.setAdapter(filterAdapter);

        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position is saved so the next visit restores it; searchType must be set
                // before setupSuggestions and createResultFragment, because both read it.
                MediaUtils.saveInt(getActivity(), "SPINNER_POSITION_SEARCH", i);
                searchType = i;
                setupSuggestions();
                // The current box text carries over, so the new type's page opens already filtered
                // by it.
                currentFragment = createResultFragment("" + searchEdit.getText().toString());
                changeContentPage(currentFragment);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        int savedPosition = MediaUtils.getIntPreference(getActivity(), "SPINNER_POSITION_SEARCH", 0);
        // A saved position beyond the item list, e.g. 9 with eight items, falls back to the first
        // type.
        if (savedPosition < filterAdapter.getCount())
            sortSpinner.setSelection(savedPosition);
        else
            sortSpinner.setSelection(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 20, sent by the voice button, with an OK result are
        // handled.
        if ((requestCode == 20) && (resultCode == Activity.RESULT_OK)) {
            ArrayList<String> texts = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (texts != null && texts.size() > 0) {
                Activity activity = getActivity();

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                // Lists the recognised phrases; picking one fills the box, searches and closes the
                // dialog.
                ListView listView = new ListView(activity);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, texts);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String item = (String) parent.getItemAtPosition(position);
                        searchEdit.setText(item);
                        performSearch();
                        voiceDialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Assigned before show, so voiceDialog is set by the time any row can be clicked.
                voiceDialog = builder.create();
                voiceDialog.setView(listView);
                voiceDialog.show();
                Log.i("REQUEST_VOICE_SEARCH", texts.toString());
            } else {
                Toast.makeText(getActivity(), R.string.nothing_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layoutId must be set before super.onCreateView, which uses it to inflate the page.
        layoutId = R.layout.fragment_main_search;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        sortSpinner = (Spinner) view.findViewById(R.id.spinnerType);
        menuButton = (ImageButton) view.findViewById(R.id.menuButton);
        searchButton = (Button) view.findViewById(R.id.searchButton);
        scanButton = (ImageButton) view.findViewById(R.id.scanButton);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A scan is refused while a file scan runs; otherwise the scan dialog opens only
                // when the current page is the text-search one.
                if (ScanningTextFilesService.isRunning())
                    MediaUtils.showToast(getActivity(), R.string.please_wait_while_scaning_files);
                else if (currentFragment instanceof com.telrilio.mymedia.search_text.SearchFragment) {
                    com.telrilio.mymedia.search_text.SearchFragment currentFragment = (com.telrilio.mymedia.search_text.SearchFragment) SearchFragment.this.currentFragment;
                    currentFragment.showScanDialog();
                }
            }
        });
        menuButton.setImageResource(R.drawable.ic_search);
        searchEdit = (AutoCompleteTextView) view.findViewById(R.id.searchEdit);
        // The search icon button sends its clicks to this fragment's own click handler.
        menuButton.setOnClickListener(this);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action starts a search; other actions return false
                // and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
        setupVoiceButton(view);
        // Comes last because its selection handler uses searchEdit and scanButton, which are bound
        // above.
        setupSpinner();
        return view;
    }
}
