/*
 * Stand-in for the phone platform's com.nokia.mid.s40.codec.DataDecoder (not in any package
 * registry), codec "Conv-BEB" only. It reads, strictly in order, the binary element format that
 * DataEncoder and the suite's own writers write (see DataEncoder for the layout). Each get reads
 * the next element, which must have the type asked for; getType, getName and listHasMoreItems
 * look at the next element without reading it. Bad or missing data fails with an IOException.
 */
package com.nokia.mid.s40.codec;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

public class DataDecoder {
    private final byte[] data;
    private int pos;
    private final int end;
    /** Types of the open structs and lists, innermost first, and their names. */
    private final Deque<Integer> groups = new ArrayDeque<>();
    private final Deque<String> groupNames = new ArrayDeque<>();
    private int lastType = -1;
    private int valueLength;

    public DataDecoder(String codec, byte[] data, int offset, int length) {
        if (!"Conv-BEB".equals(codec)) {
            throw new IllegalArgumentException("unsupported codec " + codec);
        }
        this.data = data;
        this.pos = offset;
        this.end = offset + length;
    }

    /** The type of the next element; -2 for the end of the open struct or list. */
    public int getType() throws IOException {
        return readInt(pos) == 0 ? -2 : byteAt(pos + 4);
    }

    /** The name of the next element; at the end of a struct or list, the name of that group. */
    public String getName() throws IOException {
        if (readInt(pos) == 0) {
            if (groupNames.isEmpty()) {
                throw new IOException("end of a group that is not open");
            }
            return groupNames.peek();
        }
        int start = pos + 5;
        int nul = start;
        while (byteAt(nul) != 0) {
            nul++;
        }
        return new String(data, start, nul - start, StandardCharsets.ISO_8859_1);
    }

    public boolean listHasMoreItems() throws IOException {
        return readInt(pos) != 0;
    }

    public void getStart(int tag) throws IOException {
        if (tag != 14 && tag != 15) {
            throw new IllegalArgumentException("not a struct or list type: " + tag);
        }
        String name = getName();
        header(tag);
        groups.push(tag);
        groupNames.push(name);
    }

    public void getEnd(int tag) throws IOException {
        if (readInt(pos) != 0) {
            throw new IOException("more elements before the end of " + groupNames.peek());
        }
        if (groups.isEmpty() || groups.peek() != tag) {
            throw new IOException("no open group of type " + tag);
        }
        if (lastType == 14) {
            throw new IOException("empty structs not allowed");
        }
        pos += 4;
        groups.pop();
        groupNames.pop();
        lastType = -2;
    }

    public String getString(int tag) throws IOException {
        if (tag < 10 || tag > 13) {
            throw new IllegalArgumentException("not a string type: " + tag);
        }
        header(tag);
        int nulLength = tag == 11 ? 2 : 1;
        if (valueLength < nulLength) {
            throw new IOException("bad string length");
        }
        String s = new String(data, pos, valueLength - nulLength,
                tag == 11 ? StandardCharsets.UTF_16BE : StandardCharsets.ISO_8859_1);
        pos += valueLength;
        return s;
    }

    /** Types 2, 3, 5 and 7 are unsigned. */
    public long getInteger(int tag) throws IOException {
        int width = widthOf(tag);
        if (width == 0 || tag == 0) {
            throw new IllegalArgumentException("not an integer type: " + tag);
        }
        header(tag);
        if (valueLength != width) {
            throw new IOException("bad integer length");
        }
        long value = (byte) data[pos++];
        for (int i = 1; i < width; i++) {
            value = (value << 8) | (data[pos++] & 0xff);
        }
        if (tag == 2 || tag == 3 || tag == 5 || tag == 7) {
            value &= (1L << (8 * width)) - 1;
        }
        return value;
    }

    public boolean getBoolean() throws IOException {
        header(0);
        if (valueLength != 1) {
            throw new IOException("bad boolean length");
        }
        return data[pos++] != 0;
    }

    /** An array (16) of bytes: the element type byte 1 or 2, then the bytes; empty without it. */
    public byte[] getByteArray() throws IOException {
        header(16);
        if (valueLength == 0) {
            return new byte[0];
        }
        int type = data[pos++];
        if (type != 1 && type != 2) {
            throw new IOException("not a byte array: element type " + type);
        }
        byte[] bytes = new byte[valueLength - 1];
        System.arraycopy(data, pos, bytes, 0, bytes.length);
        pos += bytes.length;
        return bytes;
    }

    /** Value width in bytes of the fixed-size types, 0 for the others. */
    static int widthOf(int type) {
        switch (type) {
        case 0: case 1: case 2:
            return 1;
        case 3: case 4: case 5:
            return 2;
        case 6: case 7: case 8:
            return 4;
        case 9:
            return 8;
        default:
            return 0;
        }
    }

    /** Reads the next element's length, type and name; leaves pos at its value. */
    private void header(int type) throws IOException {
        int length = readInt(pos);
        if (length == 0) {
            throw new IOException("type " + type + " expected, got the end of " + groupNames.peek());
        }
        int actual = byteAt(pos + 4);
        if (actual != type) {
            throw new IOException("type " + type + " expected, got " + actual + " (" + getName() + ")");
        }
        int nameLength = getName().length();
        valueLength = length - 1 - nameLength - 1;
        pos += 4 + 1 + nameLength + 1;
        if (valueLength < 0 || pos + valueLength > end) {
            throw new IOException("bad element length");
        }
        lastType = type;
    }

    private int readInt(int at) throws IOException {
        return byteAt(at) << 24 | (byteAt(at + 1) & 0xff) << 16 | (byteAt(at + 2) & 0xff) << 8
                | (byteAt(at + 3) & 0xff);
    }

    private int byteAt(int at) throws IOException {
        if (at >= end) {
            throw new IOException("unexpected end of data");
        }
        return data[at];
    }
}
