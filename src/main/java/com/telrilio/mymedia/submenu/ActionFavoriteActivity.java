package com.telrilio.mymedia.submenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.db.MediaDbHelper;

/**
 * Actions on the playlist named by EXTRA_PLAYLIST_NAME: rename it, delete it keeping its tracks in
 * favorites, or delete it with its tracks. Each tells the favorites page to refresh and closes.
 */
public class ActionFavoriteActivity extends Activity implements View.OnClickListener {

	private String playlistName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_favorite);
		playlistName = getIntent().getStringExtra("EXTRA_PLAYLIST_NAME");

		for (int id : new int[]{R.id.optionRename, R.id.optionDelete, R.id.optionDeleteWithTracks}) {
			findViewById(id).setOnClickListener(this);
		}
	}

	/**
	 * Sends the broadcast the favorites page listens for and closes this screen.
	 */
	private void done() {
		sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
		finish();
	}

	/**
	 * Asks for the new name, starting from the current one.
	 */
	private void renamePlaylist() {
		@SuppressLint("InflateParams") View layout = LayoutInflater.from(this).inflate(R.layout.dialog_name, null);
		final EditText nameEdit = (EditText) layout.findViewById(R.id.name);
		nameEdit.setText(playlistName);
		new AlertDialog.Builder(this)
				.setTitle(R.string.rename)
				.setView(layout)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							MediaDbHelper.renamePlaylist(ActionFavoriteActivity.this, playlistName,
									nameEdit.getText().toString().trim());
						} catch (SQLiteConstraintException e) {
							// The name is taken: nothing changed, as when making a playlist with it.
							Toast.makeText(ActionFavoriteActivity.this, R.string.playlist_created_fail,
									Toast.LENGTH_LONG).show();
							return;
						}
						done();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.optionRename:
				renamePlaylist();
				break;
			case R.id.optionDelete:
				MediaDbHelper.deletePlaylist(this, playlistName);
				done();
				break;
			case R.id.optionDeleteWithTracks:
				MediaDbHelper.deletePlaylistAndTracks(this, playlistName);
				done();
				break;
		}
	}
}
