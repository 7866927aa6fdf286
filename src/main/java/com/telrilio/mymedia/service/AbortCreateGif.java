/*
 * Shows a confirmation dialog as soon as the activity is created. OK asks CreateGifService to
 * stop, and Cancel does nothing more.
 */
package com.telrilio.mymedia.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.telrilio.mymedia.R;

/**
 * Opened from the GIF progress notification. Asks before stopping the running GIF creation;
 * the screen closes with the dialog either way.
 */
public class AbortCreateGif extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.create_gif);
        builder.setMessage(R.string.stop_gif_msg);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CreateGifService.stopCreating(AbortCreateGif.this);
            }
        });
        // A null listener makes Cancel only dismiss the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        // Either button or back ends in dismiss, so finishing here keeps this dialog-only activity
        // from staying open and empty.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        builder.create().show();
    }
}
