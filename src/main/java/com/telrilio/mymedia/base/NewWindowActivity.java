/*
 * Shows a single page picked by intent extras inside the player-bar shell. The layout depends on
 * whether the player bar is currently visible. The page is built from the "EXTRA_PAGE" bookmark
 * type and the "EXTRA_TRACK" track. A back press first goes to a MainPageFragment page, which may
 * consume it.
 */
package com.telrilio.mymedia.base;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import app.media.core.model.BookmarkType;
import app.media.core.model.Track;

import com.telrilio.mymedia.R;

public class NewWindowActivity extends PlayerBarActivity {
    @Override
    public void onBackPressed() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.main);
        // When the page handles the back press itself, the activity stays open.
        if ((fragment instanceof MainPageFragment) && ((MainPageFragment) fragment).handleBackPressed())
            return;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content view is set, so this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (AdActivity.playerBarVisible)
            setContentView(R.layout.activity_main_player_bar_visible);
        else
            setContentView(R.layout.activity_main);

        super.onCreate(savedInstanceState);

        setupControls();

        Intent intent = getIntent();
        Track track = intent.getParcelableExtra("EXTRA_TRACK");
        Fragment fragment = NewWindowFragment.newInstance((BookmarkType) intent.getSerializableExtra("EXTRA_PAGE"), track);
        changePage(fragment);
    }
}
