/*
 * Stand-in for the Android support library's ContextCompat under its obfuscated name: a(Context, String) is
 * checkSelfPermission, handed on to Context.checkSelfPermission.
 */
package android.support.v4.content;

import android.content.Context;

public class a_2 {

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the permission. */
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
