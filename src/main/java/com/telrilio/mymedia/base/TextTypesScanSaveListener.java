/*
 * Saves the edited "text_types_scan" list when OK is pressed, then refreshes the preference
 * summary and asks MyApp to reload the scan types.
 */
package com.telrilio.mymedia.base;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.telrilio.mymedia.app.MyApp;

import java.util.Locale;

import app.media.core.util.MediaUtils;

class TextTypesScanSaveListener implements DialogInterface.OnClickListener {
    private final TextTypesScanPreferenceClickListener owner;

    private final EditText text;

    private final String defaultTypes;

    TextTypesScanSaveListener(TextTypesScanPreferenceClickListener owner, EditText text, String defaultTypes) {
        this.owner = owner;
        this.text = text;
        this.defaultTypes = defaultTypes;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String inputText = text.getText().toString();
        // An emptied field restores the list the dialog opened with.
        if (TextUtils.isEmpty(inputText)) {
            inputText = defaultTypes;
        }

        // English-locale lowercasing gives the same result on any device, e.g. "CSV Txt" becomes
        // "csv txt".
        inputText = inputText.toLowerCase(Locale.ENGLISH);

        MediaUtils.saveStringPreference(owner.context, "text_types_scan", inputText);
        owner.preference.setSummary(inputText);
        MyApp.getInstance().loadScanTextTypes();
    }

}
