/*
 * Reads the device's public id over a local message service connection. create opens the
 * connection, readPublicId sends one request event and returns the raw bytes, and close releases
 * it.
 */
package unnamed;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;

import java.io.IOException;

public final class PublicIdRequest extends S40ServiceConnection {
    public static PublicIdRequest create() throws IOException {
        PublicIdRequest conn = new PublicIdRequest();
        conn.open();
        return conn;
    }

    protected PublicIdRequest() {
        super("localmsg://nokia.product-info", "1.1", NO_ARGS);
    }

    public final void close() {
        super.close();
    }

    public final byte[] readPublicId() throws IOException {
        DataEncoder enc = new DataEncoder("Conv-BEB");
        checkOpen();
        enc.putStart(14, "event");
        enc.put(13, "name", "ReadPublicID");
        // The id is written into the event and also passed to request together with the encoded
        // data.
        short tid = (short) nextTransactionId();
        enc.put(5, "trans_id", tid);
        enc.putEnd(14, "event");
        DataDecoder dec = request(enc.getData(), tid);
        String status = dec.getString(10);
        // Any status other than OK becomes an IOException with no message.
        if (status.equals("OK")) {
            byte ret[] = dec.getByteArray();
            dec.getEnd(14);
            return ret;
        } else {
            throw new IOException();
        }
    }

    private static final String NO_ARGS[] = new String[0];

}
