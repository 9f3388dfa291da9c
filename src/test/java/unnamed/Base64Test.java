/*
 * Checks Base64 encoding with '=' padding and decoding back, and that decode returns null for
 * malformed input.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class Base64Test {

    @Test
    public void encodesWithPaddingAndDecodesBack() throws Exception {
        String[] plain = { "", "f", "fo", "foo", "foob", "fooba", "foobar" };
        String[] coded = { "", "Zg==", "Zm8=", "Zm9v", "Zm9vYg==", "Zm9vYmE=", "Zm9vYmFy" };
        for (int i = 0; i < plain.length; i++) {
            assertEquals(coded[i], Base64.encode(plain[i].getBytes("US-ASCII")));
            assertArrayEquals(plain[i].getBytes("US-ASCII"), Base64.decode(coded[i]));
        }
        // 0xFB 0xFF 0x80 splits into the 6-bit groups 62, 63, 62, 0, which produce '+', '/', '+',
        // 'A' and so cover both non-alphanumeric characters.
        byte[] high = { (byte) 0xFB, (byte) 0xFF, (byte) 0x80 };
        assertEquals("+/+A", Base64.encode(high));
        assertArrayEquals(high, Base64.decode("+/+A"));
    }

    @Test
    public void rejectsBadLengthCharactersAndPadding() {
        // The cases are a length that is not a multiple of 4, '!', three '=', a character after
        // '=', data after padding, and '-', which is outside the alphabet.
        String[] bad = { "Zm9", "Zm9v!A==", "Z===", "Zg=a", "Zg==Zm9v", "Zm-v" };
        for (int i = 0; i < bad.length; i++) {
            assertNull(bad[i], Base64.decode(bad[i]));
        }
    }
}
