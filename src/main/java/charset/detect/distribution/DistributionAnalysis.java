/*
 * Base for measuring how many fed characters fall in a frequent set: feed asks the subclass's
 * getOrder to rank each two-byte character, and a character counts as good when its order indexes
 * charFreq with a value below 512.
 */
package charset.detect.distribution;

public abstract class DistributionAnalysis {
	private int totalChars;
	private int goodChars;
	protected int[] charFreq;
	protected float typicalRatio;

	public DistributionAnalysis() {
		reset();
	}

	public float getConfidence() {
		if ((totalChars > 0) && (goodChars > 4)) {
			if (totalChars != goodChars) {
				// With 90 good of 100 and a ratio of 0.05: 90 / 10 * 0.05 = 0.45; when every
				// character is good, the result is 0.99.
				float val = ((float) goodChars / (totalChars - goodChars)) * typicalRatio;
				if (val < 0.99f) {
					return val;
				}
			}

			return 0.99f;
		}

		return 0.01f;
	}

	protected abstract int getOrder(byte[] buf, int offset);

	public boolean hasEnoughData() {
		return (totalChars > 1024);
	}

	public void feed(byte[] buf, int offset, int length) {
		int order;

		if (length == 2) {
			order = getOrder(buf, offset);
		} else {
			order = -1;
		}

		if (order >= 0) {
			totalChars += 1;
			// characters whose order falls within the frequent range count as good
			if ((order < charFreq.length) && (512 > charFreq[order])) {
				goodChars += 1;
			}
		}
	}

	public void reset() {
		totalChars = 0;
		goodChars = 0;
	}
}
