/*
 * Builds the text form of an outgoing message: a fixed header from the inherited fields, followed
 * by the subclass's payload.
 */
package unnamed;

import java.util.Random;

public abstract class EncodedMessage extends BaseMessage {

	private String mode = null;

	/**
	 * Only "F" and "P" are kept; any other mode becomes "P".
	 */
	public EncodedMessage(String pmode) {
		prefix = "PAI";
		if (pmode.equals("F")
				|| pmode.equals("P")) {
			mode = pmode;
		} else {
			mode = "P";
		}
		suffix = "Q";
	}

	/**
	 * E.g. a LoginRequest in mode P yields "PAIP QO4" followed by its payload.
	 */
	public final String encode() {
		StringBuffer sb = new StringBuffer();
		StringBuffer prefixbuffer = new StringBuffer();
		prefixbuffer.append(prefix);
		prefixbuffer.append(mode);
		prefixbuffer.append(separator);
		prefixbuffer.append(suffix);
		prefixbuffer.append(kind);
		prefixbuffer.append(getVersion());
		sb.append(prefixbuffer.toString());
		sb.append(buildPayload());
		return sb.toString();
	}

	protected abstract String buildPayload();

	protected static byte[] randomBytes(int len) {
		byte[] tmp = new byte[len];

		Random r = new Random();
		for (int i = 0; i < tmp.length; i++) {
			// Each byte is 0..15.
			tmp[i] = (byte) r.nextInt(16);
		}
		return tmp;
	}
}
