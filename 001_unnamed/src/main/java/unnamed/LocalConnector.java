/*
 * Opens and closes local message protocol connections; both methods lock the class, so one
 * thread's open or close never overlaps another's.
 */
package unnamed;

import com.nokia.mid.s40.io.LocalMessageProtocolConnection;

import java.io.IOException;

import javax.microedition.io.Connector;

public final class LocalConnector {
    private static final char[] ESC_CHARS = {'&', '\"', '\'', '>', '<'};
    private static final String[] ESC_STRINGS = {"&amp;", "&quot;", "&apos;", "&gt;", "&lt;"};
    
    public static synchronized LocalMessageProtocolConnection open(String path) throws IOException {
        // The cast fails with ClassCastException if the path yields another connection type.
        return (LocalMessageProtocolConnection) Connector.open(path, Connector.READ_WRITE, true);
    }

    public static synchronized void close(LocalMessageProtocolConnection connection) {
        if (connection != null) {
            try {
                connection.close();
            } catch (Exception e) {
            }
        }
    }
}
