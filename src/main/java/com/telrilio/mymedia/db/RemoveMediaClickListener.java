/*
 * Confirmation handler for the remove-from-favorites dialog that MediaDbHelper.removeMedia builds:
 * it keeps the context, comma-joined ids, selection and type, and on any click starts a
 * FavoriteRemovalTask on a new thread.
 */
package com.telrilio.mymedia.db;

import android.content.Context;
import android.content.DialogInterface;

import app.media.core.model.MediaSelection;
import app.media.core.model.MediaType;

final class RemoveMediaClickListener implements DialogInterface.OnClickListener {
  final Context context;

  final String ids;
  final MediaSelection selection;
  final MediaType type;

  RemoveMediaClickListener(Context context, String ids, MediaSelection selection, MediaType type) {
    this.context = context;
    this.ids = ids;
    this.selection = selection;
    this.type = type;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    Thread favoriteRemoval = new Thread(new FavoriteRemovalTask(this));
    favoriteRemoval.start();
  }
}
