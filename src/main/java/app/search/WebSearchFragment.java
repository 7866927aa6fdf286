/*
 * Builds a web search from a query plus options chosen in the layout (search type, time range,
 * exact phrase, define or weather prefix, excluded words, site and file type), then opens the
 * resulting URL in an in-app web view or an external viewer. Two spinners map their positions to
 * URL pieces held in baseUrl and timeUrl, and they persist the chosen positions; performSearch
 * joins these pieces with the encoded query. Option sets can be saved through MediaDbHelper and
 * restored from the list activity in onActivityResult. onCreateView must run before the handlers
 * or performSearch, since they use the views it finds.
 */
package app.search;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.base.AdActivity;
import com.telrilio.mymedia.base.BaseMediaFragment;
import com.telrilio.mymedia.db.MediaDbHelper;
import com.telrilio.mymedia.layout.WebSearchListActivity;
import com.telrilio.mymedia.views.WebViewActivity;
import app.media.core.model.SearchQuery;
import app.media.core.util.MediaUtils;

import java.net.URLEncoder;

public class WebSearchFragment extends BaseMediaFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Request code for the saved-search list; onActivityResult restores options only when a result
	 * carries this code together with RESULT_OK.
	 */
	private static final int REQUEST_SEARCH_QUERY = 111;
	/**
	 * Preference keys under which each spinner selection is saved; they are read back when the
	 * spinners are set up.
	 */
	private static final String KEY_SEARCH_TYPE = "SPINNER_POSITION_WEB_SEARCH";
	private static final String KEY_TIME = "SPINNER_POSITION_WEB_SEARCH_TIME";

	/**
	 * The raw user query, set from the arguments, setQuery or performSearch. A save uses it only
	 * when no queryField is attached.
	 */
	private String query = "";
	
	private CheckBox defineBox;
	private CheckBox weatherBox;
	private CheckBox exactPhraseBox;
	
	private EditText excludeField;
	
	private EditText siteField;
	
	private EditText fileTypeField;	
	
	/**
	 * Set by the search-type listener. The time listener sets timeUrl, its "&tbs=" parameter, and a
	 * search joins the two.
	 */
	private String baseUrl = "http://www.google.com/search";
	private String timeUrl = "";
	
	/**
	 * Supplied from outside through setQueryField and may stay null, so every use checks it first.
	 */
	private AutoCompleteTextView queryField;
	
	private Spinner timeSpinner;
	private ArrayAdapter<String> timeAdapter;
	/**
	 * The last selected spinner positions, copied into a SearchQuery when saving.
	 */
	private int timeIndex;
	
	private Spinner searchTypeSpinner;
	private ArrayAdapter<String> searchTypeAdapter;
	private int searchTypeIndex;
	
	public static WebSearchFragment newInstance(String query) {
		WebSearchFragment fragment = new WebSearchFragment();
		Bundle args = new Bundle();
		args.putString("EXTRA_QUERY ", query);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Fills the search-type spinner from a string array and maps each position to a search
	 * endpoint. Positions 1 to 5 pick a results category through tbm, 6 switches to maps, and 0 or
	 * anything higher uses plain search. Because the listener reads defineBox and weatherBox,
	 * those must be assigned before this runs.
	 */
	private void setupSearchTypeSpinner(View view) {
		String[] entries = getActivity().getResources().getStringArray(R.array.entries_search_in_web);
		 searchTypeSpinner = (Spinner) view.findViewById(R.id.spinnerSearchType);
				 
				searchTypeAdapter = new  ArrayAdapter<String>(getActivity(),
		        android.R.layout.simple_spinner_item,entries);
		 
		        searchTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 
		        searchTypeSpinner.setAdapter(searchTypeAdapter);
		        
		        searchTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						MediaUtils.saveInt(getActivity(), KEY_SEARCH_TYPE, position);
						searchTypeIndex = position;
						switch (position) {
						case 0:
							baseUrl = "http://www.google.com/search?";
							break;
						case 1:
							baseUrl = "http://www.google.com/search?&tbm=isch";
				            break;
				        case 2:
				        	baseUrl = "http://www.google.com/search?&tbm=vid";
				            break;
				        case 3:
				        	baseUrl = "http://www.google.com/search?&tbm=nws"; //News
				            break;
				        case 4:
				        	baseUrl = "http://www.google.com/search?&tbm=bks";//Books
				            break;
				        case 5:
				        	baseUrl = "http://www.google.com/search?&tbm=app";//Apps
				            break;
				        case 6:
				        	baseUrl = "http://www.google.com/maps?";//Maps
				        	break;
						default:
							baseUrl = "http://www.google.com/search?";
							break;
						}
						
						// Define and weather apply only to a plain search, so any other type
						// clears them; onCheckedChanged ignores unchecks, so this does not loop
						// back.
						if (position != 0) {
					        defineBox.setChecked(false);
					        weatherBox.setChecked(false);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
				});
		        // Restores the saved position and falls back to 0 when the entry list is shorter,
		        // e.g. a stored 7 with only 7 entries selects 0.
		        int index = MediaUtils.getIntPreference(getActivity(), KEY_SEARCH_TYPE, 0);
		        if (index < searchTypeAdapter.getCount())
		        	searchTypeSpinner.setSelection(index);
		        else
		        	searchTypeSpinner.setSelection(0);
	}
	
	
	/**
	 * Follows the same pattern for the time range: positions 0 to 5 map to a tbs qdr value, and
	 * any higher position clears timeUrl so no time filter is sent.
	 */
	private void setupTimeSpinner(View view) {
		String[] entries = getActivity().getResources().getStringArray(R.array.entries_search_in_web_time);
		 timeSpinner = (Spinner) view.findViewById(R.id.spinnerTime);
				 
				 timeAdapter = new  ArrayAdapter<String>(getActivity(),
		        android.R.layout.simple_spinner_item,entries);
		 
		        timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 
		        timeSpinner.setAdapter(timeAdapter);
		        
		        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						MediaUtils.saveInt(getActivity(), KEY_TIME, position);
						timeIndex = position;
						switch (position) {
						case 0:
							timeUrl = "&tbs=qdr:all";
							break;
						case 1:
				            timeUrl = "&tbs=qdr:h"; //Last hour
				            break;
						case 2:
							timeUrl = "&tbs=qdr:d"; //last day
							break;
						case 3:
							timeUrl = "&tbs=qdr:w"; //last week
							break;
						case 4:
							timeUrl = "&tbs=qdr:m"; //one month
							break;
						case 5:
							timeUrl = "&tbs=qdr:y"; //one year
							break;
						default:
							timeUrl = "";
							break;					
							
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
				});
		        // Clamped the same way as the search type, with 0 as the default.
		        int index = MediaUtils.getIntPreference(getActivity(), KEY_TIME, 0);
		        if (index < timeAdapter.getCount())
		        	timeSpinner.setSelection(index);
		        else
		        	timeSpinner.setSelection(0);		
	}
	
	/**
	 * Applies a saved SearchQuery picked in the list activity. The checkboxes are set before the
	 * spinners, so if checking define or weather resets the type to 0, the stored search type is
	 * still applied afterwards. The main query text is restored only when a queryField is
	 * attached.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SEARCH_QUERY) {
			SearchQuery searchQuery = (SearchQuery) data.getSerializableExtra("EXTRA_INDEX");
			if (searchQuery != null) {
				defineBox.setChecked(searchQuery.define);
				weatherBox.setChecked(searchQuery.weather);
				exactPhraseBox.setChecked(searchQuery.exactPhrase);
				fileTypeField.setText(searchQuery.fileType);
				siteField.setText(searchQuery.site);
				excludeField.setText(searchQuery.excludeWords);				
				searchTypeSpinner.setSelection(searchQuery.searchType);
				timeSpinner.setSelection(searchQuery.timeRange);
				if (queryField != null) {
					queryField.setText(searchQuery.query);
				}
			}
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking define or weather forces the plain search type; unchecking changes nothing.
		if (isChecked && searchTypeIndex != 0)
			searchTypeSpinner.setSelection(0);
		
		// Keeps define and weather mutually exclusive: checking one clears the other.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.checkboxWeather:
				defineBox.setChecked(false);
				break;
			case R.id.checkboxDefine:
				weatherBox.setChecked(false);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.selectButton:
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing list activity in the task forward instead
			// of stacking another one; the chosen query comes back in onActivityResult.
			Intent intent = new Intent(getActivity(), WebSearchListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, REQUEST_SEARCH_QUERY);
			break;
		case R.id.saveButton:
			// Takes a snapshot of every option plus both spinner positions; for the query text,
			// the attached queryField takes priority over the stored query.
			SearchQuery searchQuery = new SearchQuery();
			searchQuery.query = query;
			if (queryField != null) {				
				searchQuery.query = queryField.getText().toString();
			}
			
			searchQuery.excludeWords = excludeField.getText().toString();
			searchQuery.site = siteField.getText().toString();
			searchQuery.fileType = fileTypeField.getText().toString();
			searchQuery.define = defineBox.isChecked();
			searchQuery.exactPhrase = exactPhraseBox.isChecked();
			searchQuery.weather = weatherBox.isChecked();
			searchQuery.searchType = searchTypeIndex;
			searchQuery.timeRange = timeIndex;
			
			MediaDbHelper.saveSearchSetting(getActivity(), searchQuery, new Handler());
			break;
		// Reset clears every option but leaves the query text as it is.
		case R.id.resetButton:
			defineBox.setChecked(false);
			weatherBox.setChecked(false);
			exactPhraseBox.setChecked(false);
			fileTypeField.setText("");
			siteField.setText(""); 
			excludeField.setText("");
			
			searchTypeSpinner.setSelection(0);
			timeSpinner.setSelection(0);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null)
			query = args.getString("EXTRA_QUERY ");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The checkboxes are looked up before the spinners are set up, because the search-type
		// listener unchecks them.
		View view = inflater.inflate(R.layout.fragment_search_in_web, container, false);
		
		defineBox = (CheckBox) view.findViewById(R.id.checkboxDefine);
		exactPhraseBox = (CheckBox) view.findViewById(R.id.checkboxExactPhrase);
		weatherBox = (CheckBox) view.findViewById(R.id.checkboxWeather);

		setupSearchTypeSpinner(view);
		setupTimeSpinner(view);
		
		// Only define and weather get the check listener; exact phrase is read only when a search
		// runs.
		weatherBox.setOnCheckedChangeListener(this);
		defineBox.setOnCheckedChangeListener(this);
		
		fileTypeField = (EditText) view.findViewById(R.id.editFileType);
		siteField = (EditText) view.findViewById(R.id.editSite);
		excludeField = (EditText) view.findViewById(R.id.editExcludeWords);
				
		Button resetbtn = (Button) view.findViewById(R.id.resetButton);
		resetbtn.setOnClickListener(this);
		Button savebtn = (Button) view.findViewById(R.id.saveButton);
		savebtn.setOnClickListener(this);
		Button selectbtn = (Button) view.findViewById(R.id.selectButton);
		selectbtn.setOnClickListener(this);
		
		return view;
	}
	
	public void setQuery(String query) {
		this.query = query;
	}
	
	public void setQueryField(AutoCompleteTextView queryField) {
		this.queryField = queryField;
	}

	

	/**
	 * Turns the query and options into a search URL and opens it, so it needs the views from
	 * onCreateView. Modifiers are applied in a fixed order: with exact phrase, define and exclude
	 * "iron" set, the query rust becomes define:"rust" -iron.
	 */
	public void performSearch(String query) {
		this.query = query;
		
		 String format = fileTypeField.getText().toString();
		 String site = siteField.getText().toString();
		 String exclude = excludeField.getText().toString();
		 		
		 // Prefixes each space-separated word with a minus, e.g. "cats dogs" gives " -cats -dogs "
		 // and "cats" gives " -cats".
		 StringBuilder excludeWords = new StringBuilder();
		 if (!TextUtils.isEmpty(exclude)) {
			 excludeWords.append(" ");
			 if (exclude.contains(" ")) {
				 String[] values = exclude.split(" ");
				 for (String value : values) {
					 excludeWords.append("-");
					 excludeWords.append(value);
					 excludeWords.append(" ");
				 }
			 }else {
				 excludeWords.append("-");
				 excludeWords.append(exclude);
			 }
		 }
		 
		 if (exactPhraseBox.isChecked()) {
			query = "\"" + query + "\"";
		 }
		 
		 if (defineBox.isChecked())
			query = "define:" + query;
		 else if (weatherBox.isChecked())
			query = "weather:" + query;
		 
		 // Skips an exclude field that holds only spaces: splitting it yields no words, which
		 // leaves a single space of length 1.
		 if (excludeWords.length() > 2)
			 query = query + excludeWords.toString();
		
		 if (!TextUtils.isEmpty(site)) {
			 query = query + " site:"  + site;
		 }

		 if (!TextUtils.isEmpty(format)) {
			 query = query + " filetype:" + format;
		 }
		
		 // This test runs on the fully built string, so a site or file type alone is enough to run
		 // a search.
		 if (!TextUtils.isEmpty(query)) {
		 
		 try {
			Log.i("search","" + query);
		    // URLEncoder turns spaces into + and quotes into %22 so the query fits in the q
		    // parameter.
		    String encodedQuery = URLEncoder.encode(query, "utf-8");
		    // The parts join as base, then time, then query: a plain search limited to the last
		    // week ends in search?&tbs=qdr:w&q=rust.
		    String newUrl = baseUrl + timeUrl + "&q=" + encodedQuery; 
		    Log.i("search","" + newUrl);
			    // A static flag on AdActivity chooses between the in-app WebViewActivity, which
			    // takes the URL in its "url" extra, and an external ACTION_VIEW handler.
			    if (AdActivity.openWebInApp) {
		    
					Intent intent = new Intent(getActivity(), WebViewActivity.class).putExtra("url", newUrl);
				    startActivity(intent);				
					
			    }else {
				    Intent viewIntent  = new Intent(Intent.ACTION_VIEW, 
		        		Uri.parse(newUrl));
			    	
		    	// When MediaUtils.isIntentAvailable reports no handler, a toast appears instead of
		    	// the intent starting.
		    	if (MediaUtils.isIntentAvailable(getActivity(), viewIntent))
		    		startActivity(viewIntent);
		    	else
		    		Toast.makeText(getActivity(), R.string.msg_search_error, Toast.LENGTH_SHORT).show();
			    }
		 
		 } 
	    catch(Exception e) 
	    {
	    	// Any failure while encoding or starting an activity shows the same error toast.
	    	Toast.makeText(getActivity(), R.string.msg_search_error, Toast.LENGTH_SHORT).show();
	        e.printStackTrace();
	    }
		 }
	}
}
