package charset.detect.statemachine;

import charset.CharsetConstants;

/**
 * ISO-2022-JP: the escape sequences ESC ( B, ESC ( J, ESC $ @ and ESC $ B. Classes 0 any other
 * 7-bit byte, 1 ESC, 2 '$', 3 '(', 4 '@', 5 'B', 6 'J', 7 bytes 80-ff. State 3 follows ESC, 4 ESC $
 * and 5 ESC (; a complete sequence returns to the start as one three-byte character, and any
 * other sequence or an 8-bit byte is an error.
 */
public class EscStateModel extends StateMachineModel {
	private static final int[] classTable = {
			StateModel.packEight(0, 0, 0, 0, 0, 0, 0, 0), // 00 - 07
			StateModel.packEight(0, 0, 0, 0, 0, 0, 0, 0), // 08 - 0f
			StateModel.packEight(0, 0, 0, 0, 0, 0, 0, 0), // 10 - 17
			StateModel.packEight(0, 0, 0, 1, 0, 0, 0, 0), // 18 - 1f
			StateModel.packEight(0, 0, 0, 0, 2, 0, 0, 0), // 20 - 27
			StateModel.packEight(3, 0, 0, 0, 0, 0, 0, 0), // 28 - 2f
			StateModel.packEight(0, 0, 0, 0, 0, 0, 0, 0), // 30 - 37
			StateModel.packEight(0, 0, 0, 0, 0, 0, 0, 0), // 38 - 3f
			StateModel.packEight(4, 0, 5, 0, 0, 0, 0, 0), // 40 - 47
			StateModel.packEight(0, 0, 6, 0, 0, 0, 0, 0), // 48 - 4f
			StateModel.packEight(0, 0, 0, 0, 0, 0, 0, 0), // 50 - 57
			StateModel.packEight(0, 0, 0, 0, 0, 0, 0, 0), // 58 - 5f
			StateModel.packEight(0, 0, 0, 0, 0, 0, 0, 0), // 60 - 67
			StateModel.packEight(0, 0, 0, 0, 0, 0, 0, 0), // 68 - 6f
			StateModel.packEight(0, 0, 0, 0, 0, 0, 0, 0), // 70 - 77
			StateModel.packEight(0, 0, 0, 0, 0, 0, 0, 0), // 78 - 7f
			StateModel.packEight(7, 7, 7, 7, 7, 7, 7, 7), // 80 - 87
			StateModel.packEight(7, 7, 7, 7, 7, 7, 7, 7), // 88 - 8f
			StateModel.packEight(7, 7, 7, 7, 7, 7, 7, 7), // 90 - 97
			StateModel.packEight(7, 7, 7, 7, 7, 7, 7, 7), // 98 - 9f
			StateModel.packEight(7, 7, 7, 7, 7, 7, 7, 7), // a0 - a7
			StateModel.packEight(7, 7, 7, 7, 7, 7, 7, 7), // a8 - af
			StateModel.packEight(7, 7, 7, 7, 7, 7, 7, 7), // b0 - b7
			StateModel.packEight(7, 7, 7, 7, 7, 7, 7, 7), // b8 - bf
			StateModel.packEight(7, 7, 7, 7, 7, 7, 7, 7), // c0 - c7
			StateModel.packEight(7, 7, 7, 7, 7, 7, 7, 7), // c8 - cf
			StateModel.packEight(7, 7, 7, 7, 7, 7, 7, 7), // d0 - d7
			StateModel.packEight(7, 7, 7, 7, 7, 7, 7, 7), // d8 - df
			StateModel.packEight(7, 7, 7, 7, 7, 7, 7, 7), // e0 - e7
			StateModel.packEight(7, 7, 7, 7, 7, 7, 7, 7), // e8 - ef
			StateModel.packEight(7, 7, 7, 7, 7, 7, 7, 7), // f0 - f7
			StateModel.packEight(7, 7, 7, 7, 7, 7, 7, 7)  // f8 - ff
	};

	private static final int[] stateTable = {
			StateModel.packEight(0, 3, 0, 0, 0, 0, 0, 1), // state 0
			StateModel.packEight(1, 1, 1, 1, 1, 1, 1, 1), // state 1
			StateModel.packEight(2, 2, 2, 2, 2, 2, 2, 2), // state 2
			StateModel.packEight(1, 1, 4, 5, 1, 1, 1, 1), // state 3
			StateModel.packEight(1, 1, 1, 1, 0, 0, 1, 1), // state 4
			StateModel.packEight(1, 1, 1, 1, 1, 0, 0, 1)  // state 5
	};

	private static final int[] charLenTable = { 1, 3, 1, 1, 1, 1, 1, 0 };

	public EscStateModel() {
		super(new StateModel(3, 7, 2, 0xF, classTable), 8, new StateModel(3, 7, 2, 0xF, stateTable), charLenTable,
				CharsetConstants.CHARSET_ESC);
	}
}
