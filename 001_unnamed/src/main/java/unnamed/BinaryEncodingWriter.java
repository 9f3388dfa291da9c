/*
 * Builds a binary record stream in memory, where each entry is a 4-byte big-endian length, a type
 * byte, a NUL-terminated name and, for properties, a NUL-terminated value. beginStruct opens a
 * nested struct and pushes a marker, property writes fill it, and endStruct pops the marker and
 * writes a zero length as its terminator. lastType holds the latest entry's type, so endStruct can
 * refuse a struct with nothing inside. toByteArray returns everything written so far.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

public final class BinaryEncodingWriter {
    private ByteArrayOutputStream output;
    /**
     * Stack of open structs: beginStruct pushes -1 and endStruct pops it, so calls must nest and
     * balance.
     */
    private Vector markers;
    private Vector structs;
    private byte lastType;

    public BinaryEncodingWriter() {
        this.output = new ByteArrayOutputStream();
        this.markers = new Vector();
        this.structs = new Vector();
        this.lastType = -1;
    }

    public final byte[] toByteArray() {
        return this.output.toByteArray();
    }

    public final void beginStruct(String name) {
        byte type = 14;
        checkType(type);
        this.markers.addElement(new Byte((byte) -1));
        // Counts the type byte, the name and its NUL; name "abc" gives 1 + 3 + 1 = 5.
        writeInt(1 + name.length() + 1);
        writeByte(type);
        writeString(name);
        this.lastType = type;
    }

    public final void endStruct() {
        int i = -1;
        int size;
        if ((size = this.markers.size()) == 0) {
            throw new IllegalStateException();
        } else if (((Byte) this.markers.elementAt(size - 1)).byteValue() != -1) {
            throw new IllegalStateException();
        } else {
            this.markers.removeElementAt(size - 1);
            // The zero length ends the struct and is written before the empty-struct check below,
            // so it stays in the output even when that check throws.
            writeInt(0);
            byte previousType = this.lastType;
            this.lastType = -2;
            if (previousType == 14) {
                throw new IllegalStateException("[ConvBEBWriter.endStruct] empty structs not allowed");
            }
        }
    }

    private void writeByte(int value) {
        if (value < 0 || value > 255) {
            throw new IllegalArgumentException("[ConvBEBWriter.writeByte] byte value out of bounds");
        }
        this.output.write((byte) (255 & value));
    }

    private void writeInt(int value) {
        this.output.write(255 & (value >> 24));
        this.output.write(255 & (value >> 16));
        this.output.write(255 & (value >> 8));
        this.output.write(255 & value);
    }

    /**
     * Each char is cast to byte, which keeps only its low 8 bits.
     */
    private void writeString(String str) {
        for (int i = 0; i < str.length(); i++) {
            this.output.write((byte) str.charAt(i));
        }
        this.output.write(0);
    }

    public final void writeProperty(String name, String value) {
        if (value == null) {
            value = new String();
        }
        writeHeader((byte) 10, name, value.length() + 1);
        writeString(value);
    }

    public final void writeTypedProperty(String name, String value) {
        if (value == null) {
            value = new String();
        }
        writeHeader((byte) 13, name, value.length() + 1);
        writeString(value);
    }

    private final void writeHeader(byte type, String name, int len) {
        this.lastType = type;
        checkType(type);
        // With name "id" and value "42" the length is 1 + 2 + 1 + 3 = 7, followed by the type
        // byte, i, d, 0, 4, 2, 0.
        writeInt(1 + name.length() + 1 + len);
        writeByte(type);
        writeString(name);
    }

    private final void checkType(byte type) {
        if (peekMarker() != -1 && type != peekMarker()) {
            throw new IllegalStateException();
        }
    }

    private final byte peekMarker() {
        int size;
        if ((size = this.structs.size()) == 0) {
            return -1;
        }
        return ((Byte) this.markers.elementAt(size - 1)).byteValue();
    }
}
