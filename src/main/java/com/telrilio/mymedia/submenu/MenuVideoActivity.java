package com.telrilio.mymedia.submenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.media.core.model.MediaType;
import app.media.core.util.MediaUtils;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.base.TakePicturesActivity;
import com.telrilio.mymedia.base.TakePicturesGifActivity;
import com.telrilio.mymedia.base.TakePicturesPngActivity;

/**
 * Options of one video: info, rename, delete, add to a playlist, take pictures, make a GIF, save a
 * frame, and move to another playlist when opened from favorites.
 */
public class MenuVideoActivity extends MenuFileActivity {

	@Override
	protected int getLayout() {
		return R.layout.activity_menu_video;
	}

	@Override
	protected MediaType getMediaType() {
		return MediaType.VIDEO;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		for (int id : new int[]{R.id.optionTakePictures, R.id.optionGif, R.id.optionPng}) {
			findViewById(id).setOnClickListener(this);
		}
	}

	/**
	 * Opens a frame screen at the position the video player last saved for this video.
	 */
	private void takePictures(Class<?> screen) {
		startActivity(new Intent(this, screen)
				.putExtra("EXTRA_TRACK", track)
				.putExtra("EXTRA_INDEX", MediaUtils.getIntPreference(this, "current_position" + track.getId(), 0)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.optionTakePictures:
				takePictures(TakePicturesActivity.class);
				break;
			case R.id.optionGif:
				takePictures(TakePicturesGifActivity.class);
				break;
			case R.id.optionPng:
				takePictures(TakePicturesPngActivity.class);
				break;
			default:
				super.onClick(v);
		}
	}
}
