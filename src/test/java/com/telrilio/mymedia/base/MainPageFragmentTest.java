package com.telrilio.mymedia.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.telrilio.mymedia.MediaHost;
import com.telrilio.mymedia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main menu panel. */
@RunWith(RobolectricTestRunner.class)
public class MainPageFragmentTest {

    /** Pressing the menu button twice shows one menu panel, not two. */
    @Test
    public void secondMenuPressShowsOnePanel() {
        MediaHost.setUp(RuntimeEnvironment.getApplication(), null);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MediaHost.idle();
        activity.findViewById(R.id.menuButton).performClick();
        activity.findViewById(R.id.menuButton).performClick();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.conteinerSubmenu)).getChildCount());
    }
}
