/*
 * Shows a text file named in the launching intent, reading and formatting it on one background
 * thread and posting view updates back to the main thread through a Handler. loadFile decodes and
 * formats the text. Large files are split by paginate into five pages, which the numbered buttons
 * switch between through switchPage. The volatile fields and the busy flag are shared by the
 * worker and UI threads, and busy makes page switches and the line-number toggle wait for the
 * running job. A settings dialog edits size, color and raw mode, and sharing prefers text copied
 * to the clipboard.
 */
package com.telrilio.mymedia.reader;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.core.common.utils.CommonUtils;
import app.media.core.util.MediaUtils;

import com.telrilio.mymedia.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;

public class ViewerTextActivity extends Activity implements View.OnClickListener {
	
	protected TextView contentView;
	protected String contentText;
	protected String pageNumber;
	
	protected ProgressBar progressBar;
	protected String titleText;
	protected String fileName;
	/**
	 * fullText holds the whole decoded file and displayText the string last rendered; both are
	 * written on the worker thread and read on the main thread.
	 */
	protected volatile String fullText;
	protected volatile String displayText;
	protected LinearLayout paginationLayout;
	protected int currentPage = 1;
	/**
	 * Holds the file split on newlines, and is filled only when the text is paginated.
	 */
	protected ArrayList<String> lines = new ArrayList<String>();
	protected Handler handler;
	protected ExecutorService executor;
	/**
	 * Set once pagination succeeds; it decides whether toggling line numbers rebuilds the current
	 * page or reloads the whole text.
	 */
	protected volatile boolean paginated;
	/**
	 * True while loadFile or paginate runs, so that switchPage and the line-number toggle can
	 * refuse work and show a please-wait message.
	 */
	protected volatile boolean busy;
	protected TextView buttonOne;
	protected TextView buttonTwo;
	protected TextView buttonThree;
	protected TextView buttonFour;
	protected TextView buttonFive;
	protected ClipboardManager clipboardManager;
	protected ClipboardListener clipListener;
	protected int textSize;
	protected int textColor;
	protected boolean showLineNumbers;
	/**
	 * savedColor and savedSize are the persisted settings, while textColor and textSize are the
	 * values the settings dialog edits.
	 */
	protected int savedColor;
	protected int savedSize;
	protected int sizeProgress;
	private boolean rawText;
	protected volatile String searchQuery;
	protected volatile File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewer_large);
		// Raw mode, line numbers, color and size are restored from preferences before the first
		// load uses them.
		rawText = MediaUtils.getPrefBoolean(this, "PREF_READER_RAW_TEXT", false);
		showLineNumbers = MediaUtils.getPrefBoolean(this, "show_lines",false);
		savedColor = MediaUtils.getIntPreference(this, "PREF_READER_COLOR", getResources().getColor(R.color.gray_dark));
		savedSize = MediaUtils.getIntPreference(this, "PREF_READER_SIZE",14);
		sizeProgress = MediaUtils.getIntPreference(this, "PREF_READER_SIZE_PROGRESS",4);
		Intent intent = getIntent();
		contentText = intent.getStringExtra("content");
		pageNumber = intent.getStringExtra("page");
		searchQuery = intent.getStringExtra("query");
		searchQuery = intent.getStringExtra("content");
		fileName = intent.getStringExtra("fileName");
		contentView = (TextView) this.findViewById(R.id.content);
		titleText = intent.getStringExtra("title");
		progressBar = (ProgressBar) this.findViewById(R.id.progress);
		
		buttonOne = (TextView) this.findViewById(R.id.one);
		buttonTwo = (TextView) this.findViewById(R.id.two);
		buttonThree = (TextView) this.findViewById(R.id.three);
		buttonFour = (TextView) this.findViewById(R.id.four);
		buttonFive = (TextView) this.findViewById(R.id.five);
		
		buttonFour.setOnClickListener(this);
		buttonFive.setOnClickListener(this);
		buttonThree.setOnClickListener(this);
		buttonTwo.setOnClickListener(this);
		buttonOne.setOnClickListener(this);
		
		paginationLayout = (LinearLayout) this.findViewById(R.id.pagination);
		// The Handler is created on the main thread, so runnables posted from the worker touch
		// views on that thread.
		handler = new Handler();
		
		file = new File(fileName);
		// A single thread runs loads and page builds one at a time, in the order they are
		// submitted. It is created before the file checks, so onDestroy has an executor to shut
		// down even after an early finish().
		executor = Executors.newSingleThreadExecutor();
		if (!file.exists()) {
			Toast.makeText(this, getString(R.string.cannot_find_file)+"\n"+fileName, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if (!file.canRead()) {
			Toast.makeText(this, getString(R.string.cannot_read_file)+"\n"+fileName, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		ActionBar actionBar = this.getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(this.titleText);
			// A non-empty page extra is shown in parentheses before the title, for example "(12)
			// notes".
			actionBar.setTitle(TextUtils.isEmpty(this.pageNumber) ? this.titleText : "(" + this.pageNumber + ") " + titleText);
		}
		contentView.setTextSize(savedSize);
		contentView.setTextColor(savedColor);
		// The file is read off the main thread; the progress bar stays visible until a posted
		// runnable hides it.
		executor.execute(new Runnable() {
			public void run() {
				loadFile(true);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_file, menu);
		return true;
	}
	
	private void showSettingsDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_settings_reader, null);
		RelativeLayout colorPicker = (RelativeLayout) view.findViewById(R.id.colorPicker);
		final CheckBox rawCheckBox = (CheckBox) view.findViewById(R.id.checkboxRawText);
		rawCheckBox.setChecked(MediaUtils.getPrefBoolean(this, "PREF_READER_RAW_TEXT", false));
		final SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
		final TextView preview = (TextView) view.findViewById(R.id.text);
		// The dialog edits the working copies textSize, sizeProgress and textColor, starting from
		// the saved values. Only the OK button writes them to preferences and applies them.
		textSize = savedSize;
		// The seek bar covers sizes 10 to 20, with progress = size - 10; for example, a saved size
		// of 14 gives progress 4.
		sizeProgress = savedSize - 10;
		textColor = savedColor;
		colorPicker.setBackgroundColor(textColor);
		preview.setTextColor(textColor);
		colorPicker.setOnClickListener(new ColorPickerClickListener(this, this, colorPicker, preview));
		seekBar.setMax(10);
		// The listener is attached before setProgress, so moving the bar to the saved position
		// runs onProgressChanged, which sizes the preview.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seek, int progress,
					boolean fromUser) {
				textSize = progress + 10;
				sizeProgress = progress;
				preview.setTextSize(textSize);
			}
		});
		seekBar.setProgress(sizeProgress);
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.settings);
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(
						DialogInterface dialog,
						int which) {
					MediaUtils.saveInt(ViewerTextActivity.this, "PREF_READER_COLOR", textColor);
					MediaUtils.saveInt(ViewerTextActivity.this, "PREF_READER_SIZE", textSize);
					MediaUtils.saveInt(ViewerTextActivity.this, "PREF_READER_SIZE_PROGRESS", sizeProgress);
					savedColor = textColor;
					savedSize = textSize;
					// The file is formatted again only when the raw mode actually changed, because
					// raw and HTML output use different line separators.
					boolean reload = rawText != rawCheckBox.isChecked();
					rawText = rawCheckBox.isChecked();
					MediaUtils.putPrefBoolean(ViewerTextActivity.this, "PREF_READER_RAW_TEXT", rawText);
					contentView.setTextSize(textSize);
					contentView.setTextColor(textColor);
					if (reload) {
						loadFile(false);
					}
				}
			});
		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		AlertDialog dialog = alert.create();
		dialog.setView(view);
		dialog.show();
	}
	
	/**
	 * Registers the clipboard listener at most once, since every completed load or reload calls
	 * this method.
	 */
	protected void setupClipboard() {
		if (clipListener != null) {
			return;
		}
		clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		clipListener = new ClipboardListener(clipboardManager);
		clipboardManager.addPrimaryClipChangedListener(clipListener);
	}
	
	class ClipboardListener implements ClipboardManager.OnPrimaryClipChangedListener {

		private ClipboardManager clipboard;
		private String clipText;

		public ClipboardListener(ClipboardManager clipboard) {
			this.clipboard = clipboard;
		}

		public String getClipText() {
			return clipText;
		}
		

		/**
		 * Replaces the system clipboard with empty text and forgets the cached clip, so the next
		 * share falls back to the full file.
		 */
		public void clearClip() {
			ClipData clip = ClipData.newPlainText("","");
			clipboard.setPrimaryClip(clip);
			clipText = null;
		}

		@Override
		public void onPrimaryClipChanged() {
			// A clip with no text (an image, a URI or a cleared clipboard) leaves nothing to share.
			ClipData clip = clipboard.getPrimaryClip();
			CharSequence text = clip != null ? clip.getItemAt(0).getText() : null;
			clipText = text != null ? text.toString() : null;
		}
	}
	
	/**
	 * The view is cleared and the progress bar shown on the main thread, and then the page is
	 * built on the worker. A match of -1 keeps the requested page instead of searching for a line.
	 */
	protected void switchPage(int page) {
		if (busy) {
			showMessage(R.string.please_wait);
			return;
		}
		contentView.setText("");
		progressBar.setVisibility(View.VISIBLE);
		currentPage = page;
		executor.execute(new Runnable() {
			public void run() {
				paginate(page, -1);
			}
		});
	}
	
	/**
	 * Runs on the executor, except when the settings OK button calls it. When fullText is still
	 * empty, the file is decoded, using the detected charset if there is one. Otherwise
	 * contentText from the first read is formatted again without touching the file.
	 */
	protected void loadFile(boolean feedVisibility) {
		busy = true;
		StringBuilder sb = new StringBuilder();
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			if (TextUtils.isEmpty(fullText)) {
				String encoding = CommonUtils.detectCharset(file);
				contentText = encoding != null ? IOUtils.toString(inputStream, encoding) : IOUtils.toString(inputStream);
			}
			// Empty or unreadable content closes the activity on the main thread.
			if (TextUtils.isEmpty(contentText)) {
				handler.post(new Runnable() {
					public void run() {
						progressBar.setVisibility(View.GONE);
						showMessage(R.string.cannot_read_file);
						finish();
					}
				});
				return;
			}else {
				fullText = contentText;
				displayText = contentText;
			}
			int textLength = fullText.length();

			try {
				if (!TextUtils.isEmpty(searchQuery)) {
					// Bold tags in the query are removed before it is used to highlight text.
					searchQuery = searchQuery.replaceAll("<B>", "").replaceAll("</B>", "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			String[] tempLines = displayText.split("\n");
			// if paginating fails, the whole text is shown instead
			boolean shownPaginated = false;
			// Pagination is used only when the text has more than 20000 characters and more than
			// 200 lines; anything smaller is shown in one view.
			if (textLength > 20000 && tempLines.length > 200) {
				try {
					lines.clear();
					for (int i = 0; i < tempLines.length; i++) {
						String line = tempLines[i];
						lines.add(line);
					}
					// The page extra is parsed as the 1-based line to jump to and highlight; a
					// missing or non-numeric value leaves -1, which means no jump.
					int index = -1;
					if (pageNumber != null)
					{
						try {
							index = Integer.valueOf(pageNumber);	
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (!TextUtils.isEmpty(searchQuery)) {
						// Line numbers are forced on for search results without being saved to
						// preferences. invalidateOptionsMenu then refreshes the icon.
						showLineNumbers = true;
					}
					paginate(1, index);
					paginated = true;
					handler.post(new Runnable() {
						public void run() {
							setupClipboard();
							if (!TextUtils.isEmpty(searchQuery)) {
								invalidateOptionsMenu();
							}
						}
					});
					shownPaginated = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// This path also shows the whole text when building a page threw an exception.
			if (!shownPaginated) {
				if (showLineNumbers) {
					for (int i = 0; i < tempLines.length; i++) {
						String line = tempLines[i];
						// Raw text keeps "\n" separators for plain setText, while HTML mode needs
						// "<br>" because Html.fromHtml collapses newlines. For example, the first
						// line "abc" with numbering becomes "1.\t\tabc<br>".
						if (rawText) {
							sb.append(i + 1 + ".\t\t" + line);
							sb.append("\n");
						}else {
							sb.append(i + 1 + ".\t\t" + line);
							sb.append("<br>");	
						}
					}
				}else {
					for (int i = 0; i < tempLines.length; i++) {
						String line = tempLines[i];
						if (rawText) {
							sb.append(line);
							sb.append("\n");
						}else {
							sb.append(line);
							sb.append("<br>");	
						}
					}
				}
				displayText = sb.toString();
				
				if (!TextUtils.isEmpty(displayText) && !TextUtils.isEmpty(searchQuery)) {
					try {
						// replace matches the query as plain text, brackets and question marks included.
						displayText = displayText.replace(searchQuery, "<b>" + searchQuery + "</b>");
					} catch (Exception e) {
						e.printStackTrace();
						displayText = sb.toString();
					}
				}
			
				handler.post(new Runnable() {
					public void run() {
						progressBar.setVisibility(View.GONE);

						if (rawText) {
							contentView.setText(displayText);
						}else {
							contentView.setText(Html.fromHtml(displayText));
						}
						
						setupClipboard();
					}
				});
			}
		}catch (Exception e) {
			e.printStackTrace();
			handler.post(new Runnable() {
				public void run() {
					progressBar.setVisibility(View.GONE);
					showMessage(R.string.cannot_read_file);
					finish();
				}
			});
		}
		finally {
			// The stream is closed on every path, including the early return for empty content.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		busy = false;
	}
	
	/**
	 * Builds one of five pages from lines. The page size is count / 5 using integer division; for
	 * example, 1003 lines give 200 per page, page 3 covers indices 400..599 and page 5 the rest.
	 */
	protected void paginate(int page, int match) {
		busy = true;
		StringBuilder sb = new StringBuilder();
		try {
			int count = lines.size();
			int pageMax = 5;
			int split = Math.round((count / pageMax ));
			int start = (page - 1) * split;
			int end = page < pageMax ? start + split : count;
			
			// move forward page by page until the matched line is in range
			if (match > 0) {
				int i = 1;
				do {
					if (match > start && match <= end) {
						break;
					}
					start = ((i + page - 1) * split);
					end = i + page < pageMax ? start + split : count;
					i++;
					currentPage = i;
				} while (i <= pageMax);
			}
			Log.i("initTextPagination()", count + " " + split + " " + start + " "+ end + " " + page);
			for (int i = start; i < end; i++) {
				String line = lines.get(i);
				// Only the matched line gets the bold highlight, and only when a query exists.
				if (i + 1 == match 
						&& !TextUtils.isEmpty(searchQuery) 
						&& !TextUtils.isEmpty(line)) 
				{
					try {
						line = line.replace(searchQuery, "<b>" + searchQuery + "</b>");	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				if (showLineNumbers) {
					if (rawText) {
						sb.append(i + 1 + ".\t\t" + line + "\n");
					}else {
						sb.append(i + 1 + ".\t\t" + line + "<br>");	
					}
				}else {
					if (rawText) {
						sb.append(line);
						sb.append("\n");
					}else {
						sb.append(line);
						sb.append("<br>");
					}
				}
			}
			
			// currentPage picks which button is drawn blue; the other four are drawn dark gray.
			handler.post(new Runnable() {
				public void run() {
					switch (currentPage) {
					case 1:
						buttonOne.setTextColor(Color.BLUE);
						buttonTwo.setTextColor(Color.DKGRAY);
						buttonThree.setTextColor(Color.DKGRAY);
						buttonFour.setTextColor(Color.DKGRAY);
						buttonFive.setTextColor(Color.DKGRAY);
						break;
					case 2:
						buttonTwo.setTextColor(Color.BLUE);
						buttonOne.setTextColor(Color.DKGRAY);
						buttonThree.setTextColor(Color.DKGRAY);
						buttonFour.setTextColor(Color.DKGRAY);
						buttonFive.setTextColor(Color.DKGRAY);
						break;
					case 3:
						buttonTwo.setTextColor(Color.DKGRAY);
						buttonOne.setTextColor(Color.DKGRAY);
						buttonThree.setTextColor(Color.BLUE);
						buttonFour.setTextColor(Color.DKGRAY);
						buttonFive.setTextColor(Color.DKGRAY);
						break;
					case 4:
						buttonTwo.setTextColor(Color.DKGRAY);
						buttonOne.setTextColor(Color.DKGRAY);
						buttonThree.setTextColor(Color.DKGRAY);
						buttonFour.setTextColor(Color.BLUE);
						buttonFive.setTextColor(Color.DKGRAY);
						break;
					case 5:
						buttonTwo.setTextColor(Color.DKGRAY);
						buttonOne.setTextColor(Color.DKGRAY);
						buttonThree.setTextColor(Color.DKGRAY);
						buttonFour.setTextColor(Color.DKGRAY);
						buttonFive.setTextColor(Color.BLUE);
						break;
					}
					// The pagination bar becomes visible only after a page has been built.
					paginationLayout.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					if (rawText) {
						contentView.setText(sb.toString());
					}else {
						contentView.setText(Html.fromHtml(sb.toString()));
					}
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();

			// A failure while building a page closes the activity after hiding the progress bar.
			handler.post(new Runnable() {
				public void run() {
					progressBar.setVisibility(View.GONE);
					paginationLayout.setVisibility(View.VISIBLE);
					showMessage(R.string.cannot_read_file);
					finish();
				}
			});
		}
		busy = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}else if ((item.getItemId() == R.id.menuShare)) {
			shareText();
			return true;
		}else if ((item.getItemId() == R.id.menuNumber)) {
			if (busy) {
				showMessage(R.string.please_wait);
				return true;
			}
			showLineNumbers = !showLineNumbers;
			MediaUtils.putPrefBoolean(this, "show_lines", showLineNumbers);
			progressBar.setVisibility(View.VISIBLE);
			// Paginated text rebuilds only the current page. Otherwise loadFile reformats the full
			// text from the already decoded contentText.
			if (paginated) {
				executor.execute(new Runnable() {
					public void run() {
						paginate(currentPage, -1);
					}
				});
			}else {
				executor.execute(new Runnable() {
					public void run() {
						loadFile(false);
					}
				});
			}
			invalidateOptionsMenu();
			return true;
		}else if (item.getItemId() == R.id.menuSettingReader) {
			showSettingsDialog();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Text copied from the view is shared in place of the whole file. The clip is cleared once it
	 * is used, so a later share sends fullText again.
	 */
	protected void shareText() {
		String content  = fullText;
		if (clipListener != null) {
			String clipText = clipListener.getClipText();
			if (!TextUtils.isEmpty(clipText)) {
				clipListener.clearClip();
				content = clipText;
			}
		}
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(android.content.Intent.EXTRA_TEXT, content);
		startActivity(Intent.createChooser(i,""));
	}
	
	protected void showMessage(int id) {
		Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (showLineNumbers) {
			// The first menu item's icon shows whether line numbers are on; invalidateOptionsMenu
			// calls run this again after a toggle.
			menu.getItem(0).setIcon(R.drawable.ic_number_blue);
		}else {
			menu.getItem(0).setIcon(R.drawable.ic_number);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		// shutdownNow interrupts any running load. The clipboard listener is removed only if
		// setupClipboard ever registered it.
		executor.shutdownNow();
		if (clipListener != null) {
			clipboardManager.removePrimaryClipChangedListener(clipListener);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// Each of the five buttons maps to its page number.
		switch (view.getId()) {
		case R.id.one:
			switchPage(1);
			break;
		case R.id.two:
			switchPage(2);
			break;
		case R.id.three:
			switchPage(3);
			break;
		case R.id.four:
			switchPage(4);
			break;
		case R.id.five:
			switchPage(5);
			break;
		}
	}
}
