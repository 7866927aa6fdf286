/*
 * Stand-in for an obfuscated rate-this-app library: d(e) sets the thresholds (days since the first launch and
 * number of launches), f(Context) counts a launch and keeps the first launch date, and k(Context) shows a
 * "Rate this app" dialog once both thresholds are reached, until the user rates or declines. Rate opens the
 * store page of the package (market://details?id=<package>) with ACTION_VIEW.
 */
package b.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class b_2 {

    private static final String PREFS = "rate_this_app";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_LAUNCHES = "launches";
    private static final String KEY_DONE = "done";
    private static e config = new e(10, 10);

    /** The thresholds: days since the first launch and number of launches. */
    public static class e {
        final int days;
        final int launches;

        public e(int days, int launches) {
            this.days = days;
            this.launches = launches;
        }
    }

    /** Sets the thresholds. */
    public static void d(e thresholds) {
        config = thresholds;
    }

    /** Counts a launch; the first one also keeps the date. */
    public static void f(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(KEY_FIRST_LAUNCH)) {
            editor.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCHES, prefs.getInt(KEY_LAUNCHES, 0) + 1).apply();
    }

    /** Shows the dialog when both thresholds are reached and the user has not rated or declined yet. */
    public static boolean k(final Context context) {
        final SharedPreferences prefs = prefs(context);
        long days = (System.currentTimeMillis() - prefs.getLong(KEY_FIRST_LAUNCH, System.currentTimeMillis()))
                / (24L * 60 * 60 * 1000);
        if (prefs.getBoolean(KEY_DONE, false) || days < config.days
                || prefs.getInt(KEY_LAUNCHES, 0) < config.launches) {
            return false;
        }
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate it now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONE, true).apply();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNeutralButton("Remind me later", null)
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONE, true).apply();
                    }
                })
                .show();
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
