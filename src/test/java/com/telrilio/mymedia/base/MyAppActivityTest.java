/*
 * Checks the developer's apps screen against a JSON list served in-process. serveHost installs a
 * URL stream handler factory once per JVM. Requests over https to the downloads.example host get
 * the current json string as their body, and every other https address still goes to the JDK. The
 * test opens the screen, checks its opaque action bar and the name and size in each row. It then
 * sets json to an empty list and opens the screen again, expecting it to finish with an "Error"
 * toast.
 */
package com.telrilio.mymedia.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrilio.mymedia.MediaHost;
import com.telrilio.mymedia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/** The developer's apps screen. */
@RunWith(RobolectricTestRunner.class)
public class MyAppActivityTest {

    /** What the list's placeholder host answers; the factory below can be set once per JVM. */
    private static String json;
    /**
     * URL.setURLStreamHandlerFactory throws an Error when it is called a second time in a JVM, so
     * this flag stops a repeat install across tests.
     */
    private static boolean hostSet;

    /** Answers every https address of the list's host with json; other addresses go to the JDK. */
    private static void serveHost() throws IOException {
        if (hostSet) {
            return;
        }
        // Built before the factory is installed, so it keeps the JDK's https handler; a new URL
        // built with it as the context and the same protocol reuses that handler.
        URL jdk = new URL("https://localhost/");
        // Returning null for protocols other than https leaves them to the JDK's own handlers.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                // Delegates to the proxy overload with a null proxy, so both entry points share
                // one path.
                return openConnection(url, null);
            }

            @Override
            protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
                if (!url.getHost().equals("downloads.example")) {
                    URL other = new URL(jdk, url.toString());
                    // The original proxy, if any, is passed on to the JDK connection.
                    return proxy == null ? other.openConnection() : other.openConnection(proxy);
                }
                return new URLConnection(url) {
                    // connect does nothing, so no network is touched for this host.
                    public void connect() {
                    }

                    public InputStream getInputStream() {
                        // json is read at each call, so changing it between opens changes what the
                        // next request gets; the bytes use the platform's default charset.
                        return new ByteArrayInputStream(json.getBytes());
                    }
                };
            }

            @Override
            protected int getDefaultPort() {
                return 443;
            }
        });
        hostSet = true;
    }

    private static Activity open() {
        Activity activity = Robolectric.buildActivity(MyAppActivity.class).setup().get();
        MediaHost.idle();
        return activity;
    }

    /** The screen lists each app of the fetched JSON with its size; an empty list closes it with a toast. */
    @Test
    public void listsFetchedApps() throws IOException {
        // The handler must be in place before the screen starts its fetch.
        serveHost();
        json = "{\"app\":[{\"name\":\"Notes\",\"size\":\"2 MB\",\"image\":\"https://downloads.example/n.png\"},"
                + "{\"name\":\"Clock\",\"size\":\"5 MB\",\"image\":\"https://downloads.example/c.png\"}]}";
        Activity activity = open();
        // The screen's action bar is opaque.
        Object bar = activity.findViewById(activity.getResources().getIdentifier("action_bar_container", "id", "android"));
        // An alpha of 255 means fully opaque; the background is read from the action bar
        // container's mBackground field through reflection.
        assertEquals(255, ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getAlpha());
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.list);
        // One row for each entry of the JSON app array.
        assertEquals(2, list.getChildCount());
        String[][] shown = {{"Notes", "2 MB"}, {"Clock", "5 MB"}};
        for (int i = 0; i < 2; i++) {
            assertEquals(shown[i][0], ((TextView) list.getChildAt(i).findViewById(R.id.textGroup)).getText().toString());
            assertEquals(shown[i][1], ((TextView) list.getChildAt(i).findViewById(R.id.count)).getText().toString());
        }

        json = "{\"app\":[]}";
        // The second open uses the same installed factory with the new json.
        assertTrue(open().isFinishing());
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
    }
}
