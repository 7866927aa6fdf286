/*
 * Main screen that shows one of seven content pages, restored from the `SELECTED_PAGE` preference.
 * On Android M and later, the page appears only once read-storage access is granted. In `onCreate`
 * it picks a layout by player-bar visibility, starts `SetupService`, registers a storage-broadcast
 * receiver and starts the permission flow. It also shows the privacy policy the first time only.
 * Back presses go first to the current page, and then, except on the folders page, need a second
 * press within three seconds to exit. The receiver is unregistered in `onDestroy`.
 */
package com.telrilio.mymedia.base;

import android.Manifest;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import app.favorite.FavoriteFragment;
import app.ui.files.FilesFragment;
import app.media.browse.FoldersFragment;
import app.audio.fragment.MusicFragment;
import app.search.SearchFragment;
import app.media.core.util.MediaUtils;
import app.video.browse.VideoFilterFragment;

import com.telrilio.mymedia.R;
import com.telrilio.mymedia.image.ImageSpinnerFragment;
import com.telrilio.mymedia.player_music.MyPlayerService;
import com.telrilio.mymedia.service.SetupService;

import java.util.concurrent.TimeUnit;

public class MainActivity extends PlayerBarActivity {


    /**
     * Of the actions it is registered for, only `ACTION_MEDIA_SHARED` has an effect: it sends the
     * stop action to `MyPlayerService`. The other branches do nothing.
     */
    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            } else if (action.equals(Intent.ACTION_MEDIA_SHARED)) {
                {
                    MainActivity.this.startService(new Intent(context, MyPlayerService.class).setAction("com.telrilio.mymedia.player.stop"));

                    Log.i("mSDCardReceiver", "SD Card unmounted");
                }

            } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED) || action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
            } else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
            }

        }
    };

    /**
     * Maps the stored index 0–6 to a page. For example, 2 gives `ImageSpinnerFragment`. A value
     * outside that range, such as 9, leaves `selectedFragment` null and no page is shown.
     */
    private void showSelectedPage() {
        // Index of the last selected main page, the folders page by default
        int selectedPage = MediaUtils.getIntPreference(this, "SELECTED_PAGE", 4);
        MainPageFragment selectedFragment = null;
        switch (selectedPage) {
            case 0:
                selectedFragment = new MusicFragment();
                break;
            case 1:
                selectedFragment = new VideoFilterFragment();
                break;
            case 2:
                selectedFragment = new ImageSpinnerFragment();
                break;
            case 3:
                selectedFragment = new FilesFragment();
                break;
            case 4:
                selectedFragment = new FoldersFragment();
                break;
            case 5:
                selectedFragment = new FavoriteFragment();
                break;
            case 6:
                selectedFragment = new SearchFragment();
                break;
        }
        if (selectedFragment != null) {
            changePage(selectedFragment);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.main);
        // On the folders page, a back press the fragment does not consume goes straight to
        // `super`, with no confirmation toast.
        if (fragment instanceof FoldersFragment) {
            MainPageFragment mf = (MainPageFragment) fragment;
            if (mf.handleBackPressed()) {
                return;
            }
        } else {
            if (fragment instanceof MainPageFragment) {
                MainPageFragment mf = (MainPageFragment) fragment;
                if (mf.handleBackPressed()) {
                    return;
                }
            }
            // Require a second press within three seconds to exit
            if (backPressArmed) {
                backPressArmed = false;
                Toast.makeText(this, R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressArmed = true;
                    }
                }, TimeUnit.SECONDS.toMillis(3));
                return;
            }
            // Second press inside the window: the pending re-arm is removed so it cannot fire
            // after the activity starts closing. Trace: press at 0 s shows the toast, press at 1 s
            // exits, press at 4 s shows the toast again.
            handler.removeCallbacksAndMessages(null);
        }

        super.onBackPressed();
    }

    /**
     * True when the next unhandled back press should show the toast instead of exiting. It is
     * reset to true three seconds after it is cleared.
     */
    private boolean backPressArmed = true;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout depends on AdActivity.playerBarVisible and must be set before super.onCreate.
        int id;
        if (AdActivity.playerBarVisible) {
            id = R.layout.activity_main_player_bar_visible;
        } else {
            id = R.layout.activity_main;
        }

        setContentView(id);
        super.onCreate(savedInstanceState);

        // Started on every `onCreate`, including recreation after a configuration change.
        startService(new Intent(MainActivity.this, SetupService.class));

        showAdBanner();

        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mIntentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mIntentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        mIntentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Storage broadcasts carry a `file:` URI as their data, so without this scheme the filter
        // would match none of them.
        mIntentFilter.addDataScheme("file");
        mIntentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mediaReceiver, mIntentFilter);

        // Runtime permissions exist only from M. Below that, storage access is granted at install,
        // so the page is shown at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestReadStoragePermission();
        } else {
            showSelectedPage();
        }

        initSdk();

        // The flag is cleared before the policy is shown, so it appears on the first launch only,
        // even if that launch is interrupted.
        if (MediaUtils.getPrefBoolean(this, "show_privacy_policy", true)) {
            MediaUtils.putPrefBoolean(this, "show_privacy_policy", false);
            MediaUtils.showPrivacyPolicy(this);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mediaReceiver);

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // Request code 1 is the read request. A denial shows a toast and asks again while the
            // system still shows its dialog, so the page stays hidden until read access is
            // granted; a request refused for good, or cancelled (no results) because one is still
            // open, is not asked again in a loop. The result of the write request (code 2) goes to
            // super, and the page is shown without waiting for it.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The write request is made only after read is granted, so the two permission
                    // dialogs never overlap.
                    requestWriteStoragePermission();
                    showSelectedPage();
                } else {
                    Toast.makeText(this, "Required permission: READ EXTERNAL STORAGE",
                            Toast.LENGTH_SHORT).show();
                    if (grantResults.length > 0
                            && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
                        requestReadStoragePermission();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    protected void initSdk() {
        b.a.a.b_2.d(new b.a.a.b_2.e(5, 8));

        b.a.a.b_2.f(this);
        b.a.a.b_2.k(this);
    }

    /**
     * When access is already granted, the page is shown here directly. Otherwise, the outcome
     * arrives in `onRequestPermissionsResult` with request code 1.
     */
    public void requestReadStoragePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else
            showSelectedPage();
    }

    /**
     * Request code 2 has no case of its own, so its result goes to the superclass and does not
     * affect which page is shown.
     */
    public void requestWriteStoragePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }

}
