package charset.detect.distribution;

/**
 * Scores two-byte UTF-8 characters (U+0080 to U+07FF) as signs other than letters, the text
 * CharDistribution does not judge. No frequency data exists, so the rank comes from the Unicode
 * category: punctuation, symbols, spaces and combining marks rank 0 and count as good; letters,
 * controls and unassigned code points rank 512.
 */
public class TwoCharDistribution extends DistributionAnalysis {

	public TwoCharDistribution() {
		charFreq = new int[0x800 - 0x80];
		for (int i = 0; i < charFreq.length; i++) {
			int type = Character.getType(0x80 + i);
			charFreq[i] = Character.isLetter(0x80 + i) || type == Character.CONTROL || type == Character.FORMAT
					|| type == Character.UNASSIGNED ? 512 : 0;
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
