package com.telrilio.mymedia.submenu;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import app.media.core.model.BookmarkType;
import app.media.core.model.MediaType;

import com.telrilio.mymedia.R;

/**
 * Options of one song: info, rename, delete, add to a playlist, its album and artist pages, and
 * move to another playlist when opened from favorites.
 */
public class MenuMusicActivity extends MenuFileActivity {

	@Override
	protected int getLayout() {
		return R.layout.activity_menu_music;
	}

	@Override
	protected MediaType getMediaType() {
		return MediaType.MUSIC;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The album and artist pages need the names and ids of the song's row.
		Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ARTIST_ID,
						MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID},
				MediaStore.Audio.Media._ID + " = ?", new String[]{trackId}, null);
		if (c != null) {
			if (c.moveToFirst()) {
				track.setArtist(c.getString(0));
				track.setArtistId(c.getString(1));
				track.setAlbum(c.getString(2));
				track.setAlbumId(c.getString(3));
			}
			c.close();
		}
		findViewById(R.id.optionAlbum).setOnClickListener(this);
		findViewById(R.id.optionArtist).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.optionAlbum:
				openTrackPage(BookmarkType.MEDIA_ALBUM, track);
				break;
			case R.id.optionArtist:
				openTrackPage(BookmarkType.MEDIA_ARTIST, track);
				break;
			default:
				super.onClick(v);
		}
	}
}
