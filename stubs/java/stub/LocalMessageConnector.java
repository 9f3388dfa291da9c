/*
 * Stand-in for the phone's local message transport (the "localmsg" scheme, not in any package
 * registry), in process: "localmsg://:NAME" opens the server of NAME, "localmsg://NAME" links a
 * client to the server that holds NAME (an IOException when none does). Each link has two ends;
 * send delivers one message to the other end, receive blocks until one arrives, and close ends
 * the link for both ends, waking a blocked receive with an IOException. stub.Phone registers it
 * with MicroEmulator for the scheme.
 */
package stub;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.io.Connection;

import org.microemu.microedition.io.ConnectorAdapter;

import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.s40.io.LocalMessageProtocolMessage;
import com.nokia.mid.s40.io.LocalMessageProtocolServerConnection;

public class LocalMessageConnector extends ConnectorAdapter {
    private static final String SCHEME = "localmsg://";
    private static final Map<String, Server> servers = new HashMap<>();

    @Override
    public Connection open(String url, int mode, boolean timeouts) throws IOException {
        if (!url.regionMatches(true, 0, SCHEME, 0, SCHEME.length())) {
            throw new IllegalArgumentException("not a localmsg URL: " + url);
        }
        String name = url.substring(SCHEME.length());
        synchronized (servers) {
            if (name.startsWith(":")) {
                name = name.substring(1);
                if (servers.containsKey(name)) {
                    throw new IOException("localmsg name in use: " + name);
                }
                Server server = new Server(name);
                servers.put(name, server);
                return server;
            }
            Server server = servers.get(name);
            if (server == null) {
                throw new IOException("no localmsg server: " + name);
            }
            return server.connect();
        }
    }

    private static final class Server implements LocalMessageProtocolServerConnection {
        private final String name;
        private final ArrayDeque<End> pending = new ArrayDeque<>();
        private boolean closed;

        Server(String name) {
            this.name = name;
        }

        synchronized End connect() {
            Object lock = new Object();
            End client = new End(lock);
            End server = new End(lock);
            client.peer = server;
            server.peer = client;
            pending.add(server);
            notifyAll();
            return client;
        }

        @Override
        public synchronized LocalMessageProtocolConnection acceptAndOpen() throws IOException {
            while (!closed && pending.isEmpty()) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
            if (closed) {
                throw new IOException("localmsg server closed: " + name);
            }
            return pending.remove();
        }

        @Override
        public void close() {
            synchronized (servers) {
                if (servers.get(name) == this) {
                    servers.remove(name);
                }
            }
            synchronized (this) {
                closed = true;
                while (!pending.isEmpty()) {
                    pending.remove().close();
                }
                notifyAll();
            }
        }
    }

    private static final class End implements LocalMessageProtocolConnection {
        private final Object lock;
        private final ArrayDeque<byte[]> inbox = new ArrayDeque<>();
        private End peer;
        private boolean closed;

        End(Object lock) {
            this.lock = lock;
        }

        @Override
        public LocalMessageProtocolMessage newMessage(byte[] data) {
            Message msg = new Message();
            if (data != null) {
                msg.data = data;
                msg.length = data.length;
            }
            return msg;
        }

        @Override
        public void send(byte[] data, int offset, int length) throws IOException {
            synchronized (lock) {
                if (closed || peer.closed) {
                    throw new IOException("localmsg link closed");
                }
                peer.inbox.add(Arrays.copyOfRange(data, offset, offset + length));
                lock.notifyAll();
            }
        }

        @Override
        public void receive(LocalMessageProtocolMessage msg) throws IOException {
            byte[] data;
            synchronized (lock) {
                while (!closed && inbox.isEmpty() && !peer.closed) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException();
                    }
                }
                if (closed || inbox.isEmpty()) {
                    throw new IOException("localmsg link closed");
                }
                data = inbox.remove();
            }
            ((Message) msg).data = data;
            ((Message) msg).length = data.length;
        }

        @Override
        public void close() {
            synchronized (lock) {
                closed = true;
                lock.notifyAll();
            }
        }
    }

    private static final class Message implements LocalMessageProtocolMessage {
        byte[] data = new byte[0];
        int length;

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public int getLength() {
            return length;
        }
    }
}
