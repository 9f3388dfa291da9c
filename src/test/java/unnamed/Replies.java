package unnamed;

import control.PropertyManager;
import control.SettingsManager;

/** Reply texts in the form SignedMessage.parse takes, for the tests. */
final class Replies {
    private Replies() {
    }

    /**
     * A reply: the prefix ("//PA RU2" subscription status, "//PA RO2" unsubscription status), then
     * in Base64 the first four bytes of the SHA-1 of the fields and the fields (the account id, the
     * transaction id), filled with zeros to the reply length.
     */
    static String reply(String prefix, long account, int transactionId) {
        int length = 56 - (SettingsManager.getInstance().getReplyMessageFormat() == 1 ? 8 : 0);
        byte[] fields = new byte[(length - 8) * 3 / 4 - 4];
        fields[0] = 1;
        for (int i = 0; i < 8; i++) {
            fields[1 + i] = (byte) (account >> (56 - 8 * i));
        }
        fields[9] = 9;
        fields[10] = (byte) (transactionId >> 8);
        fields[11] = (byte) transactionId;
        byte[] raw = new byte[fields.length + 4];
        System.arraycopy(BinaryElementReader.sha1(fields), 0, raw, 0, 4);
        System.arraycopy(fields, 0, raw, 4, fields.length);
        return prefix + Base64.encode(raw);
    }

    /** The phone's IMEI, the account id of its replies. */
    static long imei() {
        return Long.parseLong(PropertyManager.getInstance().getImei());
    }
}
