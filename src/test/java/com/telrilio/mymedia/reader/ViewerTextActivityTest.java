/*
 * Drives the text reader under Robolectric. Each test writes a book into a temporary folder and
 * opens the reader with an intent carrying the file path, a title and an optional hit (page and
 * content). It then waits in settle until the reader's executor work and the main-looper messages
 * it posted have run. Assertions read the content view, the page buttons, the settings and colour
 * dialogs, toasts and the share intent. An action that loads again, such as a page button click,
 * needs another settle before its assertions.
 */
package com.telrilio.mymedia.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.telrilio.mymedia.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowClipboardManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The reader: its five pages, its settings and its clipboard. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTextActivityTest {

    /**
     * Gives each test a fresh folder, so the single name "book.txt" used by book never collides
     * across tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Kept from open so a test can later drive the same activity through pause, stop and destroy.
     */
    private ActivityController<ViewerTextActivity> controller;

    /** A file of the given lines, each "line N" padded to 110 characters. */
    private File book(int count) throws Exception {
        List<String> lines = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            lines.add(String.format("line %d %0100d", i, 0));
        }
        // TemporaryFolder.newFile fails if the name already exists, so book can be called at most
        // once per test.
        File file = folder.newFile("book.txt");
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        return file;
    }

    private ViewerTextActivity open(File file, String page, String content) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewerTextActivity.class)
                .putExtra("fileName", file.getAbsolutePath()).putExtra("title", "book")
                .putExtra("page", page).putExtra("content", content);
        // setup() takes the activity through create, start and resume, so the reader has begun
        // loading before settle waits for it.
        controller = Robolectric.buildActivity(ViewerTextActivity.class, intent).setup();
        return settle(controller.get());
    }

    /** Waits for the reader's executor, then runs what it posted. */
    private static ViewerTextActivity settle(ViewerTextActivity activity) throws Exception {
        // get() blocks until this empty task has run on the reader's executor; the idle that
        // follows then runs what the loading work posted to the main thread.
        activity.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void clickOk(AlertDialog dialog) {
        // Idling after the click runs whatever the dialog's positive handler posted, so callers
        // can assert right away.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects SeekBars depth first in child order; the colour test depends on that order putting
     * red, green and blue at indices 0, 1 and 2.
     */
    private static List<SeekBar> seekBars(View view, List<SeekBar> bars) {
        if (view instanceof SeekBar) {
            bars.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                seekBars(((ViewGroup) view).getChildAt(i), bars);
            }
        }
        return bars;
    }

    @Test
    public void hitAmongTheLastLinesOpensTheFifthPage() throws Exception {
        // The page extra holds the hit's line number, here the last of 203 lines, and the content
        // extra holds the hit text.
        ViewerTextActivity activity = open(book(203), "203", "line 203");

        assertFalse(activity.isFinishing());
        assertTrue(activity.contentView.getText().toString().contains("line 203 "));
        // Blue text marks the page button the hit landed on, here the fifth.
        assertEquals(Color.BLUE, activity.buttonFive.getCurrentTextColor());
    }

    @Test
    public void fifthPageShowsTheLastLines() throws Exception {
        // Null page and content open the book with no hit.
        ViewerTextActivity activity = open(book(203), null, null);

        activity.buttonFive.performClick();
        // The page click loads on the executor, so the reader must be settled again before its
        // text is read.
        settle(activity);

        assertTrue(activity.contentView.getText().toString().contains("line 203 "));
    }

    @Test
    public void hitWithAQuestionMarkIsShownAsWritten() throws Exception {
        File file = folder.newFile("short.txt");
        Files.write(file.toPath(), Arrays.asList("Ahoy", "Where is the lighthouse keeper?"), StandardCharsets.UTF_8);
        // The content carries the hit with <B> tags around the matched word, as the search results
        // send it.
        ViewerTextActivity activity = open(file, "2", "Where is the lighthouse <B>keeper</B>?");

        // endsWith checks that the tags are dropped, the trailing question mark is kept and a
        // newline ends the line.
        assertTrue(activity.contentView.getText().toString().endsWith("lighthouse keeper?\n"));
    }

    @Test
    public void hitWithBracketsOnAPageIsBold() throws Exception {
        File file = book(203);
        Files.write(file.toPath(), Arrays.asList("the keeper (see [1"), StandardCharsets.UTF_8, StandardOpenOption.APPEND);
        ViewerTextActivity activity = open(file, "204", "the <B>keeper</B> (see [1");

        Spanned text = (Spanned) activity.contentView.getText();
        StyleSpan[] bold = text.getSpans(0, text.length(), StyleSpan.class);
        // Exactly one span, and the next assertion shows it covers the whole hit line, not only
        // the tagged word.
        assertEquals(1, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals("the keeper (see [1", text.subSequence(text.getSpanStart(bold[0]), text.getSpanEnd(bold[0])).toString());
    }

    @Test
    public void missingFileShowsOneToast() throws Exception {
        ViewerTextActivity activity = open(new File(folder.getRoot(), "gone.txt"), null, null);

        assertTrue(activity.isFinishing());
        // A missing book finishes the reader with exactly one toast, not one per failed step.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void cancelledSizeIsNotSavedByTheNextOk() throws Exception {
        ViewerTextActivity activity = open(book(3), null, null);
        // The size before any dialog is the baseline both later assertions compare against.
        float size = activity.contentView.getTextSize();
        shadowOf(activity).clickMenuItem(R.id.menuSettingReader);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) settings.findViewById(R.id.seekBar)).setProgress(8);
        // The progress of 8 set just above is cancelled here; the next OK must not apply it.
        settings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        shadowOf(activity).clickMenuItem(R.id.menuSettingReader);
        // OK on the reopened, untouched dialog; the size must stay at the baseline.
        clickOk(ShadowAlertDialog.getLatestAlertDialog());

        assertEquals(size, activity.contentView.getTextSize(), 0.01f);
    }

    @Test
    public void okOnUntouchedSettingsKeepsTheTextSize() throws Exception {
        ViewerTextActivity activity = open(book(3), null, null);
        float size = activity.contentView.getTextSize();

        shadowOf(activity).clickMenuItem(R.id.menuSettingReader);
        clickOk(ShadowAlertDialog.getLatestAlertDialog());

        assertEquals(size, activity.contentView.getTextSize(), 0.01f);
        // The default size is 14 sp converted to pixels through the display metrics, so the check
        // follows the device's scaling.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                activity.getResources().getDisplayMetrics()), size, 0.01f);
    }

    @Test
    public void pickedColourSurvivesTheNextSettingsOk() throws Exception {
        ViewerTextActivity activity = open(book(3), null, null);
        shadowOf(activity).clickMenuItem(R.id.menuSettingReader);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        // Clicking the colour view in the settings dialog opens a second dialog, which becomes the
        // latest one.
        settings.findViewById(R.id.colorPicker).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<SeekBar> rgb = seekBars(picker.getWindow().getDecorView(), new ArrayList<>());
        rgb.get(0).setProgress(255);
        rgb.get(1).setProgress(0);
        rgb.get(2).setProgress(0);
        // The picker is confirmed before the settings dialog, the same order a user would follow.
        clickOk(picker);
        clickOk(settings);
        int red = activity.contentView.getCurrentTextColor();
        // Masking drops alpha, so 0xFFFF0000 & 0xFFFFFF gives 0xFF0000, pure red.
        assertEquals(0xFF0000, red & 0xFFFFFF);

        shadowOf(activity).clickMenuItem(R.id.menuSettingReader);
        clickOk(ShadowAlertDialog.getLatestAlertDialog());

        // The full int is compared, alpha included, so the reopened dialog's OK must keep the
        // picked colour exactly.
        assertEquals(red, activity.contentView.getCurrentTextColor());
    }

    @Test
    public void clipWithoutTextLeavesTheWholeTextToShare() throws Exception {
        ViewerTextActivity activity = open(book(3), null, null);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // A raw URI clip holds no text, so sharing has to fall back to the page text.
        clipboard.setPrimaryClip(ClipData.newRawUri("image", Uri.parse("content://media/external/images/media/1")));
        shadowOf(activity).clickMenuItem(R.id.menuShare);

        // The started intent is a chooser, and the send intent rides inside it under EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("line 1 "));
    }

    @Test
    public void clipboardListenerIsAddedOnceAndRemovedOnClose() throws Exception {
        ViewerTextActivity activity = open(book(3), null, null);
        // The number menu item registers a clipboard listener, and its work is settled before the
        // teardown.
        shadowOf(activity).clickMenuItem(R.id.menuNumber);
        settle(activity);

        controller.pause().stop().destroy();

        // Reads Robolectric's private static listener collection; a listener registered twice but
        // removed once would leave an entry behind.
        Collection<?> listeners = ReflectionHelpers.getStaticField(ShadowClipboardManager.class, "listeners");
        assertTrue(listeners.isEmpty());
    }
}
