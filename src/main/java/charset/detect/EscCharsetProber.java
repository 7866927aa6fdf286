/*
 * Detects an escape-sequence encoding by running each byte through a CodingStateMachine built from
 * the shared EscStateModel, counting completed multibyte sequences and stopping at the first
 * NOT_ME or FOUND_IT result. reset clears the machine, the count and the state together, and must
 * run before probing new input.
 */
package charset.detect;

import charset.CharsetConstants;
import charset.detect.statemachine.CodingStateMachine;
import charset.detect.statemachine.EscStateModel;
import charset.detect.statemachine.StateMachineModel;

public class EscCharsetProber extends CharsetProber {
	private ProbingState state;
	private CodingStateMachine stateMachine;
	private int detectedCount = 0;
	private static final StateMachineModel model = new EscStateModel();

	public EscCharsetProber() {
		stateMachine = new CodingStateMachine(model);
		reset();
	}

	@Override
	public String getCharsetName() {
		return CharsetConstants.CHARSET_ESC;
	}

	@Override
	public float getConfidence() {
		// Each detected sequence halves the remaining doubt: 2 sequences give 1 - 0.99 * 0.25 =
		// 0.7525, and 5 give 1 - 0.99 / 32 ≈ 0.969, the first count above handleData's 0.95
		// threshold.
		if (detectedCount < 6) {
			float unDetectedRatio = 0.99f;

			for (int i = 0; i < detectedCount; ++i) {
				unDetectedRatio *= 0.5f;
			}

			return 1 - unDetectedRatio;
		} else {
			return 0.99f;
		}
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
				// Only characters of two or more bytes count, so single-byte text never raises the
				// confidence.
				if (stateMachine.getCurrentCharLen() >= 2) {
					++detectedCount;
				}
			}
		}

		if (state == ProbingState.DETECTING) {
			if (getConfidence() > 0.95f) {
				state = ProbingState.FOUND_IT;
			}
		}

		return state;
	}

	@Override
	public void reset() {
		stateMachine.reset();
		detectedCount = 0;
		state = ProbingState.DETECTING;
	}

}
