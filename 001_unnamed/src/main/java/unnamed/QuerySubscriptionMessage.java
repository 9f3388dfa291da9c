/*
 * Gathers device and network identifiers when built and packs them into a fixed binary layout that
 * buildPayload returns as Base64. The constructor reads IMEI, language, country and network codes
 * and the subscriber number from PropertyManager, maps configuration flags to code bytes and
 * fetches a public id through PublicIdRequest. buildPayload then writes the fields, pads with
 * random bytes, prefixes four bytes of a SHA-1 digest and logs the values. An IMEI, MCC or MNC
 * that cannot be parsed stops construction; the network codes and the public id are optional.
 */
package unnamed;

import control.ConfigurationManager;
import control.PropertyManager;

import java.io.IOException;

public final class QuerySubscriptionMessage extends EncodedMessage {
    public QuerySubscriptionMessage(String aPrefix, byte aMode, boolean aSignUpFlag) throws ConfigException {
        super(aPrefix);
        language = null;
        msisdn = null;
        myNokiaKey = -1;
        keySignUp = -1;
        leadService = -1;
        mcc = -1;
        mnc = -1;
        networkMcc = -1;
        hasNetworkMcc = false;
        networkMnc = -1;
        hasNetworkMnc = false;
        publicId = null;
        kind = "U";
        String imei = PropertyManager.getInstance().getImei();
        try {
            // The IMEI must parse as a decimal long; a 15-digit IMEI fits, and any non-numeric
            // text ends construction with a ConfigException.
            accountId = Long.parseLong(imei);
        } catch (Exception exp) {
            throw new ConfigException(StringTable.get(38));
        }
        language = PropertyManager.getInstance().getLanguageCode();
        if (ConfigurationManager.getInstance().isDownloadableMidlet())
            keySignUp = 4;
        else
            keySignUp = aMode;
        String mccStr = PropertyManager.getInstance().getMobileCountryCode();
        try {
            mcc = Short.parseShort(mccStr);
        } catch (Exception exp) {
            throw new ConfigException(StringTable.get(38));
        }
        String mncStr = PropertyManager.getInstance().getMobileNetworkCode();
        try {
            mnc = Short.parseShort(mncStr);
        } catch (Exception exp) {
            throw new ConfigException(StringTable.get(38));
        }

        // A missing or unparsable network code only clears its flag, which later decides which
        // optional fields buildPayload writes.
        String netMccStr = PropertyManager.getInstance().getNetworkMcc();
        try {
            networkMcc = Short.parseShort(netMccStr);
            hasNetworkMcc = true;
        } catch (Exception exp) {
            hasNetworkMcc = false;
        }

        String netMncStr = PropertyManager.getInstance().getNetworkMnc();
        try {
            networkMnc = Short.parseShort(netMncStr);
            hasNetworkMnc = true;
        } catch (Exception exp) {
            hasNetworkMnc = false;
        }

        msisdn = PropertyManager.getInstance().getSubscriberNumber();
        // Sign-up with single-page registration gives key 1, sign-up otherwise 3, and no sign-up
        // 4.
        if (aSignUpFlag && ConfigurationManager.getInstance().isSinglePageRegistration())
            myNokiaKey = 1;
        else if (aSignUpFlag && !ConfigurationManager.getInstance().isSinglePageRegistration())
            myNokiaKey = 3;
        else if (!aSignUpFlag)
            myNokiaKey = 4;
        String promo = ConfigurationManager.getInstance().getPromotionText();
        if (promo != null) {
            // Names match ignoring case, and several names share a code, such as lifetools and
            // lifetools2 both giving 8. A promotion name not in this list leaves leadService at
            // -1, while no promotion at all gives 1.
            if ("maps".equalsIgnoreCase(promo))
                leadService = 2;
            else if ("music".equalsIgnoreCase(promo))
                leadService = 3;
            else if ("mail".equalsIgnoreCase(promo))
                leadService = 4;
            else if ("share".equalsIgnoreCase(promo))
                leadService = 7;
            else if ("lifetools".equalsIgnoreCase(promo))
                leadService = 8;
            else if ("lifetools2".equalsIgnoreCase(promo))
                leadService = 8;
            else if ("store".equalsIgnoreCase(promo))
                leadService = 9;
            else if ("nms".equalsIgnoreCase(promo))
                leadService = 6;
            else if ("nmshk".equalsIgnoreCase(promo))
                leadService = 6;
            else if ("chat".equalsIgnoreCase(promo))
                leadService = 10;
            else if ("cwm".equalsIgnoreCase(promo))
                leadService = 11;
            else if ("cwmindia".equalsIgnoreCase(promo))
                leadService = 11;
            else if ("cwmnew".equalsIgnoreCase(promo))
                leadService = 11;
        } else {
            leadService = 1;
        }
        // A failure to open or read leaves publicId null, and buildPayload then leaves its ten
        // bytes zero. The connection is closed only if it was opened.
        PublicIdRequest request = null;
        try {
            request = PublicIdRequest.create();
        } catch (Exception throwable) {
        }
        if (request != null)
            try {
                publicId = request.readPublicId();
            } catch (IOException ioexception) {
            }
        if (request != null)
            request.close();
    }

