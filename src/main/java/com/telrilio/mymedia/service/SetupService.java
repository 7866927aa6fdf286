package com.telrilio.mymedia.service;

import android.app.IntentService;
import android.content.Intent;

import app.media.core.loader.FolderLoaderFactory;

import com.telrilio.mymedia.app.MyApp;

/**
 * Start-up work, asked for with a plain intent by MainActivity at each start and after a video
 * capture: reloads the song genre map into MyApp, then tells the pages waiting for it
 * (ACTION_UPDATE_MAIN_GENRES). As an IntentService it stops itself when done.
 */
public class SetupService extends IntentService {

    public SetupService() {
        super("SetupService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        MyApp.getInstance().setGenreMap(FolderLoaderFactory.loadGenreMap(this));
        sendBroadcast(new Intent("ACTION_UPDATE_MAIN_GENRES"));
    }
}
