/*
 * Holds a status reply. One constructor parses it from raw bytes, while readFrom and writeTo store
 * it with the fields in a fixed order. The transaction id also serves as the status code that
 * picks the display text, and both parsing paths end in setStatusText.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StatusResponse extends SignedMessage {

    public StatusResponse() {
        super();
        kind = "O";
    } 
    
    /**
     * Fields are a tag byte followed by data: 0x01 plus an 8-byte account id, and 0x09 plus a
     * 2-byte transaction id. Parsing stops at a 0x00 byte or at the end. Each field must appear
     * exactly once; an unknown tag, short data, a repeat, an account failing isForCurrentAccount
     * or an id of -1 throws ConfigException. E.g. 01, eight id bytes, 09, two id bytes, 00
     * consumes 12 bytes and stops.
     */
    public StatusResponse(byte[] data) throws ConfigException {
        this();
            
        boolean acdone = false;
        boolean txdone = false;

        int start = 0;
    
        while ((start < data.length) && (data[start] != 0x00)) {
            if (data[start] == 0x01) {
                if (acdone || data.length < start + 9) {
                    throw new ConfigException(StringTable.get(25));
                }
                byte[] accId = new byte[8];
                System.arraycopy(data, start + 1, accId, 0, 8);
                accountId = MiscUtils.bytesToLong(accId);

                if (isForCurrentAccount()) {
                    acdone = true;
                    start += 9;
                } else {
                    throw new ConfigException(StringTable.get(25));
                }
            } else if (data[start] == 0x09) {
                if (txdone || data.length < start + 3) {
                    throw new ConfigException(StringTable.get(25));
                }
                byte[] trId = new byte[2];
                System.arraycopy(data, start + 1, trId, 0, 2);
                transactionId = MiscUtils.bytesToShort(trId);
                if (transactionId != -1) {
                    txdone = true;
                    start += 3;
                } else {
                    throw new ConfigException(StringTable.get(25));
                }
            } else {
                throw new ConfigException(StringTable.get(25));
            }
        }
    
        if (!acdone || !txdone) {
            throw new ConfigException(StringTable.get(25));
        }
        // A freshly parsed reply is marked unread and stamped with the current time.
        read = false;
        timestamp = MiscUtils.currentTimeMillis();
        // check status codes for completion type
        setStatusText();
    }    
    
    
    /**
     * Reads fields in the order writeTo writes them, skipping the version byte; I/O errors are
     * only logged, which can leave the fields partly set.
     */
    public final void readFrom(DataInputStream dis) {
        if (dis == null) return;
        try {
            dis.readByte(); // version
            read = dis.readBoolean();
            timestamp = dis.readLong();
            accountId = dis.readLong();
            transactionId = dis.readShort();
            setStatusText();
        } catch (IOException ioe) {
            Logger.getInstance().error(this.getClass().getName(), "readFrom(DataInputStream)", ioe.getMessage());
        }
    }

    public final void writeTo(DataOutputStream dos) {
        if (dos == null) return;
        try {
            dos.writeByte(1); // version
            dos.writeBoolean(read);
            dos.writeLong(timestamp);
            dos.writeLong(accountId);
            dos.writeShort(transactionId);
        } catch (IOException ioe) {
            Logger.getInstance().error(this.getClass().getName(), "writeTo(DataOutputStream)", ioe.getMessage());
        }
    }
    
    /**
     * Codes 200-299 pick strings 77 and 102; 421, 454, 500 and the rest of 400-599 pick 76 and
     * 101; any other code leaves text and signature unchanged.
     */
    private void setStatusText() {
        switch (transactionId) {
            case 200:
                text = StringTable.get(77);
                signature = StringTable.get(102);
                break;
            case 421:
            case 454:
            case 500:
                text = StringTable.get(76);
                signature = StringTable.get(101);
                break;
            default:
                if (transactionId > 200 && transactionId < 300) {
                    text = StringTable.get(77);
                    signature = StringTable.get(102);
                } else if (transactionId >= 400 && transactionId < 600) {
                    text = StringTable.get(76);
                    signature = StringTable.get(101);
                }
        }
    }   

}
