/*
 * Holds header fields shared by message subclasses and, once per class load, sizes the binary
 * buffer from the configured message length.
 */
package unnamed;

import control.ConfigurationManager;

public abstract class BaseMessage {

	protected static int payloadLength = -1;
	protected static int bufferSize = -1;
	static {
		int messageLength = ConfigurationManager.getInstance()
				.getMessageLength();
		// E.g. length 160 gives (160-8)*3/4 = 114 buffer bytes and a 110-byte payload; 8 covers
		// the header EncodedMessage writes, and 3/4 undoes Base64 growth.
		bufferSize = (messageLength-8) * 3 / 4;
		payloadLength = bufferSize - 4;
	}
	protected String prefix = null;
	protected String separator = null;
	protected String suffix = null;
	protected String kind = null;
	private String protocolVersion = null;
	protected long accountId = -1;

	public BaseMessage() {
		separator = " ";
		protocolVersion = "1";
	}

	public String getVersion() {
		return protocolVersion;
	}
}
