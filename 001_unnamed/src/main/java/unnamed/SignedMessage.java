/*
 * Parses and validates signed reply messages received as text, and holds the fields shared by
 * their subclasses. parse checks length, prefix, Base64 decoding and a four-byte hash check before
 * handing the remaining bytes to StatusMessage or StatusResponse. The date accessors derive
 * calendar fields from timestamp, and markAsRead saves the change through ReplyMessageStorage.
 */
package unnamed;

import control.ConfigurationManager;
import control.PropertyManager;
import control.SettingsManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;

public abstract class SignedMessage extends BaseMessage {
    protected short transactionId = (short) -1;
    protected boolean read = false;
    /**
     * -1 marks a message whose time was never set; the date getters still convert it, giving a
     * moment just before the epoch.
     */
    protected long timestamp = (long) -1;
    protected String text = null;
    protected String signature = null;

    public SignedMessage() {
        this.prefix = "//PA";
        this.suffix = "R";
    }
    
    public static SignedMessage parse(String data, String accountId) throws ConfigException {
        if (data == null) {
            throw new ConfigException(StringTable.get(25));
        }

        // The expected length comes from configuration, minus 8 when replies use the automatic
        // format; shorter input is rejected and longer input is cut to that length.
        int defaultLength = ConfigurationManager.getInstance().getDefaultLength();
        if (SettingsManager.getInstance().getReplyMessageFormat() == SettingsManager.REPLY_FORMAT_AUTOMATIC) {
            defaultLength -= 8;
        }

        int dataLength;
        if ((dataLength = data.length()) != defaultLength) {
            if (dataLength <= defaultLength) {
                throw new ConfigException(StringTable.get(25));
            } else {
                data = data.substring(0, defaultLength);
                dataLength = data.length();
            }
        }

        int i;
        String messagePrefix;
        // The first 8 characters select the subtype; everything after them is the Base64 body.
        if (!(messagePrefix = data.substring(0, 8)).equals("//PA RU2") && !messagePrefix.equals("//PA RO2")) {
            throw new ConfigException(StringTable.get(25));
        }

        byte[] raw = null;
        if ((raw = Base64.decode(data.substring(8, dataLength))) == null) {
            throw new ConfigException(StringTable.get(25));
        } else {
            // Every 4 Base64 characters give 3 bytes, so padding shortens the decoded result and
            // is rejected. For example, 32 body characters must decode to exactly 24 bytes, of
            // which 4 are the check and 20 the payload.
            i = (dataLength - 8) * 3 / 4;
            if ((dataLength = raw.length) != i) {
                throw new ConfigException(StringTable.get(25));
            } else {
                // The first four bytes must match the start of the payload's hash
                byte[] hashBuffer = new byte[dataLength - 4];
                System.arraycopy(raw, 4, hashBuffer, 0, dataLength - 4);

                // Only the leading 4 bytes of the computed hash are compared.
                byte[] calculatedHash = BinaryElementReader.sha1(hashBuffer);

                for (i = 0; i < 4; ++i) {
                    if (raw[i] != calculatedHash[i]) {
                        throw new ConfigException(StringTable.get(25));
                    }
                }

                if (messagePrefix.equals("//PA RU2")) {
                    return new StatusMessage(hashBuffer);
                } else if (messagePrefix.equals("//PA RO2")) {
                    return new StatusResponse(hashBuffer);
                } else {
                    throw new ConfigException(StringTable.get(25));
                }
            }
        }
    }

    public final short getTransactionId() {
        return transactionId;
    }

    public final void markAsRead(boolean readState) {
        this.read = true;
        ReplyMessageStorage.getInstance().commit();
    }

    public final boolean isRead() {
        return this.read;
    }

    public final int getYear() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(this.timestamp));
        return calendar.get(Calendar.YEAR);
    }

    public final int getMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(this.timestamp));
        // Calendar months start at 0, so January is returned as 1.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public final int getDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(this.timestamp));
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * In 12-hour mode Calendar.HOUR runs from 0 to 11, so midnight and noon are mapped from 0 to
     * 12.
     */
    public final int getHour(boolean is24HourFormat) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(this.timestamp));
        if (is24HourFormat) {
            return calendar.get(Calendar.HOUR_OF_DAY);
        }

        int hour = calendar.get(Calendar.HOUR);
        if (hour == 0) {
            hour = 12;
        }

        return hour;
    }

    public final int getMinute() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(this.timestamp));
        return calendar.get(Calendar.MINUTE);
    }

    public final String getText() {
        return this.text;
    }

    public final String getSignature() {
        return this.signature;
    }

    public void readFrom(DataInputStream dataInput) {
    }

    public void writeTo(DataOutputStream dataOutput) {
    }

    /**
     * An IMEI that is missing or not a decimal number leaves the value at 0 for the comparison
     * with accountId.
     */
    protected final boolean isForCurrentAccount() {
        String imei = PropertyManager.getInstance().getImei();
        long imeiLong = 0L;
        try {
            imeiLong = Long.parseLong(imei);
        } catch (Exception e) {
        }

        return this.accountId == imeiLong;
    }
}
