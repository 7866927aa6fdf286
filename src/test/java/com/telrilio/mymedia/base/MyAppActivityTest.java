package com.telrilio.mymedia.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** The developer's apps screen. */
@RunWith(RobolectricTestRunner.class)
public class MyAppActivityTest {

    /** The screen's action bar is opaque. */
    @Test
    public void actionBarIsOpaque() {
        // The app list loader never runs, so nothing is fetched.
        ShadowPausedAsyncTask.overrideExecutor(command -> { });
        Activity activity = Robolectric.buildActivity(MyAppActivity.class).setup().get();
        Object bar = activity.findViewById(activity.getResources().getIdentifier("action_bar_container", "id", "android"));
        ColorDrawable background = ReflectionHelpers.getField(bar, "mBackground");
        assertEquals(255, background.getAlpha());
    }
}
