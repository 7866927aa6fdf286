package charset.detect.model;

/**
 * A single-byte language model: the frequency order of each byte (below 64 frequent letters, 250
 * and above symbols), the category 0 to 3 of each pair of frequent letters (index prev * 64 + cur,
 * 3 the likely pairs) and the share of category 3 pairs in typical text.
 */
public class SequenceModel {
	private short[] charToOrderMap;
	private byte[] precedenceMatrix;
	private float typicalRatio;
	private String charsetName;

	public SequenceModel(short[] charToOrderMap, byte[] precedenceMatrix, float typicalRatio, String charsetName) {
		this.charToOrderMap = charToOrderMap;
		this.precedenceMatrix = precedenceMatrix;
		this.typicalRatio = typicalRatio;
		this.charsetName = charsetName;
	}

	public short getOrder(byte b) {
		return charToOrderMap[b & 0xFF];
	}

	public int getPrecedence(int i) {
		return precedenceMatrix[i];
	}

	public float getTypicalRatio() {
		return typicalRatio;
	}

	public String getCharsetName() {
		return charsetName;
	}
}
