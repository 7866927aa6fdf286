package app.core.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import charset.detect.CharsetProber;
import charset.detect.EscCharsetProber;
import charset.detect.Utf8Prober;

public class CommonUtils {

    /**
     * part as a whole percent of total (0 when total is not positive), for progress bars of 100.
     */
    public static int calculatePercent(int part, int total) {
        if (total <= 0) {
            return 0;
        }
        return (int) ((long) part * 100 / total);
    }

    /**
     * Feeds the first 8 KB of the file to the UTF-8 and escape-sequence probers. Returns the name of
     * the one that is sure, else of the more confident one above 0.2, else null (also when the file
     * is empty or unreadable).
     */
    public static String detectCharset(File file) {
        byte[] buf = new byte[8192];
        int len;
        try (InputStream in = new FileInputStream(file)) {
            len = in.read(buf);
        } catch (IOException e) {
            return null;
        }
        // The probers need at least one byte.
        if (len <= 0) {
            return null;
        }
        CharsetProber best = null;
        for (CharsetProber prober : new CharsetProber[]{new Utf8Prober(), new EscCharsetProber()}) {
            CharsetProber.ProbingState state = prober.handleData(buf, 0, len);
            if (state == CharsetProber.ProbingState.FOUND_IT) {
                return prober.getCharsetName();
            }
            if (state == CharsetProber.ProbingState.DETECTING
                    && (best == null || prober.getConfidence() > best.getConfidence())) {
                best = prober;
            }
        }
        return best != null && best.getConfidence() > 0.2f ? best.getCharsetName() : null;
    }
}
