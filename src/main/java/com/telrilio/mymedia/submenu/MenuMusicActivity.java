package com.telrilio.mymedia.submenu;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;

import app.media.core.model.BookmarkType;
import app.media.core.model.MediaType;
import app.media.core.model.Track;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.layout.MoveToPlaylistActivity;

/**
 * Options of one song: info, rename, delete, add to a playlist, its album and artist pages, and
 * move to another playlist when opened from favorites.
 */
public class MenuMusicActivity extends TrackOptionsActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_menu_music);
		mediaType = MediaType.MUSIC;
		super.onCreate(savedInstanceState);

		track = new Track();
		track.setId(trackPath);
		track.setType(mediaType.name());
		track.load(this);
		// The album and artist pages need the names and ids of the song's row.
		Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ARTIST_ID,
						MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID},
				MediaStore.Audio.Media._ID + " = ?", new String[]{trackPath}, null);
		if (c != null) {
			if (c.moveToFirst()) {
				track.setArtist(c.getString(0));
				track.setArtistId(c.getString(1));
				track.setAlbum(c.getString(2));
				track.setAlbumId(c.getString(3));
			}
			c.close();
		}

		for (int id : new int[]{R.id.optionInfo, R.id.optionRename, R.id.optionDelete, R.id.optionAddPlaylist,
				R.id.optionAlbum, R.id.optionArtist}) {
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
				renameMedia2(track.getTitle(), track.getPath());
				break;
			case R.id.optionDelete:
				confirmDeleteFile(track.getTitle(), track.getPath());
				break;
			case R.id.optionAddPlaylist:
				startActivity(new Intent(this, MoveToPlaylistActivity.class).putExtra("EXTRA_TRACK", (Parcelable) track));
				break;
			case R.id.optionAlbum:
				openTrackPage(BookmarkType.MEDIA_ALBUM, track);
				break;
			case R.id.optionArtist:
				openTrackPage(BookmarkType.MEDIA_ARTIST, track);
				break;
		}
	}
}
