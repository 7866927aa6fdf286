package charset;

/**
 * Names of the charsets the probers report; each is one Charset.forName accepts.
 */
public class CharsetConstants {
	public static final String CHARSET_UTF8 = "UTF-8";
	// the one escape-sequence charset EscStateModel describes
	public static final String CHARSET_ESC = "ISO-2022-JP";
}
