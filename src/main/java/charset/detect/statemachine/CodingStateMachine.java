/*
 * Runs a StateMachineModel one byte at a time: nextState looks up the byte's class and the next
 * state, and when leaving state 0 it records the starting byte's character length, which
 * getCurrentCharLen reports.
 */
package charset.detect.statemachine;

public class CodingStateMachine {
	protected StateMachineModel model;
	protected int state;
	protected int byteCount;
	protected int charLen;

	public CodingStateMachine(StateMachineModel model) {
		this.model = model;

		state = 0;
	}

	public String getCharsetName() {
		return model.getName();
	}

	public int getCurrentCharLen() {
		return charLen;
	}

	public int nextState(byte value) {
		int byteCls = model.getClassId(value);

		// a new character starts in the start state
		if (state == 0) {
			byteCount = 0;

			charLen = model.getCharLen(byteCls);
		}

		state = model.getNextState(byteCls, state);

		byteCount += 1;

		return state;
	}

	public void reset() {
		state = 0;
	}
}
