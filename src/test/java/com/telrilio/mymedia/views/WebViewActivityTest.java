/*
 * A Robolectric test that starts WebViewActivity with a "url" extra and checks that its WebView
 * loaded that exact address.
 */
package com.telrilio.mymedia.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /** The page of the "url" extra is loaded in the activity's own WebView. */
    @Test
    public void loadsUrlExtra() {
        String url = "http://www.google.com/search?&q=sea";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // Reads the webView field directly; the comparison is exact, so the query string must
        // reach loadUrl unchanged.
        assertEquals(url, shadowOf(activity.webView).getLastLoadedUrl());
    }
}
