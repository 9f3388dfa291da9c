/*
 * Holds a status message that is parsed from tag-prefixed bytes, persisted through data streams
 * and turned into display text. The byte constructor reads an 8-byte account id, a 2-byte
 * transaction id and an optional reason phrase, then marks the message unread with the current
 * time. writeTo and readFrom store the read flag, timestamp, account id and transaction id in one
 * fixed order. Both the parsing constructor and readFrom end in updateStatus, which picks text and
 * signature strings from the transaction id by code range.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import control.PropertyManager;

public final class StatusMessage extends SignedMessage {
    /**
     * Filled only by the byte constructor; writeTo does not store it.
     */
    private String reasonPhrase;

    public StatusMessage() {
        this.reasonPhrase = "";
        this.kind = "U";
    }

    /**
     * Parses tag-prefixed fields until the end of the array or a 0 tag. A field that runs past the
     * array is refused with ConfigException.
     */
    public StatusMessage(byte[] bytes) throws ConfigException {
        this();
        int offset = 0;
        boolean accountIdFound = false;
        boolean transactionIdFound = false;
        boolean reasonPhraseFound = false;
        // For example, 1, eight id bytes, 9, 0x00, 0xC8, 0 moves offset from 0 to 9 to 12 and
        // stops at the 0 tag with transaction id 200.
        while (offset < bytes.length) {
            if (bytes[offset] == (byte) 1) {
                // A second account-id tag is refused, and so is one with fewer than 8 bytes after
                // it.
                if (accountIdFound || bytes.length < offset + 9) {
                    throw new ConfigException(StringTable.get(25));
                }
                byte[] accountIdBuf = new byte[8];
                System.arraycopy(bytes, offset + 1, accountIdBuf, 0, 8);
                this.accountId = MiscUtils.bytesToLong(accountIdBuf);
                // The decoded id must pass the inherited isForCurrentAccount check; otherwise the
                // whole message is refused.
                if (!isForCurrentAccount()) {
                    throw new ConfigException(StringTable.get(25));
                }
                offset += 9;
                accountIdFound = true;
            } else if (bytes[offset] == (byte) 9) {
                if (transactionIdFound || bytes.length < offset + 3) {
                    throw new ConfigException(StringTable.get(25));
                }
                byte[] tidBuf = new byte[2];
                System.arraycopy(bytes, offset + 1, tidBuf, 0, 2);
                this.transactionId = MiscUtils.bytesToShort(tidBuf);
                // With two bytes present the conversion succeeds, so -1 here is the stored value
                // 0xFFFF, which is refused.
                if (this.transactionId == (short) -1) {
                    throw new ConfigException(StringTable.get(25));
                }
                offset += 3;
                transactionIdFound = true;
            } else if (bytes[offset] == (byte) 14) {
                // The length byte is signed. A value of 0, or any byte from 0x80 up (read as
                // negative), passes the bound check and skips only the two header bytes, so the
                // bytes that follow are read as tags.
                if (reasonPhraseFound || bytes.length < offset + 2 || bytes.length < offset + 2 + bytes[offset + 1]) {
                    throw new ConfigException(StringTable.get(25));
                }
                int reasonPhraseLength = bytes[offset + 1];
                if (reasonPhraseLength > 0) {
                    byte[] reasonPhraseBuf = new byte[reasonPhraseLength];
                    System.arraycopy(bytes, offset + 2, reasonPhraseBuf, 0, reasonPhraseLength);
                    this.reasonPhrase = MiscUtils.bytesToString(reasonPhraseBuf);
                    offset += reasonPhraseLength + 2;
                    if (this.reasonPhrase == null || this.reasonPhrase.length() == 0) {
                        this.reasonPhrase = "";
                    }
                } else {
                    offset += 2;
                }
                reasonPhraseFound = true;
            } else if (bytes[offset] == (byte) 0) {
                break;
            } else {
                throw new ConfigException(StringTable.get(25));
            }
        }
        // The account id and transaction id are both required; the reason phrase may be absent.
        if (!accountIdFound || !transactionIdFound) {
            throw new ConfigException(StringTable.get(25));
        }
        // A newly parsed message starts unread and takes its timestamp from parse time, not from
        // the payload.
        this.read = false;
        this.timestamp = MiscUtils.currentTimeMillis();
        updateStatus();
    }

    /**
     * The field order must match writeTo. The leading byte is read and discarded. The reason
     * phrase is not stored, and the text is rebuilt from the transaction id.
     */
    public final void readFrom(DataInputStream in) {
        // A null stream is ignored. If reading fails partway, the fields read so far keep their
        // new values and the rest keep their old ones, updateStatus is skipped, and the error is
        // only logged.
        if (in != null) {
            try {
                in.readByte();
                this.read = in.readBoolean();
                this.timestamp = in.readLong();
                this.accountId = in.readLong();
                this.transactionId = in.readShort();
                updateStatus();
            } catch (IOException e) {
                Logger.getInstance().error(getClass().getName(), "readFrom(DataInputStream)", e.getMessage());
            }
        }
    }

    /**
     * A null stream is ignored. A write failure is logged and may leave a partial record in the
     * stream.
     */
    public final void writeTo(DataOutputStream out) {
        if (out != null) {
            try {
                // A 0 byte is written first, which readFrom reads past.
                out.writeByte(0);
                out.writeBoolean(this.read);
                out.writeLong(this.timestamp);
                out.writeLong(this.accountId);
                out.writeShort(this.transactionId);
            } catch (IOException e) {
                Logger.getInstance().error(getClass().getName(), "writeTo(DataOutputStream)", e.getMessage());
            }
        }
    }

    /**
     * Sets text and signature from the transaction id: 200 to 299 use a signature chosen by
     * isSupportedMcc, some 4xx codes get their own signatures, and the remaining 400 to 599 codes
     * share one pair.
     */
    private void updateStatus() {
        switch (this.transactionId) {
            case 200:
                this.text = StringTable.get(73);
                // Signature 100 when isSupportedMcc returns true and 99 otherwise; 201 and the 202
                // to 299 range repeat the same choice.
                if (PropertyManager.getInstance().isSupportedMcc()) {
                    this.signature = StringTable.get(100);
                    return;
                } else {
                    this.signature = StringTable.get(99);
                    return;
                }
            case 201:
                this.text = StringTable.get(74);
                if (PropertyManager.getInstance().isSupportedMcc()) {
                    this.signature = StringTable.get(100);
                    return;
                } else {
                    this.signature = StringTable.get(99);
                    return;
                }
            // These four codes get the same pair as the generic 400 to 599 branch below.
            case 421:
            case 453:
            case 454:
            case 500:
                this.text = StringTable.get(72);
                this.signature = StringTable.get(94);
                return;
            case 451:
                this.text = StringTable.get(72);
                this.signature = StringTable.get(95);
                return;
            case 452:
                this.text = StringTable.get(72);
                this.signature = StringTable.get(96);
                return;
            case 455:
                this.text = StringTable.get(72);
                this.signature = StringTable.get(97);
                return;
            case 456:
                this.text = StringTable.get(72);
                this.signature = StringTable.get(98);
                return;
            default:
                // For example, 250 takes text 74 like 201, and 404 falls to the 400 to 599 branch
                // with 72 and 94. Any other value, such as 100 or 350, leaves text and signature
                // unchanged.
                if (this.transactionId > 201 && this.transactionId < 300) {
                    this.text = StringTable.get(74);
                    if (PropertyManager.getInstance().isSupportedMcc()) {
                        this.signature = StringTable.get(100);
                        return;
                    } else {
                        this.signature = StringTable.get(99);
                        return;
                    }
                } else if (this.transactionId >= 400 && this.transactionId < 600) {
                    this.text = StringTable.get(72);
                    this.signature = StringTable.get(94);
                    return;
                } else {
                    return;
                }
        }
    }
}
