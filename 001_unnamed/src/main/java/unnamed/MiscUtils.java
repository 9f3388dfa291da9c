/*
 * Static helpers for file and image loading through the file connection API, throttled garbage
 * collection, big-endian conversion between primitives and byte arrays, hex formatting and
 * parsing, string splitting, URL rewriting and fixed-size pixel resampling. The methods do not
 * call each other. The only shared state is the timestamp that throttles collectGarbage. Several
 * conversion helpers report failure with a sentinel such as -1 or null and log IOExceptions rather
 * than throw them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;

public final class MiscUtils {
    /**
     * Time of the last triggered collection; starting at 0 lets the first call run.
     */
    private static long lastGcTime;

    static {
        lastGcTime = 0;
    }

    private MiscUtils() {
    }

    /**
     * Returns true only when the connection opens and reports that the target exists. A null path,
     * or any exception while opening or checking, gives false, and the connection is closed on
     * each path.
     */
    public static boolean fileExists(String path) {
        if (path == null) {
            return false;
        }
        FileConnection fileConn = null;
        boolean exists = false;
        try {
            fileConn = (FileConnection) Connector.open(path);
            if (!(fileConn == null || !fileConn.exists())) {
                exists = true;
            }
            try {
                if (fileConn != null) {
                    fileConn.close();
                }
            } catch (Exception e) {
            }
        } catch (Exception e1) {
            try {
                if (fileConn != null) {
                    fileConn.close();
                }
            } catch (Exception e2) {
            }
        } catch (Throwable th) {
            try {
                if (fileConn != null) {
                    fileConn.close();
                }
            } catch (Exception e3) {
            }
            throw th;
        }
        return exists;
    }

    public static Image loadImage(String path) {
        Image image = null;
        if (path == null) {
            return null;
        }
        if (path.startsWith("file:///")) {
            FileConnection fileConn = null;
            InputStream in = null;
            try {
                fileConn = (FileConnection) Connector.open(path, Connector.READ);
                in = fileConn.openInputStream();
                // The stream and connection are closed after decoding, whether or not decoding
                // succeeded.
                try {
                    image = Image.createImage(in);
                    Logger.getInstance().info("com.nokia.mid.appl.mynokia.common.util.Tools", "loadImage(String)", new StringBuffer().append("Image '").append(path).append("' loaded").toString());
                } catch (IOException e) {
                    Logger.getInstance().error("com.nokia.mid.appl.mynokia.common.util.Tools", "loadImage(String)", e.getMessage());
                }
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e2) {
                }
                try {
                    if (fileConn != null) {
                        fileConn.close();
                    }
                } catch (Exception e3) {
                }
            } catch (Exception e4) {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e5) {
                }
                try {
                    if (fileConn != null) {
                        fileConn.close();
                    }
                } catch (Exception e6) {
                }
            } catch (Throwable th) {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e7) {
                }
                try {
                    if (fileConn != null) {
                        fileConn.close();
                    }
                } catch (Exception e8) {
                }
                throw th;
            }
        } else {
            try {
                image = Image.createImage(path);
                Logger.getInstance().info("com.nokia.mid.appl.mynokia.common.util.Tools", "loadImage(String)", new StringBuffer().append("Image '").append(path).append("' loaded").toString());
            } catch (IOException e) {
                Logger.getInstance().error("com.nokia.mid.appl.mynokia.common.util.Tools", "loadImage(String)", e.getMessage());
                return null;
            }
        }
        return image;
    }

    /**
     * Calls System.gc at most once per 5000 ms, and calls inside that window do nothing. After
     * requesting collection it yields the current thread and logs a debug line.
     */
    public static void collectGarbage() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastGcTime > 5000L) {
            lastGcTime = currentTime;
            System.gc();
            Thread.yield();
            Logger.getInstance().debug("com.nokia.mid.appl.mynokia.common.util.Tools", "triggerGarbageCollection()", "Garbage collection triggered");
        }
    }

    /**
     * Reads only the first byte: zero gives false and anything else gives true; null gives false.
     */
    public static boolean bytesToBoolean(byte[] data) {
        if (data == null) {
            return false;
        }
        if (data[0] == (byte) 0) {
            return false;
        }
        return true;
    }

    public static byte[] booleanToBytes(boolean myBoolean) {
        return new byte[]{myBoolean ? (byte) 1 : (byte) 0};
    }

    /**
     * null gives -1, the same value that a stored 0xFF byte returns.
     */
    public static byte bytesToByte(byte[] data) {
        if (data == null) {
            return (byte) -1;
        }
        return data[0];
    }

    public static byte[] byteToBytes(byte myByte) {
        return new byte[]{myByte};
    }

    /**
     * Decodes the first two bytes big-endian, so {0x01, 0xC8} gives 456, and further bytes are
     * ignored. Fewer than two bytes raise EOFException, which is logged and yields -1, as null
     * does.
     */
    public static short bytesToShort(byte[] data) {
        if (data == null) {
            return (short) -1;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        short result = -1;
        try {
            result = dis.readShort();
            dis.close();
        } catch (IOException e) {
            Logger.getInstance().error("com.nokia.mid.appl.mynokia.common.util.Tools", "convertByteArrayToShort(byte[])", e.getMessage());
        }
        return result;
    }

    /**
     * Works like bytesToShort with four bytes: {0, 0, 1, 0} gives 256. Short input or null yields
     * -1, the same as a stored -1.
     */
    public static int bytesToInt(byte[] data) {
        if (data == null) {
            return -1;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        int result = -1;
        try {
            result = dis.readInt();
            dis.close();
        } catch (IOException e) {
            Logger.getInstance().error("com.nokia.mid.appl.mynokia.common.util.Tools", "convertByteArrayToInteger(byte[])", e.getMessage());
        }
        return result;
    }

    /**
     * Produces 4 bytes with the most significant byte first, so 1 gives {0, 0, 0, 1}, which
     * bytesToInt reads back.
     */
    public static byte[] intToBytes(int myInteger) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(myInteger);
            dos.close();
        } catch (IOException e) {
            Logger.getInstance().error("com.nokia.mid.appl.mynokia.common.util.Tools", "convertIntegerToByteArray(int)", e.getMessage());
            return null;
        }
        return baos.toByteArray();
    }

    /**
     * Reads eight bytes big-endian; StatusMessage passes exactly 8 account-id bytes here. Short
     * input or null yields -1.
     */
    public static long bytesToLong(byte[] data) {
        if (data == null) {
            return -1;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        long result = -1;
        try {
            result = dis.readLong();
            dis.close();
        } catch (IOException e) {
            Logger.getInstance().error("com.nokia.mid.appl.mynokia.common.util.Tools", "convertByteArrayToLong(byte[])", e.getMessage());
        }
        return result;
    }

    /**
     * Produces 8 bytes with the most significant byte first, the layout that bytesToLong reads
     * back.
     */
    public static byte[] longToBytes(long myLong) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeLong(myLong);
            dos.close();
        } catch (IOException e) {
            Logger.getInstance().error("com.nokia.mid.appl.mynokia.common.util.Tools", "convertLongToByteArray(long)", e.getMessage());
            return null;
        }
        return baos.toByteArray();
    }

    /**
     * Both directions use the platform default character encoding, so they match only when both
     * sides share that default.
     */
    public static String bytesToString(byte[] data) {
        if (data == null) {
            return null;
        }
        return new String(data);
    }

    public static byte[] stringToBytes(String myString) {
        return myString.getBytes();
    }

    /**
     * Rotates value left by bits positions, so rotateLeft(0x80000001, 1) gives 0x00000003. Java
     * masks shift counts to five bits, so bits 0 returns value unchanged.
     */
    public static int rotateLeft(int value, int bits) {
        return (value << bits) | (value >>> (32 - bits));
    }

    /**
     * Masking with 0xffff drops sign extension, so -1 gives "ffff". Shorter results are
     * left-padded, so 26 gives "001a".
     */
    public static String shortToHex(short value) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(Integer.toHexString(value & 0xffff));
        int fillZeroLength = 4 - buffer.length();
        for (int i = 0; i < fillZeroLength; i++) {
            buffer.insert(0, "0");
        }
        return buffer.toString();
    }

    /**
     * Emits the lowest nibble first, then reverses and pads to 16 digits: 255 gives
     * "00000000000000ff". For 0 the loop is skipped, giving sixteen zeros. The unsigned shift
     * makes negative values stop after 16 nibbles.
     */
    public static String longToHex(long value) {
        StringBuffer buffer = new StringBuffer();
        long currentData = value;
        while (currentData != 0) {
            buffer.append(Integer.toHexString((int) (currentData & 15L)));
            currentData >>>= 4;
        }
        buffer.reverse();
        int fillZeroLength = 16 - buffer.length();
        for (int i = 0; i < fillZeroLength; i++) {
            buffer.insert(0, "0");
        }
        return buffer.toString();
    }

    /**
     * Null, empty or odd-length input returns null. Each pair is parsed as two separate hex
     * digits: "1f" gives (1 << 4) | 15 = 31, and "ff" gives 255, cast to byte -1. A non-hex
     * character throws NumberFormatException.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.length() == 0 || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[(hex.length() / 2)];
        for (int i = 0; i < hex.length() / 2; i++) {
            bytes[i] = (byte) ((Byte.parseByte(hex.substring(i * 2, (i * 2) + 1), 16) << 4) | Byte.parseByte(hex.substring((i * 2) + 1, (i * 2) + 2), 16));
        }
        return bytes;
    }

    /**
     * -1 gives 255.
     */
    public static int unsignedByte(byte originalByte) {
        return originalByte & 255;
    }

    public static long currentTimeMillis() {
        return new Date().getTime();
    }

    /**
     * Clears the message listener, then closes the connection. An IOException from either step is
     * logged and not thrown.
     */
    public static void closeMessageConnection(MessageConnection conn) {
        if (conn != null) {
            try {
                conn.setMessageListener(null);
                conn.close();
            } catch (IOException e) {
                Logger.getInstance().error("com.nokia.mid.appl.mynokia.common.util.Tools", "closeMessageConnection(MessageConnection)", e.getMessage());
            }
        }
    }

    /**
     * Returns null when either argument is null or empty. Pieces are trimmed and empty ones are
     * kept: "a, b,,c" split on "," gives "a", "b", "", "c", and a trailing separator adds a final
     * "". Without any separator the trimmed input is the single element.
     */
    public static String[] splitString(String originalString, String separator) {
        if (originalString == null || originalString.length() == 0 || separator == null || separator.length() == 0) {
            return null;
        }
        String data = originalString;
        int index = data.indexOf(separator);
        if (index == -1) {
            return new String[]{data.trim()};
        }
        Vector result = new Vector();
        while (index >= 0) {
            result.addElement(data.substring(0, index));
            data = data.substring(index + separator.length());
            index = data.indexOf(separator);
        }
        result.addElement(data);
        String[] splitted = new String[result.size()];
        for (int i = 0; i < splitted.length; i++) {
            splitted[i] = ((String) result.elementAt(i)).trim();
        }
        return splitted;
    }

    public static String insertQueryMark(String url, String after) {
        if (url == null || url.length() == 0 || after == null || after.length() == 0) {
            return null;
        }
        if (url.charAt(after.length()) != '&') {
            return url;
        }
        return after + '?' + url.substring(after.length() + 1, url.length());
    }

    /**
     * Returns a new 1600-entry array holding a 40 by 40 row-major image; the source must hold
     * width * height pixels in row-major order.
     */
    public static int[] resamplePixels(int[] imgPixelsInt, int width, int height, int newWidth, int newHeight) {
        int resampledW = 40;
        int resampledH = 40;
        int[] temp = new int[(resampledW * resampledH)];
        for (int a = 0; a < 40; a++) {
            // Nearest-neighbour sampling to 40x40. With width = 80 and height = 120, output row a reads
            // source row 3a and column b reads column 2b.
            int rowOff = (a * height) / 40;
            for (int b = 0; b < 40; b++) {
                temp[(a * resampledW) + b] = imgPixelsInt[(width * rowOff) + ((b * width) / 40)];
            }
        }
        return temp;
    }
}
