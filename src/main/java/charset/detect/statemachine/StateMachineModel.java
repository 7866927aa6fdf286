package charset.detect.statemachine;

/**
 * One coding state machine: a byte-class table, a state table indexed by state * classCount +
 * class, and the character length each lead class starts. States 0, 1 and 2 are start, error and
 * found.
 */
public class StateMachineModel {
	private StateModel classTable;
	private int classCount;
	private StateModel stateTable;
	private int[] charLenTable;
	private String name;

	public StateMachineModel(StateModel classTable, int classCount, StateModel stateTable, int[] charLenTable,
			String name) {
		this.classTable = classTable;
		this.classCount = classCount;
		this.stateTable = stateTable;
		this.charLenTable = charLenTable;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getClassId(byte b) {
		return classTable.getEntry(b & 0xFF);
	}

	public int getCharLen(int cls) {
		return charLenTable[cls];
	}

	public int getNextState(int cls, int state) {
		return stateTable.getEntry(state * classCount + cls);
	}
}
