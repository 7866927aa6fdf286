/*
 * Inflates every layout resource listed in R.layout under a Material light theme and collects the
 * failures. Comparing that list with an empty one makes a failing run name each broken layout
 * together with its exception.
 */
package com.telrilio.mymedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every layout inflates under the app's theme, so each view class it names exists and each
 * attribute it gives is valid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                android.R.style.Theme_Material_Light_DarkActionBar);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a parent and attachToRoot false, the root tag's layout attributes are read without
        // adding the view to the parent.
        FrameLayout parent = new FrameLayout(context);
        List<String> failed = new ArrayList<String>();
        int inflated = 0;
        // getFields lists the public static int fields of R.layout, and getInt(null) reads each
        // static resource id.
        for (Field field : R.layout.class.getFields()) {
            try {
                inflater.inflate(field.getInt(null), parent, false);
                inflated++;
            } catch (RuntimeException e) {
                // Only RuntimeExceptions are collected, so one broken layout does not stop the
                // others from being tried.
                failed.add(field.getName() + ": " + e);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
        // Keeps the test from passing when R.layout has no fields and nothing was inflated.
        assertTrue(inflated > 0);
    }
}
