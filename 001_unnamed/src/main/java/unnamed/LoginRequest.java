package unnamed;

import control.PropertyManager;

public final class LoginRequest extends EncodedMessage {

	private String clientId = null;
	private short majorVersion = -1;
	private short minorVersion = -1;

	public LoginRequest(final String mode) throws ConfigException {
		super(mode);
		kind = "O";
		String imei = PropertyManager.getInstance().getImei();
		try {
			accountId = Long.parseLong(imei);
		} catch (Exception e) {
			throw new ConfigException(StringTable.get(43));
		}
		clientId = PropertyManager.getInstance().getLanguageCode();
		String mcc = PropertyManager.getInstance().getMobileCountryCode();
		try {
			majorVersion = Short.parseShort(mcc);
		} catch (Exception e) {
			throw new ConfigException(StringTable.get(38));
		}
		String mnc = PropertyManager.getInstance().getMobileNetworkCode();
		try {
			minorVersion = Short.parseShort(mnc);
		} catch (Exception e) {
			throw new ConfigException(StringTable.get(38));
		}
	}

	protected final String buildPayload() {
		byte[] data = new byte[payloadLength];
		data[0] = (byte) 0x01;
		byte[] acc = MiscUtils.hexToBytes(MiscUtils.longToHex(accountId));
		System.arraycopy(acc, 0, data, 1, 8);
		data[9] = (byte) 0x03;
		data[10] = (byte) 0x02;
		byte[] cl = clientId.getBytes();
		System.arraycopy(cl, 0, data, 11, 2);
		data[13] = (byte) 0x02;
		byte[] av = MiscUtils.hexToBytes(MiscUtils.shortToHex(majorVersion));
		System.arraycopy(av, 0, data, 14, 2);
		data[16] = (byte) 0x0C;
		byte[] bv = MiscUtils.hexToBytes(MiscUtils.shortToHex(minorVersion));
		System.arraycopy(bv, 0, data, 17, 2);
		data[19] = (byte) 0x00;
		byte[] uuid = randomBytes(payloadLength - 20);
		System.arraycopy(uuid, 0, data, 20, data.length - 20);
		// first 4 bytes of the SHA-1 hash precede the payload
		byte[] hash = BinaryElementReader.sha1(data);
		byte[] res = new byte[bufferSize];
		System.arraycopy(hash, 0, res, 0, 4);
		System.arraycopy(data, 0, res, 4, payloadLength);
		return Base64.encode(res);
	}

	public final String getVersion() {
		return "4";
	}

}
