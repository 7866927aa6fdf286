/*
 * Saves the edited "text_types" list when OK is pressed, then updates the preference summary and
 * asks MyApp to reload the text types.
 */
package com.telrilio.mymedia.base;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.telrilio.mymedia.app.MyApp;

import java.util.Locale;

import app.media.core.util.MediaUtils;

class TextTypesSaveListener implements DialogInterface.OnClickListener {
    private final TextTypesPreferenceClickListener owner;

    private final EditText text;

    private final String defaultTypes;

    TextTypesSaveListener(TextTypesPreferenceClickListener owner, EditText text, String defaultTypes) {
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

        // Locale.ENGLISH keeps the case mapping independent of the device language, e.g. "TXT Log"
        // becomes "txt log".
        inputText = inputText.toLowerCase(Locale.ENGLISH);

        MediaUtils.saveStringPreference(owner.context, "text_types", inputText);
        owner.preference.setSummary(inputText);
        MyApp.getInstance().loadTextTypes();
    }

}
