package charset.detect.statemachine;

import charset.CharsetConstants;

/**
 * UTF-8: classes 0 ASCII, 1 to 3 continuation bytes 80-8f, 90-9f and a0-bf, 4 a two-byte lead,
 * 5 e0, 6 other three-byte leads, 7 ed, 8 f0, 9 f1-f3, 10 f4, 11 never valid. States 3 to 5 wait
 * for one to three continuation bytes; 6 to 9 check the second byte after e0, ed, f0 and f4, so
 * overlong forms, surrogates and code points past 10ffff are errors.
 */
public class Utf8StateModel extends StateMachineModel {
	private static final int[] classTable = {
			StateModel.packEight(0, 0, 0, 0, 0, 0, 0, 0), // 00 - 07
			StateModel.packEight(0, 0, 0, 0, 0, 0, 0, 0), // 08 - 0f
			StateModel.packEight(0, 0, 0, 0, 0, 0, 0, 0), // 10 - 17
			StateModel.packEight(0, 0, 0, 0, 0, 0, 0, 0), // 18 - 1f
			StateModel.packEight(0, 0, 0, 0, 0, 0, 0, 0), // 20 - 27
			StateModel.packEight(0, 0, 0, 0, 0, 0, 0, 0), // 28 - 2f
			StateModel.packEight(0, 0, 0, 0, 0, 0, 0, 0), // 30 - 37
			StateModel.packEight(0, 0, 0, 0, 0, 0, 0, 0), // 38 - 3f
			StateModel.packEight(0, 0, 0, 0, 0, 0, 0, 0), // 40 - 47
			StateModel.packEight(0, 0, 0, 0, 0, 0, 0, 0), // 48 - 4f
			StateModel.packEight(0, 0, 0, 0, 0, 0, 0, 0), // 50 - 57
			StateModel.packEight(0, 0, 0, 0, 0, 0, 0, 0), // 58 - 5f
			StateModel.packEight(0, 0, 0, 0, 0, 0, 0, 0), // 60 - 67
			StateModel.packEight(0, 0, 0, 0, 0, 0, 0, 0), // 68 - 6f
			StateModel.packEight(0, 0, 0, 0, 0, 0, 0, 0), // 70 - 77
			StateModel.packEight(0, 0, 0, 0, 0, 0, 0, 0), // 78 - 7f
			StateModel.packEight(1, 1, 1, 1, 1, 1, 1, 1), // 80 - 87
			StateModel.packEight(1, 1, 1, 1, 1, 1, 1, 1), // 88 - 8f
			StateModel.packEight(2, 2, 2, 2, 2, 2, 2, 2), // 90 - 97
			StateModel.packEight(2, 2, 2, 2, 2, 2, 2, 2), // 98 - 9f
			StateModel.packEight(3, 3, 3, 3, 3, 3, 3, 3), // a0 - a7
			StateModel.packEight(3, 3, 3, 3, 3, 3, 3, 3), // a8 - af
			StateModel.packEight(3, 3, 3, 3, 3, 3, 3, 3), // b0 - b7
			StateModel.packEight(3, 3, 3, 3, 3, 3, 3, 3), // b8 - bf
			StateModel.packEight(11, 11, 4, 4, 4, 4, 4, 4), // c0 - c7
			StateModel.packEight(4, 4, 4, 4, 4, 4, 4, 4), // c8 - cf
			StateModel.packEight(4, 4, 4, 4, 4, 4, 4, 4), // d0 - d7
			StateModel.packEight(4, 4, 4, 4, 4, 4, 4, 4), // d8 - df
			StateModel.packEight(5, 6, 6, 6, 6, 6, 6, 6), // e0 - e7
			StateModel.packEight(6, 6, 6, 6, 6, 7, 6, 6), // e8 - ef
			StateModel.packEight(8, 9, 9, 9, 10, 11, 11, 11), // f0 - f7
			StateModel.packEight(11, 11, 11, 11, 11, 11, 11, 11)  // f8 - ff
	};

	private static final int[] stateTable = {
			StateModel.packEight(0, 1, 1, 1, 3, 6, 4, 7), // 0-7
			StateModel.packEight(8, 5, 9, 1, 1, 1, 1, 1), // 8-15
			StateModel.packEight(1, 1, 1, 1, 1, 1, 1, 1), // 16-23
			StateModel.packEight(2, 2, 2, 2, 2, 2, 2, 2), // 24-31
			StateModel.packEight(2, 2, 2, 2, 1, 0, 0, 0), // 32-39
			StateModel.packEight(1, 1, 1, 1, 1, 1, 1, 1), // 40-47
			StateModel.packEight(1, 3, 3, 3, 1, 1, 1, 1), // 48-55
			StateModel.packEight(1, 1, 1, 1, 1, 4, 4, 4), // 56-63
			StateModel.packEight(1, 1, 1, 1, 1, 1, 1, 1), // 64-71
			StateModel.packEight(1, 1, 1, 3, 1, 1, 1, 1), // 72-79
			StateModel.packEight(1, 1, 1, 1, 1, 3, 3, 1), // 80-87
			StateModel.packEight(1, 1, 1, 1, 1, 1, 1, 1), // 88-95
			StateModel.packEight(1, 1, 4, 4, 1, 1, 1, 1), // 96-103
			StateModel.packEight(1, 1, 1, 1, 1, 4, 1, 1), // 104-111
			StateModel.packEight(1, 1, 1, 1, 1, 1, 1, 1)  // 112-119
	};

	private static final int[] charLenTable = { 1, 0, 0, 0, 2, 3, 3, 3, 4, 4, 4, 0 };

	public Utf8StateModel() {
		super(new StateModel(3, 7, 2, 0xF, classTable), 12, new StateModel(3, 7, 2, 0xF, stateTable), charLenTable,
				CharsetConstants.CHARSET_UTF8);
	}
}
