/*
 * Callbacks that PlayerEngine fires on pause, error, track change, progress, buffering and stop,
 * plus a canPlay check before playback starts.
 */
package com.telrilio.mymedia.player_music;

import app.media.core.model.Track;

public interface PlayerListener {
	public void onPaused();
	public void onError();
	public void onTrackChanged(Track track);
	public void onProgress(int progress);
	public void onBuffering(int progress);
	public boolean canPlay();
	public void onStopped();
}
