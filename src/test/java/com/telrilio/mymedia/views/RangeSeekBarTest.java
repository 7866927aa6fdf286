/*
 * A Robolectric test that drags the thumbs of a RangeSeekBar with made-up touch events, while a
 * listener checks on every change that the minimum never passes the maximum.
 */
package com.telrilio.mymedia.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RangeSeekBarTest {

    /**
     * A one-element array, so the anonymous listener can count calls through a final reference.
     */
    private final int[] calls = new int[1];

    /**
     * One DOWN at from, ten evenly spaced MOVEs, then UP at to, all at y 30, halfway down the
     * 60-pixel bar.
     */
    private void drag(RangeSeekBar<Integer> bar, float from, float to) {
        long time = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, 30, 0));
        for (int i = 1; i <= 10; i++)
            bar.onTouchEvent(MotionEvent.obtain(time, time + i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, 30, 0));
        bar.onTouchEvent(MotionEvent.obtain(time, time + 11, MotionEvent.ACTION_UP, to, 30, 0));
    }

    @Test
    public void minimumStaysAtOrBelowMaximumWhileDragged() {
        RangeSeekBar<Integer> bar = new RangeSeekBar<Integer>(1, 300, RuntimeEnvironment.getApplication());
        bar.layout(0, 0, 1000, 60);
        bar.setSelectedMinValue(100);
        bar.setSelectedMaxValue(200);
        bar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeChanged(RangeSeekBar<?> b, Integer min, Integer max) {
                calls[0]++;
                assertTrue(min + " > " + max, min <= max);
            }
        });
        // The x of value 200 in 1..300, with the test taking 12 px at each end: 12 + 976 × 199 /
        // 299 ≈ 661.6.
        float maxX = 12 + (1000 - 24) * 199f / 299;
        // Dragging the maximum thumb to the far left must stop at the minimum, 100.
        drag(bar, maxX, 0);
        assertEquals(100, (int) bar.getSelectedMaxValue());
        assertEquals(100, (int) bar.getSelectedMinValue());

        // Both thumbs now meet: a touch right of them takes the maximum back to the end
        drag(bar, maxX, 1000);
        assertEquals(100, (int) bar.getSelectedMinValue());
        assertEquals(300, (int) bar.getSelectedMaxValue());
        // The listener ran at least once, so its min <= max check was actually made.
        assertTrue(calls[0] > 0);
    }
}
