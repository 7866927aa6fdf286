package charset.detect.frequency;

import charset.detect.distribution.DistributionAnalysis;

/**
 * Scores two-byte UTF-8 characters (U+0080 to U+07FF) as letters. No frequency data exists, so
 * the rank comes from the Unicode category: lower-case letters rank 0, other letters 256 and
 * everything else 512, so only letters count as good.
 */
public class CharDistribution extends DistributionAnalysis {

	public CharDistribution() {
		charFreq = new int[0x800 - 0x80];
		for (int i = 0; i < charFreq.length; i++) {
			int type = Character.getType(0x80 + i);
			charFreq[i] = type == Character.LOWERCASE_LETTER ? 0 : Character.isLetter(0x80 + i) ? 256 : 512;
		}
		typicalRatio = 0.9f;
	}

	/**
	 * The code point minus 0x80 of the two-byte character at offset.
	 */
	@Override
	protected int getOrder(byte[] buf, int offset) {
		return (((buf[offset] & 0x1F) << 6) | (buf[offset + 1] & 0x3F)) - 0x80;
	}
}
