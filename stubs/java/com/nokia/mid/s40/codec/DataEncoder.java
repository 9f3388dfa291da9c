/*
 * Stand-in for the phone platform's com.nokia.mid.s40.codec.DataEncoder (not in any package
 * registry), codec "Conv-BEB" only. It writes the binary element format that the suite's own
 * writers write (BinaryEncodingWriter, BinaryMessageWriter): each element is a 4-byte big-endian
 * length, a type byte, the name as one byte per char with a NUL, then the value; the length
 * counts the type byte, the name with its NUL and the value. A struct (14) or list (15) is a
 * header with no value, its members, then a zero length. Value types: 0 boolean (1 byte, 1 =
 * true), 1-2 byte, 3-5 16-bit, 6-8 32-bit, 9 64-bit integers (big-endian), 10/12/13 strings (one
 * byte per char and a NUL), 11 UTF-16 strings (big-endian, two NUL bytes).
 */
package com.nokia.mid.s40.codec;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

public class DataEncoder {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /** Type and name of each open struct or list, innermost first. */
    private final Deque<Object[]> groups = new ArrayDeque<>();
    private int lastType = -1;

    public DataEncoder(String codec) {
        if (!"Conv-BEB".equals(codec)) {
            throw new IllegalArgumentException("unsupported codec " + codec);
        }
    }

    public void putStart(int tag, String name) {
        if (tag != 14 && tag != 15) {
            throw new IllegalArgumentException("not a struct or list type: " + tag);
        }
        header(tag, name, 0);
        groups.push(new Object[] {tag, name});
    }

    public void putEnd(int tag, String name) {
        Object[] group = groups.peek();
        if (group == null || (Integer) group[0] != tag || !group[1].equals(name)) {
            throw new IllegalStateException("no open group " + name + " of type " + tag);
        }
        if (lastType == 14) {
            throw new IllegalStateException("empty structs not allowed");
        }
        groups.pop();
        writeInt(0);
        lastType = -2;
    }

    public void put(int tag, String name, String value) {
        if (value == null) {
            value = "";
        }
        if (tag == 11) {
            header(tag, name, 2 * value.length() + 2);
            for (int i = 0; i < value.length(); i++) {
                out.write(value.charAt(i) >> 8);
                out.write(value.charAt(i));
            }
            out.write(0);
            out.write(0);
        } else if (tag == 10 || tag == 12 || tag == 13) {
            header(tag, name, value.length() + 1);
            writeChars(value);
        } else {
            throw new IllegalArgumentException("not a string type: " + tag);
        }
    }

    public void put(int tag, String name, boolean value) {
        if (tag != 0) {
            throw new IllegalArgumentException("not the boolean type: " + tag);
        }
        header(tag, name, 1);
        out.write(value ? 1 : 0);
    }

    /** Writes the low bytes of the value in the width of the integer type. */
    public void put(int tag, String name, long value) {
        int width = DataDecoder.widthOf(tag);
        if (width == 0 || tag == 0) {
            throw new IllegalArgumentException("not an integer type: " + tag);
        }
        header(tag, name, width);
        for (int shift = 8 * (width - 1); shift >= 0; shift -= 8) {
            out.write((int) (value >> shift));
        }
    }

    public byte[] getData() {
        return out.toByteArray();
    }

    private void header(int type, String name, int valueLength) {
        writeInt(1 + name.length() + 1 + valueLength);
        out.write(type);
        writeChars(name);
        lastType = type;
    }

    private void writeChars(String s) {
        for (int i = 0; i < s.length(); i++) {
            out.write(s.charAt(i));
        }
        out.write(0);
    }

    private void writeInt(int value) {
        out.write(value >> 24);
        out.write(value >> 16);
        out.write(value >> 8);
        out.write(value);
    }
}
