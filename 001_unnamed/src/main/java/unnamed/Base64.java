package unnamed;

/**
 * Base64 with the standard alphabet and '=' padding, as the SMS payloads carry it.
 */
final class Base64 {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    private Base64() {
    }

    static String encode(byte[] data) {
        StringBuffer out = new StringBuffer((data.length + 2) / 3 * 4);
        for (int i = 0; i < data.length; i += 3) {
            int n = (data[i] & 0xFF) << 16;
            if (i + 1 < data.length) n |= (data[i + 1] & 0xFF) << 8;
            if (i + 2 < data.length) n |= data[i + 2] & 0xFF;
            out.append(ALPHABET.charAt(n >> 18 & 63));
            out.append(ALPHABET.charAt(n >> 12 & 63));
            out.append(i + 1 < data.length ? ALPHABET.charAt(n >> 6 & 63) : '=');
            out.append(i + 2 < data.length ? ALPHABET.charAt(n & 63) : '=');
        }
        return out.toString();
    }

    /**
     * Returns null when the length is not a multiple of four, a character is outside the
     * alphabet, or '=' stands anywhere but in the last two places.
     */
    static byte[] decode(String text) {
        int length = text.length();
        if (length % 4 != 0) {
            return null;
        }
        int pad = 0;
        if (length > 0 && text.charAt(length - 1) == '=') pad++;
        if (length > 1 && text.charAt(length - 2) == '=') pad++;
        byte[] out = new byte[length / 4 * 3 - pad];
        int o = 0;
        for (int i = 0; i < length; i += 4) {
            int n = 0;
            for (int j = 0; j < 4; j++) {
                int c = ALPHABET.indexOf(text.charAt(i + j));
                if (c < 0) {
                    if (i + j < length - pad) {
                        return null;
                    }
                    c = 0;
                }
                n = n << 6 | c;
            }
            for (int j = 16; j >= 0 && o < out.length; j -= 8) {
                out[o++] = (byte) (n >> j);
            }
        }
        return out;
    }
}
