/*
 * Part of the stand-ins of the phone's native services (not in any package registry): one element
 * of a message in the binary element format of the platform codec (com.nokia.mid.s40.codec, see
 * DataEncoder for the layout), read with all its members, so that the phone's services and its
 * search field can look up the fields of a request or a reply by name. The services write their
 * messages with DataEncoder.
 */
package stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class BebNode {
    final int type;
    final String name;
    /** Long, String, Boolean, or for an array (16) long[] or String[]; null for a struct or list. */
    final Object value;
    final List<BebNode> members = new ArrayList<>();

    private BebNode(int type, String name, Object value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    /** The first element of the message with its members. */
    static BebNode parse(byte[] data) throws IOException {
        int[] pos = { 0 };
        BebNode node = read(data, pos);
        if (node == null) {
            throw new IOException("message starts with the end of a group");
        }
        return node;
    }

    /** The member of that name; an IOException when there is none. */
    BebNode get(String memberName) throws IOException {
        for (BebNode member : members) {
            if (member.name.equals(memberName)) {
                return member;
            }
        }
        throw new IOException("no " + memberName + " in " + name);
    }

    String string(String memberName) throws IOException {
        Object v = get(memberName).value;
        if (!(v instanceof String)) {
            throw new IOException(memberName + " is not a string");
        }
        return (String) v;
    }

    long number(String memberName) throws IOException {
        Object v = get(memberName).value;
        if (!(v instanceof Long)) {
            throw new IOException(memberName + " is not a number");
        }
        return (Long) v;
    }

    /** Reads one element at pos[0]; null for the zero length that ends a group. */
    private static BebNode read(byte[] data, int[] pos) throws IOException {
        int length = (int) integer(data, pos, 4, false);
        if (length == 0) {
            return null;
        }
        int end = pos[0] + length;
        int type = data[pos[0]++];
        int nul = pos[0];
        while (byteAt(data, nul) != 0) {
            nul++;
        }
        String name = new String(data, pos[0], nul - pos[0], StandardCharsets.ISO_8859_1);
        pos[0] = nul + 1;
        if (end > data.length || end < pos[0]) {
            throw new IOException("bad length of " + name);
        }
        if (type == 14 || type == 15) {
            BebNode group = new BebNode(type, name, null);
            for (BebNode member; (member = read(data, pos)) != null;) {
                group.members.add(member);
            }
            return group;
        }
        Object value;
        if (type == 0) {
            value = data[pos[0]] == 1;
        } else if (type >= 1 && type <= 9) {
            value = integer(data, pos, end - pos[0], unsigned(type));
        } else if (type >= 10 && type <= 13) {
            value = string(data, pos[0], end, type == 11);
        } else if (type == 16) {
            value = array(data, pos[0], end);
        } else {
            throw new IOException("unknown type " + type + " of " + name);
        }
        pos[0] = end;
        return new BebNode(type, name, value);
    }

    /** An array: its element type, then the values; empty without the element type. */
    private static Object array(byte[] data, int at, int end) throws IOException {
        if (at == end) {
            return new long[0];
        }
        int type = data[at++];
        if (type >= 10 && type <= 13) {
            List<String> strings = new ArrayList<>();
            int unit = type == 11 ? 2 : 1;
            while (at < end) {
                int nul = at;
                while (byteAt(data, nul) != 0 || (unit == 2 && byteAt(data, nul + 1) != 0)) {
                    nul += unit;
                }
                strings.add(string(data, at, nul + unit, unit == 2));
                at = nul + unit;
            }
            return strings.toArray(new String[0]);
        }
        int width = width(type);
        if (width == 0) {
            throw new IOException("bad array element type " + type);
        }
        long[] values = new long[(end - at) / width];
        int[] pos = { at };
        for (int i = 0; i < values.length; i++) {
            values[i] = integer(data, pos, width, unsigned(type));
        }
        return values;
    }

    private static String string(byte[] data, int at, int end, boolean utf16) {
        int nul = utf16 ? 2 : 1;
        return new String(data, at, end - at - nul, utf16 ? StandardCharsets.UTF_16BE : StandardCharsets.ISO_8859_1);
    }

    private static long integer(byte[] data, int[] pos, int width, boolean unsigned) throws IOException {
        long value = byteAt(data, pos[0]++);
        for (int i = 1; i < width; i++) {
            value = (value << 8) | (byteAt(data, pos[0]++) & 0xff);
        }
        return unsigned ? value & ((1L << (8 * width)) - 1) : value;
    }

    private static boolean unsigned(int type) {
        return type == 2 || type == 3 || type == 5 || type == 7;
    }

    private static int width(int type) {
        return type <= 2 ? 1 : type <= 5 ? 2 : type <= 8 ? 4 : type == 9 ? 8 : 0;
    }

    private static int byteAt(byte[] data, int at) throws IOException {
        if (at >= data.length) {
            throw new IOException("unexpected end of message");
        }
        return data[at];
    }
}
