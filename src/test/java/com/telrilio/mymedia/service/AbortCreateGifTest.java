/*
 * Checks the dialog that cancels a running GIF job: with the service's static running flag set,
 * confirming the dialog clears the flag and finishes the activity.
 */
package com.telrilio.mymedia.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class AbortCreateGifTest {

    @Test
    public void confirmStopsTheGifCreation() throws Exception {
        // The flag is a private static field, so it is read by reflection and get(null) needs no
        // instance.
        Field field = CreateGifService.class.getDeclaredField("running");
        field.setAccessible(true);
        AtomicBoolean running = (AtomicBoolean) field.get(null);
        // Setting the flag makes the activity see a job in progress.
        running.set(true);

        AbortCreateGif activity = Robolectric.setupActivity(AbortCreateGif.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button's handler posted before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(running.get());
        assertTrue(activity.isFinishing());
    }
}
