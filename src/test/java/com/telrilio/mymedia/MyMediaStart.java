package com.telrilio.mymedia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrilio.mymedia.base.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: does the host's part (media store from the folder given as -Dmedia, storage permissions,
 * MediaPlayer), starts MainActivity under Robolectric, prints the page shown and saves a screenshot.
 * Run: mvn -q test -Dtest=MyMediaStart -Dmedia=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyMediaStart {

    @Test
    public void start() throws Exception {
        String media = System.getProperty("media");
        MediaHost.setUp(RuntimeEnvironment.getApplication(), media == null ? null : new File(media));
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MediaHost.idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("Page shown: " + activity.getFragmentManager().findFragmentById(R.id.main));
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File shot = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + shot.getAbsolutePath());
    }

    /** Prints the text of every shown TextView, indented by depth. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
