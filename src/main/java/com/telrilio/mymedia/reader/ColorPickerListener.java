/*
 * Applies the color chosen in the picker through the fields of the click listener that opened the
 * dialog; cancelling changes nothing.
 */
package com.telrilio.mymedia.reader;

import yuku.ambilwarna.AmbilWarnaDialog;

class ColorPickerListener implements AmbilWarnaDialog.OnAmbilWarnaListener {
    public final ColorPickerClickListener clickListener;

    ColorPickerListener(ColorPickerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onOk(AmbilWarnaDialog dialog, int color) {
        // One color tints both the swatch background and the preview text.
        this.clickListener.activity.textColor = color;
        this.clickListener.layout.setBackgroundColor(color);
        this.clickListener.text.setTextColor(this.clickListener.activity.textColor);
    }

    @Override
    public void onCancel(AmbilWarnaDialog dialog) {
    }
}
