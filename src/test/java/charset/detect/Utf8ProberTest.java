/*
 * Feeds each byte sequence that is not valid UTF-8 to a new Utf8Prober and expects NOT_ME. It then
 * expects EscCharsetProber to reject a short escape input as well.
 */
package charset.detect;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Utf8ProberTest {

	@Test
	public void invalidSequencesRuleUtf8Out() {
		// an overlong '/', an encoded surrogate, a byte never valid
		byte[][] cases = { { 'a', (byte) 0xC0, (byte) 0xAF }, { (byte) 0xED, (byte) 0xA0, (byte) 0x80 }, { (byte) 0xFF } };
		for (byte[] bytes : cases) {
			assertEquals(CharsetProber.ProbingState.NOT_ME, new Utf8Prober().handleData(bytes, 0, bytes.length));
		}
		byte[] escape = { 0x1B, '$', 'B', (byte) 0xA4 };
		assertEquals(CharsetProber.ProbingState.NOT_ME, new EscCharsetProber().handleData(escape, 0, escape.length));
	}
}
