/*
 * Parses a length-prefixed binary element stream from a slice of a byte array, one element per
 * call. Every read, expect or expectName call overwrites and returns the same Element, so callers
 * must take its values out before the next call. A stack of open container names pairs each
 * zero-length end marker with its group. The class also carries a standalone SHA-1 digest, which
 * LoginRequest uses to hash its payload.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public class BinaryElementReader {

    private static final byte SEQ_END_TYPE = -2;
    private static final byte BOOLTRUE_TYPE = 0;
    private static final byte BOOLFALSE_TYPE = 1;
    private static final byte BYTE_TYPE = 2;
    private static final byte CHAR_TYPE = 3;
    private static final byte SHORT_TYPE = 4;
    private static final byte INT_TYPE = 8;
    private static final byte LONG_TYPE = 9;
    private static final byte ASCIISTRING_TYPE = 10;
    private static final byte UTF16STRING_TYPE = 11;
    private static final byte ASCIITEXT_TYPE = 13;
    private static final byte STRUCT_TYPE = 14;
    private static final byte SEQ_START_TYPE = 16;

    private byte[] data; // individual message body

    private int position = 0;
    /**
     * Inclusive bound, offset + length - 1, checked by readByte.
     */
    private int limit = -1; // last valid index

    private Element currentElement = new Element(this);
    private int currentElementLength = -1;
    private int currentElementValueLength = -1;
    /**
     * Names of containers opened but not yet closed, innermost last.
     */
    private Vector groupNames = new Vector();

    private boolean done = false;

    public BinaryElementReader(byte[] data, int offset, int length) {
        this.data = data;
        this.position = offset;
        this.limit = offset + length - 1;
    }

    private BinaryElementReader() {
    }

    public final Element read() throws IOException, ParseException {
        return readElement(currentElement);
    }

    /**
     * Throws ParseException unless the next element's name matches case-insensitively and, when
     * type is not -1, its type matches too.
     */
    public final Element expect(String name, int type) throws IOException, ParseException {
        readElement(currentElement);
        checkNameAndType(currentElement, name, type);
        return currentElement;
    }

    public final Element expectName(String name) throws IOException, ParseException {
        readElement(currentElement);
        checkNameAndType(currentElement, name, -1);
        return currentElement;
    }

    /**
     * Each element is a 4-byte big-endian length, a type byte, a NUL-terminated ASCII name and a
     * value; the length counts everything after itself. A length of zero closes the innermost
     * group instead.
     */
    private Element readElement(Element elem) throws IOException, ParseException {
        currentElementLength = readInt();
        if (currentElementLength == 0) {
            // a zero length marks the end of the innermost open group
            byte lastType = currentElement.getType();
            // elem and currentElement are the same object, so the previous element's type was
            // captured just above; if that was a struct, the group closed right after it opened.
            elem.setType(SEQ_END_TYPE);
            String groupName = groupNames.size() == 0 ? null : (String) groupNames.elementAt(groupNames.size() - 1);
            if (groupName == null) {
                throw new ParseException("[ConvBEBReader.readElement] bad group end");
            }
            elem.setName(groupName);
            groupNames.removeElementAt(groupNames.size() - 1);
            if (lastType == STRUCT_TYPE) {
                throw new ParseException("[ConvBEBReader.readElement] empty structs not allowed");
            }
            return elem;
        }
        elem.setType(readByte());
        // Name bytes run from pos up to the NUL; the loop leaves position just past the NUL, hence
        // the -1 below.
        int pos = position;
        while (readByte() != 0) {
        	// do nothing, just loop until 00 byte
        }
        elem.setName(new String(data, pos, position - pos - 1, "US-ASCII"));
        // Value length is the total minus the type byte, the name and its NUL; e.g. length 12 with
        // name "name" leaves 12-1-4-1 = 6 bytes.
        currentElementValueLength = currentElementLength - 1 - elem.getName().length() - 1;
        if (elem.isContainer()) {
            // Containers push their name so the matching zero-length marker can be named and
            // checked.
            groupNames.addElement(elem.getName());
        }
        switch (elem.getType()) {
            case SEQ_START_TYPE:
                // A sequence start may carry one extra byte, which is skipped.
                if (currentElementValueLength > 0) {
                	readByte();
                    currentElementValueLength--;
                }
                break;
            case BYTE_TYPE:
                // Masked so bytes 0x80..0xFF come out as 128..255 rather than negative.
                elem.setLongValue(0xff & readByte());
                break;
            case BOOLFALSE_TYPE:
            case BOOLTRUE_TYPE:
                elem.setLongValue(readByte());
                break;
            case CHAR_TYPE:
            case 5:
                elem.setLongValue((char) readShort());
                break;
            case SHORT_TYPE:
                elem.setLongValue(readShort());
                break;
            case 6:
            case 7:
            case INT_TYPE:
            	elem.setLongValue(readInt());
                break;
            case LONG_TYPE:
            	// The low half is masked so its sign bit does not fill the upper 32 bits.
            	elem.setLongValue((((long) readInt()) << 32) | (0xffffffffL & readInt()));
                break;
            case ASCIISTRING_TYPE:
            case 12:
            case ASCIITEXT_TYPE:
                // ASCII values end in a NUL, so one byte fewer is decoded, but the whole value
                // length is skipped.
                elem.setStringValue(new String(data, position, currentElementValueLength - 1, "US-ASCII"));
                position += currentElementValueLength;
                break;
            case UTF16STRING_TYPE:
                // UTF-16 values end in a two-byte terminator, left out of the string but skipped.
                elem.setStringValue(new String(data, position, currentElementValueLength - 2, "UTF-16"));
                position += currentElementValueLength;
                break;
            default:
                break;
        }
        return elem;
    }

    /**
     * Big-endian; the low byte is masked so sign extension does not spill into the high byte.
     */
    private short readShort() throws IOException {
        return (short) ((((short) readByte()) << 8) |
                (0x00ff & ((short) readByte())));
    }

    private int readInt() throws IOException {
        return (((int) readShort()) << 16) |
                (0x0000ffff & ((int) readShort()));
    }

    /**
     * A type of -1 skips the type check; a null expected name throws NullPointerException.
     */
    private static void checkNameAndType(Element elem, String name, int type) throws ParseException {
        if (name == null) {
            throw new NullPointerException();
        }
        if (elem.getName() == null || !elem.getName().equalsIgnoreCase(name) ||
                (type != -1 && elem.getType() != type)) {
            throw new ParseException("[ConvBEBReader.checkNameAndType] '" + name + "'[type=" + type + "] expected, got '" + elem.getName() + "'[type=" + elem.getType() + "]");
        }
    }

    /**
     * Every other read passes through here, so running past limit always surfaces as IOException.
     */
    private byte readByte() throws IOException {
        if (position <= limit) {
            return data[position++];
        } else {
            throw new IOException("[ConvBEBReader.read] unexpected end of file");
        }
    }
    
    /**
     * Returns the 20-byte SHA-1 digest of input; null or empty input returns null.
     */
    public static byte[] sha1(byte[] input) {
		if (input == null || input.length == 0)
			return null;

		int byteLength = input.length;

		// pad input
		int totalIntLength = (((byteLength + 8) >>> 6) + 1) << 4;
		// Rounds the data plus at least 9 bytes of padding up to whole 64-byte blocks of 16 ints:
		// 3 bytes give 16 ints (one block), 56 bytes give 32 (two).
		int totalBlocks = totalIntLength / 16;

		int[] block = new int[totalIntLength];

		// copy input mod 4 bytes
		int index = -1;
		// Packs bytes big-endian, four per int; a trailing partial int keeps its bytes in the low
		// end until padding shifts them up.
		for (int i = 0; i < byteLength; i++) {
			if (i % 4 == 0) {
				block[++index] = MiscUtils.unsignedByte(input[i]);
			} else {
				block[index] = block[index] << 8;
				block[index] |= MiscUtils.unsignedByte(input[i]);
			}
		}

		// add single bit padding
		if (byteLength % 4 == 0) {
			// The marker follows the last byte: after a full int it starts the next int; otherwise
			// the partial int is shifted high first, e.g. 5 bytes leave one byte in int 1, shifted
			// 24 with 0x00800000 added.
			block[index + 1] = 0x80000000;
		} else if (byteLength % 4 == 1) {
			block[index] = block[index] << 24;
			block[index] |= 0x00800000;
		} else if (byteLength % 4 == 2) {
			block[index] = block[index] << 16;
			block[index] |= 0x00008000;
		} else if (byteLength % 4 == 3) {
			block[index] = block[index] << 8;
			block[index] |= 0x00000080;
		}

		// pad byte size
		block[totalIntLength - 1] = byteLength << 3;
		
		// SHA-1
		int h0 = 0x67452301;
		int h1 = 0xEFCDAB89;
		int h2 = 0x98BADCFE;
		int h3 = 0x10325476;
		int h4 = 0xC3D2E1F0;
		int[] w = new int[80];

		int a, b, c, d, e, k;
		int f = 0;
		int sltmp = 0;

		// Each 16-int block runs 80 rounds over a schedule expanded from its 16 words, then adds
		// into the running state.
		for (int j = 0; j < totalBlocks; j++) {

			k = 0;
			a = h0;
			b = h1;
			c = h2;
			d = h3;
			e = h4;

			for (int i = 0; i < 80; i++) {
				if (i < 16) {
					w[i] = block[(j << 4) + i];
				} else {
					w[i] = MiscUtils.rotateLeft(w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16], 1);
				}

				if (i >= 0 && i <= 19) {
					f = (b & c) | ((~b) & d);
					k = 0x5a827999;
				} else if (i >= 20 && i <= 39) {
					f = b ^ c ^ d;
					k = 0x6ed9eba1;
				} else if (i >= 40 && i <= 59) {
					f = (b & c) | (b & d) | (c & d);
					k = 0x8f1bbcdc;
				} else if (i >= 60 && i <= 79) {
					f = b ^ c ^ d;
					k = 0xca62c1d6;
				}

				sltmp = MiscUtils.rotateLeft(a, 5) + f + e + k + w[i];
				e = d;
				d = c;
				c = MiscUtils.rotateLeft(b, 30);
				b = a;
				a = sltmp;
			}
			h0 += a;
			h1 += b;
			h2 += c;
			h3 += d;
			h4 += e;
		}

		byte[] result = new byte[20];
		System.arraycopy(MiscUtils.intToBytes(h0), 0, result, 0, 4);
		System.arraycopy(MiscUtils.intToBytes(h1), 0, result, 4, 4);
		System.arraycopy(MiscUtils.intToBytes(h2), 0, result, 8, 4);
		System.arraycopy(MiscUtils.intToBytes(h3), 0, result, 12, 4);
		System.arraycopy(MiscUtils.intToBytes(h4), 0, result, 16, 4);

		return result;
	}
}
