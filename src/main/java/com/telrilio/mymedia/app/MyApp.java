/*
 * Sets up shared app state once when the Application is created and hands it out through a static
 * instance. onCreate calls initServices, which loads AppSettings and the theme, sets up art URLs
 * and the image loader, starts the genre map load, configures the analytics tracker and copies
 * preference flags into AdActivity fields. It then builds the two file-extension sets from
 * preferences. Other members give access to a lazily created music player engine, the now-playing
 * listener, the current path and a set of pending keys.
 */
package com.telrilio.mymedia.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.media.core.loader.FolderLoaderFactory;
import app.media.core.util.ArtUrlBuilder;
import app.media.core.util.ImageLoader;
import app.media.core.util.MediaUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.telrilio.mymedia.base.AdActivity;
import com.telrilio.mymedia.player_music.MyPlayerService;
import com.telrilio.mymedia.player_music.PlayerEngine;
import com.telrilio.mymedia.player_music.PlayerListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public class MyApp extends Application {

	/**
	 * Assigned only in initServices, after the settings, theme, art URL and image loader setup, so
	 * code run during those steps gets null from getInstance.
	 */
	private static MyApp instance;
	private ImageLoader imageLoader;
	private HashSet<String> textTypes, scanTextTypes;
	private volatile HashMap<String, String> genreMap;
	private volatile PlayerEngine playerMusic;
	private PlayerListener nowPlaying;
	private volatile String currentPath = "";
	/**
	 * Used as a concurrent set: only the keys matter, and each value is the empty string.
	 */
	private ConcurrentHashMap<String, String> pendingKeys = new ConcurrentHashMap<String, String>();

	// analytics
	private GoogleAnalytics analytics;
	private Tracker tracker;

	public static MyApp getInstance() {
		return instance;
	}

	private void initServices() {
		AppSettings.instance.loadSettings(this);
		ThemeManager.init(this);
		ArtUrlBuilder.init(this);
		imageLoader = new ImageLoader(this);
		instance = this;
		// The load is skipped when a non-empty map was already supplied through setGenreMap.
		if (genreMap == null || genreMap.isEmpty()) {
			// genreMap is filled on a background thread; until then getGenreMap returns an
			// empty map.
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					genreMap = FolderLoaderFactory.loadGenreMap(MyApp.this);
				}

			});
			thread.start();
		}
		// analytics
		analytics = GoogleAnalytics.getInstance(this);
		// Hits are held locally and dispatched every 1800 seconds.
		analytics.setLocalDispatchPeriod(1800);
		tracker = analytics.newTracker("UA-XXXXXXXX-X");
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);
		// load settings
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Every flag defaults to true when its key is absent, except playerBarVisible, which
		// defaults to false.
		AdActivity.bookReaderSection = prefs.getBoolean("main_book_reader_section", true);
		AdActivity.openDocReader = prefs.getBoolean("open_doc_reader", true);
		AdActivity.openHtmlReader = prefs.getBoolean("open_html_reader", true);
		AdActivity.openImagesInViewer = prefs.getBoolean("main_image_viewer", true);
		AdActivity.playVideosInPlayer = prefs.getBoolean("main_video_viewer", true);
		AdActivity.excludeNoType = prefs.getBoolean("exclude_no_type", true);
		AdActivity.switchToNextVideo = prefs.getBoolean("switch_to_next_video", true);
		AdActivity.openImagesFromFiles = prefs.getBoolean("open_in_all_files_image", true);
		AdActivity.openVideosFromFiles = prefs.getBoolean("open_in_all_files_video", true);
		AdActivity.useJpegFormat = prefs.getBoolean("save_image_as_jpeg", true);
		AdActivity.searchTextSection = prefs.getBoolean("search_text_section", true);
		AdActivity.searchTextSectionPdf = prefs.getBoolean("search_text_section_pdf", true);
		AdActivity.openWebInApp = prefs.getBoolean("main_browser_web", true);
		AdActivity.playerBarVisible = prefs.getBoolean("settings_playbar_visible", false);
	}

	public void addKey(String key) {
		pendingKeys.putIfAbsent(key, "");
	}

	public void clearKeys() {
		pendingKeys.clear();
	}

	public HashMap<String, String> getGenreMap() {
		// Before a map is loaded, each call returns a new empty map that is not stored, so entries
		// put into it are lost.
		return genreMap == null ? new HashMap<String, String>() : genreMap;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public PlayerEngine getPlayerMusic() {
		if (playerMusic == null)
			playerMusic = new PlayerEngine();
		return playerMusic;
	}

	public PlayerListener getNowPlaying() {
		return nowPlaying;
	}

	public HashSet<String> getScanTextTypes() {
		if (scanTextTypes == null)
			scanTextTypes = new HashSet<String>();
		return scanTextTypes;
	}

	public boolean hasKey(final String key) {
		return pendingKeys.containsKey(key);
	}

	public boolean isCurrentPath(String p) {
		return p.equals(currentPath);
	}

	public boolean hasTextType(String filePath) {
		// The extension is everything after the last dot, compared case-sensitively: "/a/b.txt"
		// gives "txt", while a path with no dot is compared whole because lastIndexOf returns -1.
		// textTypes is null until onCreate or loadTextTypes fills it.
		String ext = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
		return textTypes.contains(ext);
	}

	public boolean hasScanTextType(String filePath) {
		String ext = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
		return scanTextTypes.contains(ext);
	}

	public void loadTextTypes() {
		String curr = MediaUtils.getStringPreference(this, "text_types", "txt xml csv log");
		// "\\s" splits on single whitespace characters, so "txt xml csv log" gives four entries,
		// and two spaces in a row add an empty entry.
		String[] parts = curr.split("\\s");
		textTypes = new HashSet<String>();
		for (String s : parts) {
			textTypes.add(s);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initServices();
		// Builds the same set as loadTextTypes; any exception is swallowed, leaving the field as
		// it was, possibly null.
		try {
			String curr = MediaUtils.getStringPreference(this, "text_types", "txt xml csv log");
			String[] parts = curr.split("\\s");
			textTypes = new HashSet<String>();
			for (String s : parts) {
				textTypes.add(s);
			}
		} catch (Exception e) {
		}
		try {
			// Same steps for the scan set, read from "text_types_scan" with the same default list.
			String curr = MediaUtils.getStringPreference(this, "text_types_scan", "txt xml csv log");
			String[] parts = curr.split("\\s");
			scanTextTypes = new HashSet<String>();
			for (String s : parts) {
				scanTextTypes.add(s);
			}
		} catch (Exception e) {
		}
	}

	public void loadScanTextTypes() {
		String curr = MediaUtils.getStringPreference(this, "text_types_scan", "txt xml csv log");
		String[] parts = curr.split("\\s");
		scanTextTypes = new HashSet<String>();
		for (String s : parts) {
			scanTextTypes.add(s);
		}
	}

	public void removeKey(final String key) {
		pendingKeys.remove(key);
	}

	public void setNowPlaying(PlayerListener nowPlaying) {
		this.nowPlaying = nowPlaying;
		// While the service runs, its own listener stays on the engine and hands events on to this one.
		if (!MyPlayerService.isRunning())
			this.getPlayerMusic().setListener(nowPlaying);
	}

	public void setCurrentPath(String p) {
		this.currentPath = p;
	}

	/** Set by SetupService once it has loaded the genre map. */
	public void setGenreMap(HashMap<String, String> map) {
		this.genreMap = map;
	}
}
