/*
 * Opens a color picker dialog when its view is clicked. It keeps the activity, the swatch layout
 * and the preview text so that the dialog's result handler can reach them.
 */
package com.telrilio.mymedia.reader;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import yuku.ambilwarna.AmbilWarnaDialog;

class ColorPickerClickListener implements View.OnClickListener {

    final TextView text;
    final ViewerTextActivity activity;
    final ViewerTextActivity context;
    final RelativeLayout layout;

    ColorPickerClickListener(ViewerTextActivity viewerTextActivity, ViewerTextActivity context, RelativeLayout relativeLayout, TextView textView) {
        this.activity = viewerTextActivity;
        this.context = context;
        this.layout = relativeLayout;
        this.text = textView;
    }

    @Override
    public void onClick(View view) {
        // The picker starts from the persisted color, not from the working copy the settings
        // dialog edits.
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this.context, this.activity.savedColor, new ColorPickerListener(this));
        dialog.show();
    }
}