    protected final String buildPayload() {
        // Fixed offsets: 0x01 then the 8-byte account id at 1 to 8; 0x03, 0x02 and two language
        // bytes at 9 to 12; 0x07 and keySignUp at 13 to 14; 0x02 and the MCC at 15 to 17; 0x0c and
        // the MNC at 18 to 20; 0x04 and the SHA-1 of the subscriber number at 21 to 41; 0x05 and
        // myNokiaKey at 42 to 43; 0x08 and leadService at 44 to 45; 0x0f and the first ten digest
        // bytes of the public id at 46 to 56.
        byte payloadBytes[] = new byte[payloadLength];
        payloadBytes[0] = 0x01;
        byte bytes[] = MiscUtils.hexToBytes(MiscUtils.longToHex(accountId));
        System.arraycopy(bytes, 0, payloadBytes, 1, 8);
        payloadBytes[9] = 0x03;
        payloadBytes[10] = 0x02;
        // getBytes uses the platform default encoding; exactly two bytes are copied, so a language
        // code shorter than two bytes makes arraycopy throw.
        bytes = language.getBytes();
        System.arraycopy(bytes, 0, payloadBytes, 11, 2);
        payloadBytes[13] = 0x07;
        payloadBytes[14] = keySignUp;
        payloadBytes[15] = 0x02;
        bytes = MiscUtils.hexToBytes(MiscUtils.shortToHex(mcc));
        System.arraycopy(bytes, 0, payloadBytes, 16, 2);
        payloadBytes[18] = 0x0c;
        bytes = MiscUtils.hexToBytes(MiscUtils.shortToHex(mnc));
        System.arraycopy(bytes, 0, payloadBytes, 19, 2);
        payloadBytes[21] = 0x04;
        // The subscriber number is sent only as its 20-byte SHA-1 digest.
        byte msisdnBytes[] = msisdn.getBytes();
        bytes = BinaryElementReader.sha1(msisdnBytes);
        System.arraycopy(bytes, 0, payloadBytes, 22, 20);
        payloadBytes[42] = 0x05;
        payloadBytes[43] = myNokiaKey;
        payloadBytes[44] = 0x08;
        payloadBytes[45] = leadService;
        payloadBytes[46] = 0x0f;
        if (publicId != null) {
            bytes = BinaryElementReader.sha1(publicId);
            System.arraycopy(bytes, 0, payloadBytes, 47, 10);
        }
        // Optional network MCC/MNC fields, then a zero terminator and random padding
        if (!hasNetworkMcc && !hasNetworkMnc) {
            payloadBytes[57] = 0;
            bytes = randomBytes(payloadLength - 58);
            System.arraycopy(bytes, 0, payloadBytes, 58, payloadLength - 58);
        } else if (hasNetworkMcc && !hasNetworkMnc) {
            // Each present code goes in as a tag byte, 11 for MCC and 13 for MNC, plus two bytes,
            // followed by a zero; with only the network MCC the tag sits at 57, the code at 58 to
            // 59, the zero at 60 and random bytes fill from 61 to the end.
            payloadBytes[57] = 11;
            bytes = MiscUtils.hexToBytes(MiscUtils.shortToHex(networkMcc));
            System.arraycopy(bytes, 0, payloadBytes, 58, 2);
            payloadBytes[60] = 0;

            bytes = randomBytes(payloadLength - 61);
            System.arraycopy(bytes, 0, payloadBytes, 61, payloadLength - 61);
        } else if (!hasNetworkMcc && hasNetworkMnc) {
            payloadBytes[57] = 13;
            bytes = MiscUtils.hexToBytes(MiscUtils.shortToHex(networkMnc));
            System.arraycopy(bytes, 0, payloadBytes, 58, 2);
            payloadBytes[60] = 0;
            bytes = randomBytes(payloadLength - 61);
            System.arraycopy(bytes, 0, payloadBytes, 61, payloadLength - 61);
        } else {
            payloadBytes[57] = 11;
            bytes = MiscUtils.hexToBytes(MiscUtils.shortToHex(networkMcc));
            System.arraycopy(bytes, 0, payloadBytes, 58, 2);
            payloadBytes[60] = 13;
            bytes = MiscUtils.hexToBytes(MiscUtils.shortToHex(networkMnc));
            System.arraycopy(bytes, 0, payloadBytes, 61, 2);
            payloadBytes[63] = 0;
            bytes = randomBytes(payloadLength - 64);
            System.arraycopy(bytes, 0, payloadBytes, 64, payloadLength - 64);
        }
        // The first four bytes of the SHA-1 over the whole padded payload come before the payload
        // in the bufferSize-long output buffer.
        bytes = BinaryElementReader.sha1(payloadBytes);
        byte fullMessage[] = new byte[bufferSize];
        System.arraycopy(bytes, 0, fullMessage, 0, 4);
        System.arraycopy(payloadBytes, 0, fullMessage, 4, payloadLength);

        // The log text only reports the values; it does not change the returned string.
        StringBuffer buf = new StringBuffer();
        buf.append((new StringBuffer("\nIMEI: ")).append(accountId).toString());
        buf.append((new StringBuffer("\nLanguage: ")).append(language).toString());
        buf.append((new StringBuffer("\nKey sign up: ")).append(keySignUp).toString());
        buf.append((new StringBuffer("\nMCC: ")).append(mcc).toString());
        buf.append((new StringBuffer("\nMNC: ")).append(mnc).toString());
        buf.append((new StringBuffer("\nMSIN: ")).append(msisdn).toString());
        buf.append((new StringBuffer("\nMyNokia key: ")).append(myNokiaKey).toString());
        buf.append((new StringBuffer("\nLead service: ")).append(leadService).toString());
        buf.append((new StringBuffer("\nPublic id: ")).append(publicId).toString());
        buf.append((new StringBuffer("\nNetwork MCC ")).append(networkMcc).toString());
        buf.append((new StringBuffer("\nNetwork MNC ")).append(networkMnc).toString());
        buf.append((new StringBuffer("\nNetwork MNC ")).append(networkMnc).toString());

        Log.info((new StringBuffer("[QuerySubscriptionMessage.printMessage]: query subscription message sent= ")).append(buf.toString()).toString());

        return Base64.encode(fullMessage);
    }

    public final String getVersion() {
        return "9";
    }

    private String language;
    private String msisdn;
    /**
     * Code bytes set by the constructor; -1 remains where no branch assigned a value.
     */
    private byte myNokiaKey;
    private byte keySignUp;
    private byte leadService;
    private short mcc;
    private short mnc;
    private short networkMcc;
    private boolean hasNetworkMcc;
    private short networkMnc;
    private boolean hasNetworkMnc;
    private byte publicId[];
}
