/*
 * Decodes a "Common" event into a two-item array of message kind and value, walking its elements
 * with expect calls in a fixed order.
 */
package unnamed;

import java.io.IOException;

public class CommonMessageParser {

    /**
     * Returns {"Error", status} or {"ProtocolVersion", version}; any parse or I/O error, other
     * event or message name, or missing end marker ends in IllegalArgumentException.
     */
    public static String[] parse(byte[] data, int offset, int length) {
        String[] ret = null;

        try {
            BinaryElementReader ebr = null;
            ebr = new BinaryElementReader(data, offset, length);
            Element e = ebr.expect("event", 14);

            String eventName = ebr.expectName("name").getText();

            if (eventName.equalsIgnoreCase("Common")) {
                e = ebr.expect("message", 14);
                String msgName = ebr.expectName("name").getText();

                if (msgName.equalsIgnoreCase("Error")) {
                    e = ebr.expectName("status");
                    String[] msg = new String[2];
                    msg[0] = "Error";
                    msg[1] = e.getString();

                    ret = msg;
                } else if (msgName.equalsIgnoreCase("ProtocolVersion")) {
                    // The version element is optional: anything but an ASCII string named
                    // "version" or "versions" leaves ret null.
                    e = ebr.read();
                    if (e != null) {
                        if (e.getType() == 10 && (e.getName().equals("version") || e.getName().equals("versions"))) {
                            String[] msg = new String[2];
                            msg[0] = "ProtocolVersion";
                            msg[1] = e.getString();

                            ret = msg;
                        }
                    }
                }
            }

            // Both groups must close with end markers (type -2); otherwise the catch clears ret
            // even when it was already set.
            e = ebr.expect("message", -2);
            e = ebr.expect("event", -2);

        } catch (ParseException pe) {
            Log.error("Error parsing common message", pe);
            ret = null;
        } catch (IOException ie) {
            Log.error("Error parsing common message", ie);
            ret = null;
        }

        if (ret == null) {
            throw new IllegalArgumentException("Invalid common message");
        }

        return ret;
    }
}
