/*
 * Worker body for the confirmed remove dialog: deletes the listener's ids from favorites via
 * MediaDbHelper.removeFavorites, scoped to the selection's playlist and media type, using the
 * application context.
 */
package com.telrilio.mymedia.db;

import android.content.Context;

class FavoriteRemovalTask implements Runnable {
  final RemoveMediaClickListener listener;

  FavoriteRemovalTask(RemoveMediaClickListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    final Context context = listener.context.getApplicationContext();
    MediaDbHelper.removeFavorites(context, listener.ids, listener.selection.getPlaylistName(), listener.type.name());
  }
}
