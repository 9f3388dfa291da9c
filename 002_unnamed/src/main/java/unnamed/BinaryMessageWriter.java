/*
 * Serializes named, typed fields into a byte buffer. Each element is a four-byte big-endian
 * length, then a type byte, a zero-terminated name and the payload, with the length covering all
 * three. Structs and lists open with a header whose length covers only the type and name, and they
 * close with a zero length. beginStruct/endNamedStruct and beginList/endStruct must be paired,
 * which a tag stack checks, and toByteArray returns everything written so far.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

public final class BinaryMessageWriter {
    private ByteArrayOutputStream buffer;
    /**
     * Open containers: 15 for beginStruct, -1 for beginList; popTag requires the matching kind on
     * top.
     */
    private Vector tagStack;
    private Vector openTags;
    /**
     * Type of the last thing written: 14 right after beginList, a field type after any field, and
     * -2 after endStruct, which lets endStruct detect a list with no fields.
     */
    private byte lastTag;

    public BinaryMessageWriter() {
        this.buffer = new ByteArrayOutputStream();
        this.tagStack = new Vector();
        this.openTags = new Vector();
        this.lastTag = -1;
    }

    public final byte[] toByteArray() {
        return this.buffer.toByteArray();
    }

    public final void beginStruct(String name) {
        checkType((byte)15);
        // The length counts the type byte, the name's chars and the terminator: the name "ab"
        // gives 1+2+1 = 4.
        writeInt(1 + name.length() + 1);
        writeByte(15);
        writeCString(name);
        pushTag((byte)15);
    }

    public final void endNamedStruct() {
        popTag((byte)15);
        writeInt(0);
    }

    public final void beginList(String name) {
        checkType((byte)14);
        pushTag((byte)-1);
        writeInt(1 + name.length() + 1);
        writeByte(14);
        writeCString(name);
        this.lastTag = 14;
    }

    /**
     * The pop and the zero terminator come before the empty check, so when it throws, the
     * terminator is already in the buffer and the stack is already popped.
     */
    public final void endStruct() {
        popTag((byte)-1);
        writeInt(0);

        int tempTag = this.lastTag;
        this.lastTag = -2;
        if (tempTag == 14) {
            throw new IllegalStateException("[ConvBEBWriter.endStruct] empty structs not allowed");
        }
    }

    private void writeByte(int value) {
        // Accepts only 0 to 255; the masked cast then writes the low eight bits.
        if (value < 0 || value > 255) {
            throw new IllegalArgumentException("[ConvBEBWriter.writeByte] byte value out of bounds");
        }

        this.buffer.write((byte)(255 & value));
    }

    public final void writeBoolean(String name, int value) {
        writeTypeHeader((byte)2, name);
        writeByte(value != 0 ? 1 : 0);
    }

    public final void writeBytes(String name, byte[] data) {
        if (data == null) {
            data = new byte[0];
        }

        writeArrayHeader(name, (byte)2, data.length);

        for (int i = 0; i < data.length; i++) {
            this.buffer.write(data[i]);
        }
    }

    private void writeChar(char ch) {
        // High byte first: char 0x0141 writes 0x01 and then 0x41.
        this.buffer.write((byte)(255 & (ch >> 8)));
        this.buffer.write((byte)(~0 & (ch >> 0)));
    }

    private void writeInt(int value) {
        // Big-endian: 0x01020304 gives bytes 01 02 03 04, and because write keeps only the low
        // eight bits, negative values come out as their two's-complement bytes.
        this.buffer.write((0xff000000 & value) >> 24);
        this.buffer.write((0xff0000 & value) >> 16);
        this.buffer.write((0xff00 & value) >> 8);
        this.buffer.write((0xff & value) >> 0);
    }

    public final void writeNamedInt(String name, int value) {
        writeTypeHeader((byte)6, name);
        writeInt(value);
    }

    public final void writeIntArray(String name, int[] data) {
        if (data == null) {
            data = new int[0];
        }

        writeArrayHeader(name, (byte)6, data.length * sizeOf((byte)6));

        for (int i = 0; i < data.length; i++) {
            writeInt(data[i]);
        }
    }

    public final void writeUnsignedLong(String name, long value) {
        // Values up to 0xFFFFFFFF fit in four bytes, and the int cast keeps the bit pattern, so
        // 0xFFFFFFFFL is written as FF FF FF FF.
        if (value < 0 || value > (0xffffffffL)) {
            throw new IllegalArgumentException("[ConvBEBWriter.writeULong] ulong value out of bounds");
        }
        writeTypeHeader((byte)7, name);

        writeInt((int)value);
    }

    private void writeCString(String value) {
        for (int i = 0; i < value.length(); i++) {
            // Each char is written as its low eight bits, one byte per char, and a zero terminator
            // follows.
            this.buffer.write((byte)value.charAt(i));
        }

        this.buffer.write(0);
    }

    public final void writeString(String name, String value) {
        if (value == null) {
            value = new String();
        }

        // The payload is the chars plus a terminator: "hi" gives 3.
        writeField((byte)10, name, value.length() + 1);
        writeCString(value);
    }

    private void writeUtf16(String value) {
        for (int i = 0; i < value.length(); i++) {
            writeChar(value.charAt(i));
        }

        writeChar((char)0);
    }

    /**
     * Each string contributes its chars plus a terminator, at two bytes per char: {"ab","c"} gives
     * (3+2)*2 = 10. A null element is left out.
     */
    public final void writeStringArray(String name, String[] data) {
        if (data == null) {
            data = new String[0];
        }

        int total = 0;
        for (int j = 0; j < data.length; j++) {
            if (data[j] != null) {
                total += data[j].length() + 1;
            }
        }

        writeArrayHeader(name, (byte)11, total * 2);
        for (int i = 0; i < data.length; i++) {
            if (data[i] != null) {
                writeUtf16(data[i]);
            }
        }
    }

    public final void writeUnicodeString(String name, String value) {
        if (value == null) {
            value = new String();
        }

        // Two bytes per char plus a two-byte terminator: "hi" gives 6.
        writeField((byte)11, name, (value.length() << 1) + 2);
        writeUtf16(value);
    }

    public final void writeAsciiString(String name, String value) {
        if (value == null) {
            value = new String();
        }

        // Same layout as writeString; only the type byte, 12, differs.
        writeField((byte)12, name, value.length() + 1);
        writeCString(value);
    }

    public final void writeSecondaryString(String name, String value) {
        if (value == null) {
            value = new String();
        }

        // Same layout again, with type byte 13.
        writeField((byte)13, name, value.length() + 1);
        writeCString(value);
    }

    private final void writeTypeHeader(byte type, String name) {
        writeField(type, name, sizeOf(type));
    }

    /**
     * The type is recorded first so that endStruct can see that a field followed beginList.
     */
    private final void writeField(byte type, String name, int size) {
        this.lastTag = type;
        checkType(type);
        // Example: writeNamedInt("id", 5) writes length 1+2+1+4 = 8, type 6, 'i', 'd', 0, and then
        // 00 00 00 05.
        writeInt(1 + name.length() + 1 + size);
        writeByte(type);
        writeCString(name);
    }

    private void writeArrayHeader(String name, byte type, int size) {
        // A non-empty array has one extra payload byte after the name for its element type. An
        // empty array has no type byte and no payload, so it is written as a type-16 field with
        // length 1 + name length + 1.
        if (size > 0) {
            writeField((byte)16, name, size + 1);
            writeByte(type);
        } else {
            writeField((byte)16, name, size);
        }
    }

    /**
     * Returns at once when peekTag reports -1; otherwise the expected type must equal the top tag.
     */
    private final void checkType(byte expectedType) {
        if (peekTag() == -1) {
            return;
        }

        if (expectedType != peekTag()) {
            throw new IllegalStateException();
        }
    }

    /**
     * Fixed payload widths per scalar type; every other type, strings and containers included,
     * reports 0.
     */
    private static int sizeOf(byte type) {
        switch (type) {
            case 0:
            case 1:
            case 2:
                return 1;
            case 3:
            case 4:
            case 5:
                return 2;
            case 6:
            case 7:
            case 8:
                return 4;
            case 9:
                return 8;
            default:
                return 0;
        }
    }

    private synchronized void pushTag(byte tag) {
        this.tagStack.addElement(new Byte(tag));
    }

    /**
     * Throws IllegalStateException when the stack is empty or its top is not the expected tag.
     */
    private synchronized void popTag(byte tag) {
        boolean ok = false;
        int stackSize = this.tagStack.size();

        if (stackSize != 0) {
            if (((Byte)this.tagStack.elementAt(stackSize - 1)).byteValue() == tag) {
                ok = true;
            }
        }

        if (!ok) {
            throw new IllegalStateException();
        }

        this.tagStack.removeElementAt(stackSize - 1);
    }

    /**
     * Returns -1 when openTags is empty; otherwise it reads tagStack at openTags' last index.
     */
    private final synchronized byte peekTag() {
        int size = this.openTags.size();
        if (size == 0) {
            return -1;
        } else {
            return ((Byte)this.tagStack.elementAt(size - 1)).byteValue();
        }
    }
}
