package charset.detect;

/**
 * Base of the probers: each is fed blocks of bytes and says whether they are in its charset.
 */
public abstract class CharsetProber {

	public enum ProbingState {
		DETECTING, FOUND_IT, NOT_ME
	}

	public abstract String getCharsetName();

	public abstract float getConfidence();

	public abstract ProbingState getState();

	/**
	 * Feeds length bytes of buf from offset; length must be at least one.
	 */
	public abstract ProbingState handleData(byte[] buf, int offset, int length);

	public abstract void reset();
}
