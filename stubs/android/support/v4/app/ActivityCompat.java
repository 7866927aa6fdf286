/*
 * Stand-in for the Android support library's ActivityCompat: only the runtime permission request, handed on
 * to Activity.requestPermissions (the host is API 23 or later); the result comes back through
 * onRequestPermissionsResult.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    /** Asks the user for the permissions; the answer arrives with the given request code. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
