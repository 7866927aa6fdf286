/*
 * Runs the text-search screen, with a book filter spinner of scanned books and spinners for search
 * type and result limit whose positions are saved as preferences. A book picker dialog sends the
 * chosen books to ScanningTextFilesService. Progress, end and abort come back as broadcasts that
 * update the progress panel and reload the book list. search builds SearchParameters from the
 * fields the spinners set and opens SearchActivity, or opens the picker when no scanned book is
 * listed yet.
 */
package com.telrilio.mymedia.search_text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.MyApp;
import com.telrilio.mymedia.base.BaseMediaFragment;
import com.telrilio.mymedia.db.MediaDbHelper;
import com.telrilio.mymedia.db.MyProvider;
import com.telrilio.mymedia.service.ScanningTextFilesService;

import app.media.core.util.MediaUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class SearchFragment extends BaseMediaFragment implements View.OnClickListener {
	
	private Spinner typeSpinner,maxResultSpinner,bookSpinner;
	private ArrayAdapter<String> typeAdapter,maxResultAdapter,bookAdapter;
	/**
	 * Only broadcasts with this action reach scanReceiver; the kind of event travels in an extra,
	 * not in the action.
	 */
	private IntentFilter scanFilter = new IntentFilter("com.telrilio.mymedia.BROADCAST_MAIN");
	private int searchType,maxResult;
	private TextView progressText,stopScanButton,expressionText,progressPercentText;
	private ProgressBar progressBar;
	private RelativeLayout progressContainer;
	/**
	 * Book name chosen in the filter, or null for all books.
	 */
	private String selectedBook;
	private String scanPrefix;
	private String itemSuffix;
	/**
	 * Titles of scanned books without the all-books entry; refilled by loadBookList and passed to
	 * SearchActivity with each search.
	 */
	private ArrayList<String> bookTitles=new ArrayList<String>();
	

	// Handles the scanning broadcast intent
	private BroadcastReceiver scanReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getStringExtra("com.telrilio.mymedia.EXTRA_ACTION");
			// Broadcasts that arrive before onCreateView has found the views are ignored.
			if (progressContainer==null) {
				return;
			}
			if ("com.telrilio.mymedia.ACTION_SCAN_DONE".equals(action)) {
				progressContainer.setVisibility(View.GONE);
				Toast.makeText(context, R.string.scanning_complete, Toast.LENGTH_SHORT).show();
				// Reloads the filter so newly scanned books can be picked.
				loadBookList();
			} else if ("com.telrilio.mymedia.ACTION_SCAN_ABORT".equals(action)) {
				progressContainer.setVisibility(View.GONE);
				String message = intent.getStringExtra("EXTRA_PARAM");
				if (TextUtils.isEmpty(message)) {
					Toast.makeText(context, R.string.scanning_error, Toast.LENGTH_SHORT).show();	
				} else {
					message = getString(R.string.scanning_error) + "\n" + message;
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();	
				}
				// Books indexed before a stop are recorded, so they enter the filter too.
				loadBookList();
			} else if ("com.telrilio.mymedia.ACTION_SCAN_IN_PROGRESS".equals(action)) {
				String name = intent.getStringExtra("com.telrilio.mymedia.EXTRA_NAME");
				int percent = intent.getIntExtra("com.telrilio.mymedia.EXTRA_PERCENT", 1);
				int size = intent.getIntExtra("com.telrilio.mymedia.EXTRA_SIZE", 0);
				// With size 12 and name a.txt the text is 12, then itemSuffix, a line break,
				// scanPrefix, then a.txt; absent extras give 0 items and 1 percent.
				String value = size + itemSuffix + "\n" + scanPrefix + name ;
			  
				progressText.setText(value);
				progressPercentText.setText(percent+"%");
				progressBar.setProgress(percent);
			}
		}
	};
	
	private void showBookPickerDialog() {
		final Activity activity = getActivity();
	    // Books offered for scanning come from MediaDbHelper.findNewMediaFiles.
	    final ArrayList<BookModel>items=MediaDbHelper.findNewMediaFiles(activity,0);
		View root = LayoutInflater.from(activity).inflate(R.layout.dialog_add_scanning_book, null);
		ListView listView = (ListView)root.findViewById(R.id.list);
		Button selectAllButton=(Button) root.findViewById(R.id.selectAll);
		Button deselectAllButton=(Button) root.findViewById(R.id.deselectAll);
		final BookChoiceAdapter adapter = new BookChoiceAdapter(activity,items);
		listView.setAdapter(adapter);
		
	    selectAllButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Marks every book through the adapter's set, then redraws so visible rows show
				// their checks.
				int count = adapter.getCount();
				for (int i = 0; i < count; i++) {
					adapter.selectItem(i);
				}
				
				adapter.notifyDataSetChanged();
			}
		});
		
		deselectAllButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empties only the selection; the loop then unchecks the rows on screen, while
				// rows scrolled off pick up the unchecked state from the empty set when redrawn.
				adapter.clear();
				int count = listView.getChildCount();
				for (int i = 0; i < count; i++) {
					View row = listView.getChildAt(i);
					CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkbox);
					checkBox.setChecked(false);
				}
			}
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.scanning_txt);
		// No listener here: the real one is set in onShow, because a button wired through the
		// builder closes the dialog on every tap, and this one must keep it open when nothing is
		// chosen.
		builder.setPositiveButton(R.string.start, null);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
			}
		});
		
		final AlertDialog dialog = builder.create();
		dialog.setView(root);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface shownDialog) {
				// The button exists only once the dialog is shown, which is why it is wired in
				// this listener.
				Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						HashSet<BookModel>selectedItems = adapter.getCheckedItems();
						if (selectedItems.isEmpty()) {
							Toast.makeText(getActivity(), R.string.msg_choose_books, Toast.LENGTH_SHORT).show();
						} else {
							// The extra needs an ArrayList, so the set is copied, in the set's
							// iteration order.
							ArrayList<BookModel>books=new ArrayList<BookModel>(selectedItems);
							getActivity().startService(new Intent(getActivity(), ScanningTextFilesService.class).
									setAction("com.telrilio.mymedia.ACTION_START_SCAN").
									putParcelableArrayListExtra("EXTRA_PARAM", books));
							// Shows the progress panel at once instead of waiting for the first
							// progress broadcast.
							progressContainer.setVisibility(View.VISIBLE);
							dialog.dismiss();	
						}
					}
				});
			}
		});
		dialog.show();
	}
	
	/**
	 * setupStopButton assigns expressionText, which the type spinner's listener writes, so it runs
	 * first; loadBookList needs bookSpinner, which onCreateView finds before calling this.
	 */
	private void setupViews(View view) {
		setupStopButton(view);
		setupTypeSpinner(view);
		setupMaxResultSpinner(view);
		loadBookList();
	}
	
	private void setupStopButton(View view) {
		expressionText=(TextView) view.findViewById(R.id.expretionText);
		stopScanButton=(TextView) view.findViewById(R.id.stopScan);
		stopScanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Activity activity = getActivity();
				AlertDialog.Builder builder=new AlertDialog.Builder(activity);
				builder.setTitle(R.string.stop_scan);
				builder.setMessage(R.string.stop_scan_msg);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only asks the service to stop; the panel is hidden by a broadcast, not
						// here.
						ScanningTextFilesService.stopScan(activity);
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				builder.create().show();
			}
		});
	}
	
	private void loadBookList() {
		final Activity activity = getActivity();
		// Without an activity there is no resolver or context for the adapter, so nothing is
		// reloaded.
		if (activity==null) {
			return;
		}
		ArrayList<String>data = new ArrayList<String>();
		// Entry 0 means all books, so spinner positions run one ahead of bookTitles: position 3 is
		// bookTitles index 2.
		data.add(getString(R.string.all_book));
		
		String[] columns=new String[]{"title","data"};
		bookTitles.clear();
		ContentResolver resolver = activity.getContentResolver();
		// Rows come sorted by the title column, though the name shown is the file name taken from
		// the path.
		Cursor cursor = resolver.query(MyProvider.scanningBooksUri, columns, null, null, "title");
		if (cursor!=null) {
			if (cursor.getCount()!=0) {
				if (cursor.moveToFirst()) {
					MyApp app = MyApp.getInstance();
					do {
					String bookPath = cursor.getString(cursor.getColumnIndex("data"));
					// Books whose path fails the app's scan-type check are left out of both lists.
					boolean hasValidExtension = app.hasScanTextType(bookPath);
					if (hasValidExtension) {
					// Keeps the text after the last slash, so /books/a.txt becomes a.txt; a path
					// with no slash is kept whole.
					String title = bookPath.substring(bookPath.lastIndexOf("/")+1,bookPath.length());	
					data.add(title);
					bookTitles.add(title);
					} 
					
					} while (cursor.moveToNext());
				}
			}
			cursor.close();
		}
		
		bookAdapter = new ArrayAdapter<String>(activity,android.R.layout.simple_spinner_item,data);
		bookAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bookSpinner.setAdapter(bookAdapter);
		// The chosen book stays shown and used while it is listed; otherwise the filter is cleared.
		int selected = data.indexOf(selectedBook);
		if (selected > 0) {
			bookSpinner.setSelection(selected);
		} else {
			selectedBook = null;
		}
		// A new listener, with a fresh first flag, is attached on each reload.
		bookSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			// skips the selection the spinner reports on setup
			private boolean first = true;
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
				if (first) {
				    first=false;
				    return;
				}
				
				// Position 0 is the all-books entry.
				if (pos==0) {
					selectedBook=null;
				} else {
					selectedBook=(String) parent.getItemAtPosition(pos);
				}
				
			
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	@Override
	public void onClick(View v) {

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, container,false);
		// The progress labels are built here, before the receiver that uses them is registered.
		scanPrefix=getString(R.string.scanning_in_progress)+" ";
		
		itemSuffix= " " + getString(R.string.items);
		
		progressContainer=(RelativeLayout) view.findViewById(R.id.progressContainer);
		
		// Reopening the screen during a scan shows the panel again; its text fills in with the
		// next progress broadcast.
		if (ScanningTextFilesService.isRunning()) {
			progressContainer.setVisibility(View.VISIBLE);
		}
		
		progressText=(TextView) view.findViewById(R.id.progressText);
		progressBar=(ProgressBar)view.findViewById(R.id.progress);

		progressPercentText=(TextView) view.findViewById(R.id.progressPercentText);
		progressContainer.setOnClickListener(this);

		// Paired with the unregister in onDestroy.
		getActivity().registerReceiver(scanReceiver, scanFilter);
		
		bookSpinner=(Spinner) view.findViewById(R.id.spinnerFilteBook);
		
		setupViews(view);
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(scanReceiver);
		super.onDestroy();
	}
	
    protected void setupMaxResultSpinner(View view) {
		Resources resources = getResources();
		String []items=resources.getStringArray(R.array.max_result);
		
		maxResultAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items);
		maxResultAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		maxResultSpinner = (Spinner) view.findViewById(R.id.spinnerMaxResult);
		maxResultSpinner.setAdapter(maxResultAdapter);
		maxResultSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
			    // The position, not the limit, is saved, and setupMaxResultSpinner reads it back.
			    MediaUtils.saveInt(getActivity(), "SPINNER_MAX_RESULT", pos);
			    
			    // Position maps to a result limit: 0 gives 10, 3 gives 100, 9 gives 500; any other
			    // position leaves maxResult as it was.
			    switch (pos) {
				case 0:
					maxResult=10;
					break;
				case 1:
					maxResult=30;
					break;
				case 2:
					maxResult=50;
					break;
				case 3:
					maxResult=100;
					break;
				case 4:
					maxResult=150;
					break;
				case 5:
					maxResult=200;
					break;
				case 6:
					maxResult=250;
					break;
				case 7:
					maxResult=300;
					break;
				case 8:
					maxResult=400;
					break;
				case 9:
					maxResult=500;
					break;
				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Defaults to position 3, a limit of 100; a saved position past the array's end falls back
		// to 0. maxResult is set only when the spinner reports the selection to the listener.
		int position = MediaUtils.getIntPreference(getActivity(), "SPINNER_MAX_RESULT", 3);
		if (position<items.length) {
			maxResultSpinner.setSelection(position);
		} else {
			maxResultSpinner.setSelection(0);
		}
	}
	
	protected void setupTypeSpinner(View view) {
		Resources resources = getResources();
		String []items=resources.getStringArray(R.array.search_type);
		
		typeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner = (Spinner) view.findViewById(R.id.spinnerType);
		typeSpinner.setAdapter(typeAdapter);
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
			    MediaUtils.saveInt(getActivity(), "SPINNER_POSITION_TYPE", pos);
			    // Both branches store the position itself, so searchType equals the spinner
			    // position.
			    if (pos==0) {
			    	searchType=0;
				} else {
					searchType=pos;
				}
			    
			    // Positions 2 and 3 show help text for the two expression forms; every other
			    // position hides it.
			    if (pos==2) {
			    	expressionText.setText(Html.fromHtml(getString(R.string.expretion_info)));
			    	expressionText.setVisibility(View.VISIBLE);
				} else if (pos==3) {
					expressionText.setText(Html.fromHtml(getString(R.string.expretion_info_wildcard)));
					expressionText.setVisibility(View.VISIBLE);
				} else {
					expressionText.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// A saved position past the array's end falls back to 0.
		int position = MediaUtils.getIntPreference(getActivity(), "SPINNER_POSITION_TYPE", 0);
		if (position<items.length) {
			typeSpinner.setSelection(position);
		} else {
			typeSpinner.setSelection(0);
		}
	}

	public void search(Activity activity,String query) {
		// With no listed book there is nothing to search, so the scan picker opens instead and the
		// query is dropped.
		if (bookTitles.isEmpty()) {
		      showBookPickerDialog();
		} else {
			if (TextUtils.isEmpty(query)) {
				Toast.makeText(activity, R.string.empty_query, Toast.LENGTH_SHORT).show();
			} else {
				
				// A null filterBook means all books.
				SearchParameters param = new SearchParameters();
				param.type=searchType;
				param.filterBook=selectedBook;
				param.maxResult=maxResult;
				param.query=query;
				// The parameters travel as a Serializable extra along with the list of book
				// titles.
				activity.startActivity(new Intent(activity, SearchActivity.class).
						putExtra("EXTRA_PARAM", param).
						putStringArrayListExtra("EXTRA_BOOKS_LIST", bookTitles));
				
				 activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		}
	}

	
	/**
	 * Lets the host open the book picker directly.
	 */
	public void showScanDialog() {
		showBookPickerDialog();	
	}
}
