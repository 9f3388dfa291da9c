package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the underlying stream in blocks of the given size, so single-byte reads do not each
 * reach the file.
 */
final class BufferedStream extends InputStream {
    private final InputStream in;
    private final byte[] buffer;
    private int count;
    private int pos;

    BufferedStream(InputStream in, int size) {
        this.in = in;
        this.buffer = new byte[size];
    }

    /**
     * Returns false at the end of the underlying stream.
     */
    private boolean fill() throws IOException {
        if (pos < count) {
            return true;
        }
        count = in.read(buffer, 0, buffer.length);
        pos = 0;
        if (count <= 0) {
            count = 0;
            return false;
        }
        return true;
    }

    public int read() throws IOException {
        if (!fill()) {
            return -1;
        }
        return buffer[pos++] & 0xFF;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (!fill()) {
            return -1;
        }
        int n = Math.min(len, count - pos);
        System.arraycopy(buffer, pos, b, off, n);
        pos += n;
        return n;
    }

    public void close() throws IOException {
        in.close();
    }
}
