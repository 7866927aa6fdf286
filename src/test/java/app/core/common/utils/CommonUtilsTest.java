/*
 * Tests CommonUtils: charset detection on files written in a known encoding, and percentages at
 * their edge cases.
 */
package app.core.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommonUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String detect(String text, String charset) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), text.getBytes(Charset.forName(charset)));
        // Writes the text in the given charset to a fresh temporary file and returns what
        // detectCharset reports for it.
        return CommonUtils.detectCharset(file);
    }

    @Test
    public void detectCharsetNamesUtf8AndIso2022JpAndNothingForAscii() throws Exception {
        assertEquals("UTF-8", detect("Съешь же ещё этих мягких французских булок, да выпей чаю.", "UTF-8"));
        String name = detect("Title: 日本語のテキストです。\nSecond line: 東京\n", "ISO-2022-JP");
        assertEquals("ISO-2022-JP", name);
        // Charset.forName throws on an unknown name, so this checks that the returned name is
        // usable as well as equal.
        Charset.forName(name);
        assertNull(detect("Plain ASCII text only.\n", "US-ASCII"));
    }

    @Test
    public void calculatePercentEdges() {
        assertEquals(0, CommonUtils.calculatePercent(5, 0));
        assertEquals(0, CommonUtils.calculatePercent(0, 7));
        assertEquals(99, CommonUtils.calculatePercent(99, 100));
        assertEquals(100, CommonUtils.calculatePercent(7, 7));
        // 30000000 × 100 exceeds the int range, so the expected 75 requires calculatePercent not
        // to overflow on large inputs.
        assertEquals(75, CommonUtils.calculatePercent(30000000, 40000000));
    }
}
