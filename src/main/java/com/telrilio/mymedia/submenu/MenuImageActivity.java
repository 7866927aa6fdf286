package com.telrilio.mymedia.submenu;

import app.media.core.model.MediaType;

import com.telrilio.mymedia.R;

/**
 * Options of one image: info, rename, delete, add to a playlist, and move to another playlist when
 * opened from favorites.
 */
public class MenuImageActivity extends MenuFileActivity {

	@Override
	protected int getLayout() {
		return R.layout.activity_menu_image;
	}

	@Override
	protected MediaType getMediaType() {
		return MediaType.PHOTO;
	}
}
