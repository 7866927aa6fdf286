/*
 * Holds the current theme's resource ids and accent color in static fields. loadTheme stores the
 * "theme" preference in themeId, default 1, but assigns the same blue and white drawables whatever
 * its value; init runs loadTheme and logs the id.
 */
package com.telrilio.mymedia.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telrilio.mymedia.R;

public class ThemeManager {

	public static int themeId;

	public static int playIcon;
	public static int pauseIcon;
	public static int stopIcon;
	public static int prevIcon;
	public static int nextIcon;
	public static int shuffleIcon;
	public static int shuffleActiveIcon;
	public static int repeatIcon;
	public static int repeatActiveIcon;
	public static int soundIcon;
	public static int soundOffIcon;
	public static int playlistIcon;
	public static int menuIcon;
	public static int accentColor;
	public static int scrubberProgress;
	public static int scrubberControl;

	private static SharedPreferences getPrefs(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	public static void init(MyApp app) {
		loadTheme(app);
		Log.i("MyTheme", "" + themeId);
	}

	public static void loadTheme(Context ctx) {
		themeId = getPrefs(ctx).getInt("theme", 1);
		// Resources come from the given Context, so loadTheme works with any Context, not only
		// MyApp.
		Resources res = ctx.getResources();
		shuffleActiveIcon = R.drawable.ic_shuffle_active_white;
		repeatActiveIcon = R.drawable.ic_repeat_active_white;
		// accentColor is a resolved color value, while every other field holds a drawable resource
		// id.
		accentColor = res.getColor(R.color.blue);
		playIcon = R.drawable.ic_play_blue;
		pauseIcon = R.drawable.ic_pause_blue;
		stopIcon = R.drawable.ic_stop_blue;
		prevIcon = R.drawable.ic_prev_blue;
		nextIcon = R.drawable.ic_next_blue;
		shuffleIcon = R.drawable.ic_shuffle_blue;
		repeatIcon = R.drawable.ic_repeat_blue;
		soundIcon = R.drawable.ic_sound_blue;
		soundOffIcon = R.drawable.ic_sound_off_blue;
		playlistIcon = R.drawable.ic_playlist_blue;
		menuIcon = R.drawable.ic_menu_blue;
		scrubberProgress = R.drawable.blue_scrubber_progress_horizontal_holo_light;
		scrubberControl = R.drawable.blue_scrubber_control_selector_holo_light;
	}
}
