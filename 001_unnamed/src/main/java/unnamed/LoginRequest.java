/*
 * Builds the login message. The constructor reads the IMEI, language, country and network codes
 * from PropertyManager. buildPayload packs them into a fixed byte layout, prefixes four bytes of
 * its SHA-1 hash and Base64-encodes the result.
 */
package unnamed;

import control.PropertyManager;

public final class LoginRequest extends EncodedMessage {

	private String language = null;
	private short mcc = -1;
	private short mnc = -1;

	/**
	 * A non-numeric IMEI, country code or network code throws ConfigException.
	 */
	public LoginRequest(final String mode) throws ConfigException {
		super(mode);
		kind = "O";
		String imei = PropertyManager.getInstance().getImei();
		try {
			accountId = Long.parseLong(imei);
		} catch (Exception e) {
			throw new ConfigException(StringTable.get(43));
		}
		language = PropertyManager.getInstance().getLanguageCode();
		String mccStr = PropertyManager.getInstance().getMobileCountryCode();
		try {
			mcc = Short.parseShort(mccStr);
		} catch (Exception e) {
			throw new ConfigException(StringTable.get(38));
		}
		String mncStr = PropertyManager.getInstance().getMobileNetworkCode();
		try {
			mnc = Short.parseShort(mncStr);
		} catch (Exception e) {
			throw new ConfigException(StringTable.get(38));
		}
	}

	protected final String buildPayload() {
		// Layout: 0x01, 8-byte account id, 0x03 0x02, 2 language bytes, 0x02, 2-byte country code,
		// 0x0C, 2-byte network code, 0x00, then random bytes to the end.
		byte[] data = new byte[payloadLength];
		data[0] = (byte) 0x01;
		byte[] acc = MiscUtils.hexToBytes(MiscUtils.longToHex(accountId));
		System.arraycopy(acc, 0, data, 1, 8);
		data[9] = (byte) 0x03;
		data[10] = (byte) 0x02;
		byte[] cl = language.getBytes();
		System.arraycopy(cl, 0, data, 11, 2);
		data[13] = (byte) 0x02;
		byte[] av = MiscUtils.hexToBytes(MiscUtils.shortToHex(mcc));
		System.arraycopy(av, 0, data, 14, 2);
		data[16] = (byte) 0x0C;
		byte[] bv = MiscUtils.hexToBytes(MiscUtils.shortToHex(mnc));
		System.arraycopy(bv, 0, data, 17, 2);
		data[19] = (byte) 0x00;
		byte[] uuid = randomBytes(payloadLength - 20);
		System.arraycopy(uuid, 0, data, 20, data.length - 20);
		// first 4 bytes of the SHA-1 hash precede the payload
		byte[] hash = BinaryElementReader.sha1(data);
		// bufferSize is payloadLength + 4; e.g. 110 payload bytes give 114, which Base64 turns
		// into 152 characters.
		byte[] res = new byte[bufferSize];
		System.arraycopy(hash, 0, res, 0, 4);
		System.arraycopy(data, 0, res, 4, payloadLength);
		return Base64.encode(res);
	}

	public final String getVersion() {
		return "4";
	}

}
