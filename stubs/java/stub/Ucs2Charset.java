/*
 * Stand-in for the phone's "UCS-2" charset, which the desktop Java that runs the emulator does not
 * have: two bytes per character, high byte first, no byte-order mark (characters outside the
 * 16-bit range cannot be written). Registered as a charset provider through
 * META-INF/services/java.nio.charset.spi.CharsetProvider in the stand-ins' JAR.
 */
package stub;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.spi.CharsetProvider;
import java.util.Collections;
import java.util.Iterator;

/**
 * Offers one charset, found by its name in any letter case and by no alias. It counts only itself
 * as contained. Its decoder leaves an odd final byte unread, and its encoder reports each
 * surrogate char as unmappable.
 */
public class Ucs2Charset extends CharsetProvider {
    private static final Charset UCS2 = new Charset("UCS-2", new String[0]) {
        @Override
        public boolean contains(Charset cs) {
            return cs == this;
        }

        @Override
        public CharsetDecoder newDecoder() {
            return new CharsetDecoder(this, 0.5f, 1) {
                @Override
                protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
                    while (in.remaining() >= 2) {
                        if (!out.hasRemaining()) {
                            return CoderResult.OVERFLOW;
                        }
                        out.put((char) (((in.get() & 0xFF) << 8) | (in.get() & 0xFF)));
                    }
                    return CoderResult.UNDERFLOW;
                }
            };
        }

        @Override
        public CharsetEncoder newEncoder() {
            return new CharsetEncoder(this, 2, 2) {
                @Override
                protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
                    while (in.hasRemaining()) {
                        char c = in.get(in.position());
                        if (Character.isSurrogate(c)) {
                            return CoderResult.unmappableForLength(1);
                        }
                        if (out.remaining() < 2) {
                            return CoderResult.OVERFLOW;
                        }
                        in.get();
                        out.put((byte) (c >> 8)).put((byte) c);
                    }
                    return CoderResult.UNDERFLOW;
                }
            };
        }
    };

    @Override
    public Iterator<Charset> charsets() {
        return Collections.singleton(UCS2).iterator();
    }

    @Override
    public Charset charsetForName(String name) {
        return UCS2.name().equalsIgnoreCase(name) ? UCS2 : null;
    }
}
