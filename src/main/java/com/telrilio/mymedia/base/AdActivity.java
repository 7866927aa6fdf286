/*
 * Base activity that holds process-wide static option flags read elsewhere in the app, applies
 * window setup from AppSettings flags in onCreate, swaps fragments into the main container and can
 * build a banner ad on demand. Subclasses call super.onCreate first and set their content view,
 * and only then call showAdBanner, which looks up the ad container in that layout.
 */
package com.telrilio.mymedia.base;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telrilio.mymedia.R;
import com.telrilio.mymedia.app.AppSettings;

public class AdActivity extends Activity {

    /**
     * These flags are static, so every instance shares one value. Only this flag is volatile,
     * which makes a write from one thread visible to reads on other threads; the flags below carry
     * no such guarantee.
     */
    public static volatile boolean playerBarVisible;
    public static boolean bookReaderSection;
    public static boolean openImagesInViewer;
    public static boolean excludeNoType;
    public static boolean playVideosInPlayer;
    public static boolean switchToNextVideo;
    public static boolean openVideosFromFiles;
    public static boolean openImagesFromFiles;
    public static boolean useJpegFormat;
    public static boolean searchTextSection;
    public static boolean searchTextSectionPdf;
    public static boolean openWebInApp;
    public static boolean openHtmlReader;
    public static boolean openDocReader;
    
    protected void changePage(Fragment fragment) {
        if (fragment != null) {
            Log.i("changePage", fragment.getClass().getSimpleName());
            // The page is replaced without addToBackStack, so Back does not return to the previous
            // page, and a null fragment is ignored.
            getFragmentManager().beginTransaction().replace(R.id.main, fragment).commit();
        }
    }

    public void showAdBanner() {
        // This is null unless the current content view has a view with this id, so call it after
        // setContentView.
        final RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.adView);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        
        final AdView adView = new AdView(this);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        adView.setAdSize(AdSize.SMART_BANNER);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adLayout.getChildCount();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The view is attached only while the container is empty, so a later onAdLoaded
                // for the same view, such as after a refresh, does not add it again. Adding it
                // again would throw because the view already has a parent.
                if (adLayout.getChildCount() < 1) {
                    adLayout.addView(adView, params);
                }
            }
        });
        adView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set orientation
        if (AppSettings.portraitModeOff) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //keep screen on
        if (AppSettings.sleepModeOff) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        //hide action bar
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

}
