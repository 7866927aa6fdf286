package com.telrilio.mymedia.submenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.media.core.model.MediaType;
import app.media.core.model.Track;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.layout.MoveToPlaylistActivity;

/**
 * Options of one file: info, rename, delete, add to a playlist, and move to another playlist when
 * opened from favorites. The other media menus add their own items to these.
 */
public class MenuFileActivity extends TrackOptionsActivity implements View.OnClickListener {

	/** The layout of this menu, set before TrackOptionsActivity looks up its views. */
	protected int getLayout() {
		return R.layout.activity_menu_file;
	}

	protected MediaType getMediaType() {
		return MediaType.FILES;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(getLayout());
		mediaType = getMediaType();
		super.onCreate(savedInstanceState);

		track = new Track();
		track.setId(trackId);
		track.setType(mediaType.name());
		track.load(this);

		for (int id : new int[]{R.id.optionInfo, R.id.optionRename, R.id.optionDelete, R.id.optionAddPlaylist}) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.optionInfo:
				showFileInfo(track.getTitle(), track.getPath(), "");
				break;
			case R.id.optionRename:
				renameMedia(track.getTitle(), track.getPath());
				break;
			case R.id.optionDelete:
				confirmDeleteFile(track.getTitle(), track.getPath());
				break;
			case R.id.optionAddPlaylist:
				startActivity(new Intent(this, MoveToPlaylistActivity.class).putExtra("EXTRA_TRACK", track));
				break;
		}
	}
}
