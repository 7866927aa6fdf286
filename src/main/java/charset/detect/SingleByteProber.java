/*
 * Scores how well a byte stream fits one single-byte charset described by a SequenceModel.
 * handleData maps each byte to a frequency order, counts frequent characters and adjacent frequent
 * pairs, and tallies each pair's precedence category. getConfidence combines these counts, and
 * handleData turns the score into FOUND_IT or NOT_ME once more than 1024 pairs are seen.
 */
package charset.detect;

import charset.detect.model.SequenceModel;

public class SingleByteProber extends CharsetProber {
	private int[] freqCounts;
	private short lastOrder;

	private ProbingState state;
	private SequenceModel model;
	private CharsetProber fallbackProber;

	private int totalSequences;
	private int totalChars;
	private int freqChars;

	private boolean reversed;

	public SingleByteProber(SequenceModel model) {
		this.model = model;
		this.reversed = false;
		this.fallbackProber = null;

		freqCounts = new int[4];

		reset();
	}

	public SingleByteProber(SequenceModel model, boolean reversed, CharsetProber fallbackProber) {
		this.model = model;
		this.reversed = reversed;
		this.fallbackProber = fallbackProber;

		freqCounts = new int[4];

		reset();
	}

	@Override
	public String getCharsetName() {
		// With a fallback prober, its name is reported, though scoring still uses this model.
		if (fallbackProber == null) {
			return model.getCharsetName();
		}

		return fallbackProber.getCharsetName();
	}

	@Override
	public float getConfidence() {
		if (totalSequences > 0) {
			// Example: 600 of 1000 pairs in category 3, a typical ratio of 0.8 and 900 frequent
			// among 1000 characters give 0.6 / 0.8 * 0.9 = 0.675.
			float confidence = (freqCounts[3] / (float) totalSequences) / model.getTypicalRatio() * freqChars
					/ totalChars;
			return confidence >= 1.0f ? 0.99f : confidence;
		}

		return 0.01f;
	}

	@Override
	public ProbingState getState() {
		return state;
	}

	@Override
	public ProbingState handleData(byte[] buf, int offset, int length) {
		int end = (offset + length);
		for (int i = offset; i < end; ++i) {
			short order = model.getOrder(buf[i]);

			if (order < 250) {
				totalChars++;
			}

			if (order < 64) {
				freqChars++;

				// lastOrder carries over between handleData calls, so a pair can span two buffers;
				// after reset it is 255, so the first byte never forms a pair.
				if (lastOrder < 64) {
					totalSequences++;

					if (!reversed) {
						// getPrecedence must return 0 to 3 to index freqCounts; reversed swaps
						// which byte of the pair counts as first.
						freqCounts[model.getPrecedence(lastOrder * 64 + order)]++;
					} else {
						freqCounts[model.getPrecedence((order * 64 + lastOrder))]++;
					}
				}
			}

			lastOrder = order;
		}

		if (state == ProbingState.DETECTING) {
			if (totalSequences > 1024) {
				float conf = getConfidence();

				if (conf > 0.95f) {
					state = ProbingState.FOUND_IT;
				} else if (conf < 0.05f) {
					state = ProbingState.NOT_ME;
				}
			}
		}

		return state;
	}

	@Override
	public void reset() {
		state = ProbingState.DETECTING;
		lastOrder = 255;

		for (int i = 0; i < 4; ++i) {
			freqCounts[i] = 0;
		}
		totalSequences = 0;
		totalChars = 0;
		freqChars = 0;
	}
}
