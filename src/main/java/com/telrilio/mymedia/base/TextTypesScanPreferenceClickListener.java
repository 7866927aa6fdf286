/*
 * Opens a dialog for editing the extension list stored under "text_types_scan", pre-filled with
 * the stored list or "txt xml csv log". Its OK button is handled by TextTypesScanSaveListener,
 * which reads this object's context and preference fields, so those fields are package-visible.
 */
package com.telrilio.mymedia.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.telrilio.mymedia.R;

import app.media.core.util.MediaUtils;

class TextTypesScanPreferenceClickListener implements Preference.OnPreferenceClickListener {
    /**
     * The preference whose summary the save listener refreshes; the click callback's own parameter
     * is not used.
     */
    final Preference preference;

    final Context context;

    TextTypesScanPreferenceClickListener(Context context, Preference preference) {
        this.context = context;
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String defaultTypes = MediaUtils.getStringPreference(
                context,
                "text_types_scan",
                "txt xml csv log"
        );

        LayoutInflater infl = LayoutInflater.from(context);
        View dialogView = infl.inflate(R.layout.dialog_text_types_scan, null);
        final EditText text = (EditText) dialogView.findViewById(R.id.text_types);
        text.setText(defaultTypes);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The list shown at opening is passed on, so an emptied field falls back to it rather than
        // to the literal default.
        builder.setPositiveButton(R.string.ok, new TextTypesScanSaveListener(this, text, defaultTypes));

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setView(dialogView);
        dialog.show();

        // Returning false leaves the click reported as not handled.
        return false;
    }

}
