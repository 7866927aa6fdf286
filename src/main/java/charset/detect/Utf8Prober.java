/*
 * Checks input for UTF-8: each byte goes through a CodingStateMachine on the UTF-8 model, which
 * ends probing on an invalid or decisive sequence, and each completed character is fed to a
 * single-character and a two-character distribution, whose higher confidence is the prober's.
 * Input may arrive in blocks, so lastBytes keeps the previous block's last byte for a character
 * that completes on the first byte of the next block.
 */
package charset.detect;

import charset.CharsetConstants;
import charset.detect.distribution.TwoCharDistribution;
import charset.detect.frequency.CharDistribution;
import charset.detect.statemachine.CodingStateMachine;
import charset.detect.statemachine.StateMachineModel;
import charset.detect.statemachine.Utf8StateModel;

import java.util.Arrays;

public class Utf8Prober extends CharsetProber {
	private CodingStateMachine stateMachine;
	private CharDistribution charDistribution;
	private TwoCharDistribution twoCharDistribution;

	private ProbingState state;

	private static final StateMachineModel utf8Model = new Utf8StateModel();

	private byte[] lastBytes;

	public Utf8Prober() {
		stateMachine = new CodingStateMachine(utf8Model);

		charDistribution = new CharDistribution();

		twoCharDistribution = new TwoCharDistribution();

		lastBytes = new byte[2];

		reset();
	}

	@Override
	public String getCharsetName() {
		return CharsetConstants.CHARSET_UTF8;
	}

	@Override
	public float getConfidence() {
		return Math.max(charDistribution.getConfidence(), twoCharDistribution.getConfidence());
	}

	@Override
	public ProbingState getState() {
		return state;
	}

	@Override
	public ProbingState handleData(byte[] buf, int offset, int length) {
		int end = (offset + length);
		for (int i = offset; i < end; ++i) {
			int codingState = stateMachine.nextState(buf[i]);

			if (codingState == 1) {
				state = ProbingState.NOT_ME;
				break;
			} else if (codingState == 2) {
				state = ProbingState.FOUND_IT;
				break;
			} else if (codingState == 0) {
				int charLen = stateMachine.getCurrentCharLen();

				// the first character may start in the previous block
				if (i == offset) {
					lastBytes[1] = buf[offset];

					// lastBytes now holds the previous block's final byte, then this byte, so a
					// two-byte character is fed from index 0 and a one-byte character from index
					// 1.
					charDistribution.feed(lastBytes, 2 - charLen, charLen);
					twoCharDistribution.feed(lastBytes, 0, charLen);
				} else {
					// A character completing at i began at i + 1 - charLen; a two-byte one ending
					// at 10 starts at 9.
					charDistribution.feed(buf, i + 1 - charLen, charLen);
					twoCharDistribution.feed(buf, i - 1, charLen);
				}
			}
		}

		lastBytes[0] = buf[end - 1];

		if (state == ProbingState.DETECTING) {
			// FOUND_IT needs both enough data and confidence above 0.95; otherwise the state stays
			// DETECTING.
			if (charDistribution.hasEnoughData() && (getConfidence() > 0.95f)) {
				state = ProbingState.FOUND_IT;
			}
		}

		return state;
	}

	@Override
	public void reset() {
		stateMachine.reset();

		state = ProbingState.DETECTING;

		charDistribution.reset();

		twoCharDistribution.reset();

		Arrays.fill(lastBytes, (byte) 0);
	}
}
