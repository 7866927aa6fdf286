/*
 * Asks for a new playlist name in a full-width window and returns it to the caller. A non-empty
 * name finishes with RESULT_OK and the name in EXTRA_ALBUM_TITLE. An empty one shows a toast and
 * keeps the window open. Cancel finishes without setting a result, which the caller sees as
 * RESULT_CANCELED.
 */
package com.telrilio.mymedia.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.mymedia.R;

public class MakePlaylistActivity extends Activity {

	private TextView promptView;
	private EditText playlistInput;
	private Button createButton;
	
	private View.OnClickListener createClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String name = playlistInput.getText().toString();
			// Only an empty name is rejected; a name of spaces passes.
			if ((name != null) && (name.length() > 0)) {
				setResult(RESULT_OK, new Intent().putExtra("EXTRA_ALBUM_TITLE", name));
				finish();
			} else {
				Toast.makeText(MakePlaylistActivity.this, R.string.empty_field, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Hardware volume keys adjust music volume while this window is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_make_playlist);
		
		// Full width, with height fitted to the content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		promptView = ((TextView)findViewById(R.id.prompt));
		
		playlistInput = ((EditText)findViewById(R.id.playlist));
		
		/**
		 * Show the soft keyboard after a short delay (~200 ms).
		 */
		playlistInput.postDelayed(new Runnable()
		{
		  public void run()
		  {
		    InputMethodManager inputMethodManager = (InputMethodManager) MakePlaylistActivity.this
		        .getSystemService(Context.INPUT_METHOD_SERVICE);
		    inputMethodManager.showSoftInput(playlistInput, 0);
		  }
		}, 200);
		
		createButton = ((Button)findViewById(R.id.create));
		
		createButton.setOnClickListener(createClickListener);
		
		((Button)findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The format argument is an empty string, so any placeholder in the prompt text renders as
		// nothing.
		promptView.setText(String.format(getString(R.string.create_playlist), ""));
	}
}
