/*
 * Plays a list of video tracks passed in the starting intent on a SurfaceView through a single
 * MediaPlayer, rotating the list so the chosen video comes first. onCreate builds the list, the
 * playlist strip and the player; surfaceCreated attaches the display and calls playVideo, which
 * prepares the file synchronously and makes a new VideoController that onPrepared attaches before
 * starting playback. The controller calls back into this activity for seeking, switching tracks,
 * resizing, orientation and looping. Each track's position is saved in preferences under its id
 * when playback switches, stops or ends, and surfaceCreated restores it. The paused flag, set in
 * onStop and cleared in onResume, tells surfaceCreated whether to reload the video and tells the
 * completion listener whether to advance.
 */
package com.telrilio.mymedia.player_video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.media.adapter.PlaylistAdapter;
import app.media.core.model.Track;
import app.media.core.util.MediaUtils;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.ThemeManager;
import com.telrilio.mymedia.base.AdActivity;
import com.telrilio.mymedia.submenu.MenuVideoActivity;
import com.telrilio.mymedia.views.HorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Video player that renders a playlist of videos on a SurfaceView through a MediaPlayer.
 */
public class VideoPlayerActivity extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, VideoController.ControlListener
{

	/**
	 * Index into the rotated videos list; onCreate sets it to 0, and it may go one past either end
	 * just before the activity finishes.
	 */
	private int currentIndex;
	private Track currentVideo;
	private ArrayList<Track> videos;

	private VideoController controller;

	private boolean paused;
	private boolean looping;
	private boolean fullScreen = false;
	/**
	 * Always the shorter side of the display, with screenHeight the longer, whatever the current
	 * orientation.
	 */
	private int screenWidth;
	private int screenHeight;

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private MediaPlayer mediaPlayer;

	private HorizontalListView playlistView;
	private PlaylistAdapter adapter;

	private int getOrientation()
	{
		return getResources().getConfiguration().orientation;
	}

	/**
	 * Reads the resolution as "width_height": "1920_1080" asks for landscape, "720_1280" for
	 * portrait, and equal sides return without a request. An empty or unparsable value, or an API
	 * level below Jelly Bean, falls through to landscape.
	 */
	private void applyOrientation(Track video)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			String resolution = video.getResolution();

