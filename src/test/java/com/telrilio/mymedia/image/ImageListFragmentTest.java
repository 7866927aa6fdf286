/*
 * Opens the image section of MainScreen on two GIFs and one JPEG, selects the second type entry,
 * and checks that only the GIF titles are listed, without extensions. It then checks that the
 * filter "cat" leaves cat.gif but not cat.jpg.
 */
package com.telrilio.mymedia.image;

import static org.junit.Assert.assertEquals;

import com.telrilio.mymedia.MainScreen;
import com.telrilio.mymedia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ImageListFragmentTest {

    /** Filtering inside the GIF entry finds the matching GIF images. */
    @Test
    public void filterInGifEntryFindsGifs() throws Exception {
        MainScreen screen = new MainScreen("Pictures/cat.gif", "Pictures/dog.gif", "Pictures/cat.jpg");
        screen.open(R.id.menuImager);
        screen.select(R.id.spinnerType, 1);
        assertEquals(Arrays.asList("cat", "dog"), screen.titles());

        screen.filter("cat");

        assertEquals(Collections.singletonList("cat"), screen.titles());
    }
}
