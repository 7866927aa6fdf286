/*
 * Keeps user display and playback settings in static fields backed by the default
 * SharedPreferences. loadSettings copies each stored value, or its default, into the fields. Each
 * setter updates its field first and then writes the same key with commit, so readers of the
 * fields see the new value at once and it survives a restart. The only instance is the static one,
 * since the constructor is private; the two volumes are readable only through their getters.
 */
package com.telrilio.mymedia.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppSettings {

	/**
	 * Until loadSettings runs, these fields hold Java's defaults, 0 and false, not the stored
	 * values or the defaults below.
	 */
	public static int layoutArtistAlbum;
	public static int layoutMusic;
	public static int layoutVideo;
	public static int layoutImage;
	public static int layoutFiles;
	public static int layoutFolders;
	public static int sortMusic;
	public static int sortVideo;
	private static int playerVolume;
	private static int playerVolumeVideo;
	public static int sortImage;
	public static int sortFolder;
	public static int sortFiles;
	public static AppSettings instance = new AppSettings();
	public static boolean portraitModeOff;
	public static boolean sleepModeOff;
	public static int takePicturesMenuPosition;
	public static boolean stopPlayMusicWhenOpenVideo;

	public static int getPlayerVolume() {
		return playerVolume;
	}

	public static int getPlayerVolumeVideo() {
		return playerVolumeVideo;
	}

	private AppSettings() {
	}

	private SharedPreferences getPrefs(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	public void loadSettings(MyApp app) {
		// Each call fetches the default preferences again; defaults apply only to keys never
		// written, for example layouts for video, image and folders start at 1, music and files at
		// 0, volumes at 100, and stopPlayMusicWhenOpenVideo at true.
		portraitModeOff = getPrefs(app).getBoolean("portrait_mode_off", false);
		sleepModeOff = getPrefs(app).getBoolean("sleep_mode_off", false);
		stopPlayMusicWhenOpenVideo = getPrefs(app).getBoolean("stop_play_music_when_open_video", true);
		// The keys "player_volum" and "player_volum_video" must stay exactly as written, since
		// setPlayerVolume and setPlayerVolumeVideo write the same names.
		playerVolume = getPrefs(app).getInt("player_volum", 100);
		playerVolumeVideo = getPrefs(app).getInt("player_volum_video", 100);
		layoutArtistAlbum = getPrefs(app).getInt("pref_layout_artist_album", 0);
		layoutMusic = getPrefs(app).getInt("pref_layout_music", 0);
		layoutVideo = getPrefs(app).getInt("pref_layout_video", 1);
		layoutImage = getPrefs(app).getInt("pref_layout_image", 1);
		layoutFiles = getPrefs(app).getInt("pref_layout_files", 0);
		layoutFolders = getPrefs(app).getInt("pref_layout_folders", 1);
		sortMusic = getPrefs(app).getInt("sort_position_music", 0);
		sortVideo = getPrefs(app).getInt("sort_position_video", 0);
		sortImage = getPrefs(app).getInt("sort_position_image", 0);
		sortFiles = getPrefs(app).getInt("sort_position_files", 0);
		sortFolder = getPrefs(app).getInt("sort_position_folder", 0);
		takePicturesMenuPosition = getPrefs(app).getInt("take_pictures_menu_position", 1);
	}

	public void setLayoutArtistAlbum(Activity con, int value) {
		layoutArtistAlbum = value;
		// commit writes on the calling thread and returns whether it succeeded; that result is not
		// checked, and the field keeps the new value either way.
		getPrefs(con).edit().putInt("pref_layout_artist_album", value).commit();
	}

	public void setLayoutFiles(Activity con, int value) {
		layoutFiles = value;
		getPrefs(con).edit().putInt("pref_layout_files", value).commit();
	}

	public void setLayoutFolders(Activity con, int value) {
		layoutFolders = value;
		getPrefs(con).edit().putInt("pref_layout_folders", value).commit();
	}

	public void setLayoutImage(Activity con, int value) {
		layoutImage = value;
		getPrefs(con).edit().putInt("pref_layout_image", value).commit();
	}

	public void setLayoutMusic(Activity con, int value) {
		layoutMusic = value;
		getPrefs(con).edit().putInt("pref_layout_music", value).commit();
	}

	public void setLayoutVideo(Activity con, int value) {
		layoutVideo = value;
		getPrefs(con).edit().putInt("pref_layout_video", value).commit();
	}

	public void setSortFiles(Activity con, int value) {
		sortFiles = value;
		getPrefs(con).edit().putInt("sort_position_files", value).commit();
	}

	public void setSortFolder(Activity con, int value) {
		sortFolder = value;
		getPrefs(con).edit().putInt("sort_position_folder", value).commit();
	}

	public void setSortImage(Activity con, int value) {
		sortImage = value;
		getPrefs(con).edit().putInt("sort_position_image", value).commit();
	}

	public void setSortMusic(Activity con, int value) {
		sortMusic = value;
		getPrefs(con).edit().putInt("sort_position_music", value).commit();
	}

	public void setSortVideo(Activity con, int value) {
		sortVideo = value;
		getPrefs(con).edit().putInt("sort_position_video", value).commit();
	}

	public void setTakePicturesMenuPosition(Activity con, int value) {
		takePicturesMenuPosition = value;
		getPrefs(con).edit().putInt("take_pictures_menu_position", value).commit();
	}

	public void setPlayerVolume(Context ctx, int vol) {
		playerVolume = vol;
		// The application context reaches the same default preferences as loadSettings, which is
		// given the MyApp instance.
		getPrefs(ctx.getApplicationContext()).edit().putInt("player_volum", vol).commit();
	}

	public void setPlayerVolumeVideo(Context ctx, int vol) {
		playerVolumeVideo = vol;
		getPrefs(ctx.getApplicationContext()).edit().putInt("player_volum_video", vol).commit();
	}

	public void setPortraitModeOff(Context ctx, Boolean val) {
		// The Boolean argument is unboxed on both lines, so null throws a NullPointerException
		// before anything is stored.
		portraitModeOff = val;
		getPrefs(ctx.getApplicationContext()).edit().putBoolean("portrait_mode_off", val).commit();
	}

	public void setSleepModeOff(Context ctx, Boolean val) {
		sleepModeOff = val;
		getPrefs(ctx.getApplicationContext()).edit().putBoolean("sleep_mode_off", val).commit();
	}

	public void setStopPlayMusicWhenOpenVideo(Activity ctx, boolean val) {
		stopPlayMusicWhenOpenVideo = val;
		getPrefs(ctx.getApplicationContext()).edit().putBoolean("stop_play_music_when_open_video", val).commit();
	}

}