			if (!TextUtils.isEmpty(resolution))
				try
				{
					String[] sizes = resolution.split("_");
					int w = Integer.valueOf(sizes[0]);
					int h = Integer.valueOf(sizes[1]);

					if (w > 0 && h > 0)
					{
						if (w > h)
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						else if (h > w)
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					return;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	public void setVolume(int percentage)
	{
		// Maps 0..100 to 0.0..1.0, for example 50 becomes 0.5, and applies it to both channels.
		float volume = (float) ((percentage * 1.0) / 100);
		mediaPlayer.setVolume(volume, volume);
	}

	private void playVideo(Track video)
	{
        // Each video gets its own controller, which is attached to the player in onPrepared. The
        // previous one is hidden, so its timers stop asking the player.
        if (controller != null)
            controller.hide();
        controller = new VideoController(this,video);

		try
		{
			applyOrientation(video);
			
			// A missing file closes the whole player, not just this track.
			String videoPath = video.getPath();
			if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists())
			{
				Toast.makeText(this, R.string.file_not_found, Toast.LENGTH_SHORT).show();
				finish();
			}
			else
			{
				mediaPlayer.setDataSource(videoPath);
				// Synchronous prepare, so a bad file throws here and is reported by the catch
				// below instead of playing.
				mediaPlayer.prepare();
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Uses currentVideo's title; every caller sets currentVideo to the video being played
			// before calling.
			Toast.makeText(this, getString(R.string.cannot_play_video) + "\n" + currentVideo.getTitle(), Toast.LENGTH_SHORT).show();
		}

	}

	private void updateScreenSize()
	{
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// For example 1920x1080 and 1080x1920 both give screenWidth 1080 and screenHeight 1920.
		screenHeight = Math.max(size.x, size.y);
		screenWidth = Math.min(size.x, size.y);
	}

	/**
	 * Must run before currentVideo changes, because the position is stored under the current
	 * track's id. Stop then reset puts the player back to idle so a new data source can be set.
	 */
	private void savePositionAndStop()
	{
		int currentPosition = mediaPlayer.getCurrentPosition();
		MediaUtils.saveInt(this, "current_position" + currentVideo.getId(), currentPosition);

        mediaPlayer.stop();
        mediaPlayer.reset();
	}

	private void refreshPlaylist()
	{
		adapter.setSelectedPosition(currentIndex);
		adapter.notifyDataSetChanged();
	}

	// grows the surface by the given amounts while it still fits on the screen
	private void resizeVideo(ViewGroup.LayoutParams params, int w, int h)
	{
		// Compares against the screen as if in portrait, width to the long side and height to the
		// short. The check comes before growing, so one step can overshoot: on a 1080x1920 screen,
		// 1900x1000 passes and becomes 2000x1075.
		if (params.width <= screenHeight && params.height <= screenWidth)
		{
			params.width +=w;
			params.height += h;
		}
	}

	@Override
	public void onBackPressed()
	{
		// A visible controller is hidden together with the playlist. With no controller showing, a
		// visible playlist is hidden, and only when neither is showing does back leave the player.
		if (controller != null && controller.isShowing())
		{
			controller.hide();
		}
		else if (playlistView.getVisibility() != View.VISIBLE)
		{
			super.onBackPressed();
			return;
		}
		playlistView.setVisibility(View.GONE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		updateScreenSize();

		videos = getIntent().getParcelableArrayListExtra("EXTRA_VIDEOS");
		currentIndex = getIntent().getIntExtra("EXTRA_POSITION", 0);

//		current video first then back to beginning
		if (videos.size() > 1)
		{
			List<Track> last = videos.subList(currentIndex, videos.size());
			List<Track> first = videos.subList(0, currentIndex);
			// The subList views are copied into a new list before the field is replaced.
			videos = new ArrayList<>();
			videos.addAll(last);
			videos.addAll(first);
		}
		currentIndex = 0;

		setContentView(R.layout.activity_video_player);

		surfaceView = (SurfaceView) findViewById(R.id.videoSurface);
		playlistView = (HorizontalListView) findViewById(R.id.hlv);

		// create the adapter and assign to listview.
		adapter = new PlaylistAdapter(this, videos);
		playlistView.setAdapter(adapter);
		playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				currentIndex = position;
				// Saves the old track's position before currentVideo is moved to the tapped one.
				savePositionAndStop();
				currentVideo = videos.get(currentIndex);
				playVideo(currentVideo);
				playlistView.setVisibility(View.GONE);
				refreshPlaylist();
			}
		});

		playlistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				Track video = videos.get(position);
				openTrackMenu(video);

				return true;
			}
		});

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
        // The extra must hold at least one track; an empty list throws here.
        currentVideo = videos.get(currentIndex);
		
		mediaPlayer = new MediaPlayer();

		// The flag is read once here, so auto-advance is fixed for the life of this activity.
		if(AdActivity.switchToNextVideo)
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					// Skips advancing if playback completed while the activity is stopped.
					if (!paused)
						nextVideo();
				}
			});
	}

	@Override
	protected void onDestroy()
	{
        savePositionAndStop();
		// Nothing may reach the player once it is released.
		if (controller != null)
			controller.hide();
		// Position is read and the controller hidden before release, since the player can't be
		// used afterwards.
		mediaPlayer.release();
		super.onDestroy();
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
        controller.setMediaPlayer(this);
		controller.setAnchorView((RelativeLayout) findViewById(R.id.videoSurfaceContainer));

		mediaPlayer.start();
	}

	@Override
	protected void onResume()
	{
		paused = false;
		super.onResume();
	}

	@Override
	protected void onStop()
	{
		// Saves the position without stopping, so the same video stays loaded for the return.
		int currentPosition = mediaPlayer.getCurrentPosition();
		MediaUtils.saveInt(this, "current_position" + currentVideo.getId(), currentPosition);
		// The sound stops with the screen; surfaceCreated plays again on return.
		if (mediaPlayer.isPlaying())
			mediaPlayer.pause();

		paused = true;
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (controller != null)
		{
			controller.show();
		}
		// Returns false so the touch is not consumed after showing the controls.
		return false;
	}

	@Override
	public void rewind()
	{
		// Steps are in milliseconds, so each press moves ten seconds.
		mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - 10000);
	}

	@Override
	public void fastForward()
	{
		mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + 10000);
	}

	@Override
	public void togglePlaylist()
	{
		playlistView.setVisibility((playlistView.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void nextVideo()
	{
		// Past the last video the player finishes; the position is saved before currentVideo moves
		// on.
		currentIndex++;
        int size = videos.size();
        savePositionAndStop();

        if (currentIndex < size)
		{
			currentVideo = videos.get(currentIndex);
			playVideo(currentVideo);
			refreshPlaylist();
		}
		else
			finish();
	}

	@Override
	public void previousVideo()
	{
		// Going back from index 0 gives -1, which finishes the activity.
		currentIndex--;
        savePositionAndStop();
		if (currentIndex >= 0)
		{
			currentVideo = videos.get(currentIndex);
			playVideo(currentVideo);
			refreshPlaylist();
		}
		else
			finish();
	}

	@Override
	public void toggleOrientation(ImageView toggle)
	{
		if (getOrientation() == Configuration.ORIENTATION_PORTRAIT)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void openTrackMenu(Track video)
	{
		startActivity(new Intent(this, MenuVideoActivity.class).putExtra("EXTRA_TRACK", video.getId()));
	}

	@Override
	public void shrinkVideo()
	{
		ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
		// A surface still at MATCH_PARENT is resized from the size it was laid out at.
		if (params.width < 0)
		{
			params.width = surfaceView.getWidth();
			params.height = surfaceView.getHeight();
		}

		// Stops shrinking once either side is 200 or less. Wider surfaces lose 100x75, so 1000x600
		// becomes 900x525; taller ones lose 75x100.
		if (params.width > 200 && params.height > 200)
		{
			if (params.width > params.height)
			{
				params.width -=100;
				params.height -=75;
			}
			else if (params.width < params.height)
			{
				params.width -=75;
				params.height -=100;
			}
			else
			{
				params.width -=100;
				params.height -=100;
			}
		}
	}

	@Override
	public void enlargeVideo()
	{
		ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
		
		if (params.width < 0)
		{
			params.width = surfaceView.getWidth();
			params.height = surfaceView.getHeight();
		}
		// The step is chosen by shape like shrinkVideo, and resizeVideo refuses once the surface
		// exceeds the screen.
		if (params.width > params.height)
			resizeVideo(params, 100, 75);
		else if (params.width < params.height)
			resizeVideo(params, 75, 100);
		else
			resizeVideo(params, 100, 100);
	}

	@Override
	public void openSettingsScreen()
	{
		MediaUtils.showSettings(this);
	}

	@Override
	public void openPreferences()
	{
		MediaUtils.showSettings(this);
	}

	@Override
	public void toggleFullScreen(ImageView toggle)
	{
		ViewGroup.LayoutParams params = surfaceView.getLayoutParams();

		// When the flag is set the surface takes the screen size, otherwise the video's own size;
		// the flag then flips. The screen size is kept as in portrait, so landscape swaps its
		// width and height.
		if (fullScreen)
		{
			// scale video to the screen size
			if (getOrientation() == Configuration.ORIENTATION_PORTRAIT)
			{
				params.width = screenWidth;
				params.height = screenHeight;
			}
			else
			{
				params.width = screenHeight;
				params.height = screenWidth;
			}
		}
		else
		{
			// scale video to intrinsic size
			int newWidth = mediaPlayer.getVideoWidth();
			int newHeight = mediaPlayer.getVideoHeight();

			if (newWidth > 0 && newHeight > 0)
			{
				params.width = newWidth;
				params.height = newHeight;
			}
		}

		fullScreen = !fullScreen;

		if (toggle != null)
			toggle.setImageResource(fullScreen ? R.drawable.ic_screen_toggle_full : R.drawable.ic_screen_toggle_small);
	}

	@Override
	public boolean isPlaying()
	{
		return mediaPlayer.isPlaying();
	}

	@Override
	public void pause()
	{
		mediaPlayer.pause();
	}

	@Override
	public int getCurrentPosition()
	{
		return mediaPlayer.getCurrentPosition();
	}

	@Override
	public void seekTo(int position)
	{
		mediaPlayer.seekTo(position);
	}

	@Override
	public int getDuration()
	{
		return mediaPlayer.getDuration();
	}

	@Override
	public int getBufferPercentage()
	{
		// Always 0; no buffering progress is reported to the controller.
		return 0;
	}

	@Override
	public boolean canPause()
	{
		return true;
	}

	@Override
	public boolean canSeekBackward()
	{
		return true;
	}

	@Override
	public boolean canSeekForward()
	{
		return true;
	}

	@Override
	public void startPlayback()
	{
		mediaPlayer.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		try
		{
			// Back from the background the player still holds the video; it must be idle again
			// before playVideo gives it the data source.
			if (!paused)
				mediaPlayer.reset();
			mediaPlayer.setDisplay(holder);
	
			if (!paused)
				playVideo(currentVideo);
	
			int position = MediaUtils.getIntPreference(this, "current_position" + currentVideo.getId(), 0);
			// Restores only a saved position more than ten seconds before the end: with a 60000 ms
			// video, 45000 is restored but 55000 starts from the beginning. This also runs after a
			// return from the background, where the video is not reloaded.
			if (position > 0 && position < mediaPlayer.getDuration() - 10000)
			{
				mediaPlayer.seekTo(position);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.cannot_play_video) + "\n" + currentVideo.getTitle(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}

	@Override
	public void toggleLooping(ImageView toggle)
	{
		// The flag also drives the button icon; the player is only set when it exists.
		looping = !looping;
		toggle.setImageResource(looping ? ThemeManager.repeatActiveIcon : ThemeManager.repeatIcon);
		if (mediaPlayer != null)
		{
			mediaPlayer.setLooping(looping);
		}
	}
}
