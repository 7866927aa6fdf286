/*
 * Packs small values into int table words and reads them back: the static pack methods build the
 * words, and getEntry picks a word and shifts out one value.
 */
package charset.detect.statemachine;

public class StateModel {
	private int indexShift;
	private int shiftMask;
	private int bitShift;
	private int unitMask;
	private int[] table;
	
	public StateModel(
			int indexShift, int shiftMask,
			int bitShift, int unitMask,
			int[] table
			) {
		this.indexShift = indexShift;
		this.shiftMask = shiftMask;
		this.bitShift = bitShift;
		this.unitMask = unitMask;
		this.table = table;
	}
	
	public static int packTwo(int l1, int l2) {
		return l1 | (l2 << 16);
	}
	
	public static int packEight(
			int l0, int l1, int l2, int l3,
			int l4, int l5, int l6, int l7
			) {
		// Values go in low first, four bits each: l0 at bit 0, l1 at bit 4, up to l7 at bit 28.
		return packQuad(l0 | (l1 << 4), (l3 << 4) | l2, (l5 << 4) | l4, (l7 << 4) | l6);
	}
	
	public static int packQuad(int l1, int l2, int l3, int l4) {
		return packTwo(l1 | (l2 << 8), (l4 << 8) | l3);
	}

	// reads one packed value out of the table
	public int getEntry(int index) {
		int longEntry = table[index >> indexShift];
		return (longEntry >> ((index & shiftMask) << bitShift)) & unitMask;
	}
}
