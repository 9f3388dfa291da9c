/*
 * Stand-in for the phone's text messages (JSR-120 "sms" scheme; MicroEmulator's own sms
 * connection does nothing). stub.Phone registers it for the scheme. "sms://NUMBER[:PORT]" is a
 * client connection: a text message sent on it leaves the phone for the service number
 * (ServiceNumber), the one party these text messages reach. "sms://:PORT" is a server
 * connection: it receives the messages that reach the phone for that port (receive blocks until
 * one comes; a MessageListener is told of each, and of those that waited). A message for the
 * phone (deliver) without a port goes to the phone's inbox, which hands it to the SMS
 * notification service (SmsNotificationService); one for a port waits there until a server
 * connection of that port reads it, and if the port is a push connection of the suite (Push)
 * while no such connection is open, the phone starts its MIDlet as push does.
 */
package stub;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectorAdapter;

public class SmsConnector extends ConnectorAdapter {
    private static final String SCHEME = "sms://";
    /** Messages that reached the phone for a port and are not read yet, by port. */
    private static final Map<String, ArrayDeque<Text>> waiting = new HashMap<>();
    /** The open server connections, by port. */
    private static final Map<String, Sms> servers = new HashMap<>();
    /** The messages the phone sent, "NUMBER: TEXT". */
    private static final List<String> sent = new ArrayList<>();

    @Override
    public Connection open(String url, int mode, boolean timeouts) throws IOException {
        if (!url.regionMatches(true, 0, SCHEME, 0, SCHEME.length())) {
            throw new IllegalArgumentException("not an sms URL: " + url);
        }
        String address = url.substring(SCHEME.length());
        if (!address.startsWith(":")) {
            return new Sms(url, null);
        }
        String port = address.substring(1);
        synchronized (SmsConnector.class) {
            if (servers.containsKey(port)) {
                throw new IOException("sms port in use: " + port);
            }
            Sms server = new Sms(url, port);
            servers.put(port, server);
            return server;
        }
    }

    /**
     * A text message from the number reaches the phone, for the port (null or "0": none).
     * Returns what the phone shows of it.
     */
    public static String deliver(String number, String port, String text) {
        if (port == null || port.equals("0")) {
            return SmsNotificationService.deliver(number, text);
        }
        Sms server;
        synchronized (SmsConnector.class) {
            waiting.computeIfAbsent(port, p -> new ArrayDeque<>()).add(new Text(SCHEME + number + ":" + port, text));
            server = servers.get(port);
        }
        if (server != null) {
            server.arrived();
            return "message from " + number + " for port " + port + " handed to the open connection";
        }
        return "message from " + number + " waits for port " + port + Push.pushed(SCHEME + ":" + port);
    }

    /** True when a message waits for the port of the server URL "sms://:PORT". */
    static synchronized boolean hasWaiting(String url) {
        ArrayDeque<Text> queue = waiting.get(url.substring(url.lastIndexOf(':') + 1));
        return queue != null && !queue.isEmpty();
    }

    /** The messages the phone sent, one a line. */
    static synchronized String sent() {
        return sent.isEmpty() ? "no messages sent" : String.join("\n", sent);
    }

    private static final class Sms implements MessageConnection {
        private final String url;
        private final String port;
        private MessageListener listener;
        private boolean closed;

        Sms(String url, String port) {
            this.url = url;
            this.port = port;
        }

        @Override
        public Message newMessage(String type) {
            return newMessage(type, port == null ? url : null);
        }

        @Override
        public Message newMessage(String type, String address) {
            if (!TEXT_MESSAGE.equals(type)) {
                throw new IllegalArgumentException("only text messages: " + type);
            }
            return new Text(address, null);
        }

        @Override
        public int numberOfSegments(Message msg) {
            String text = ((Text) msg).getPayloadText();
            return text == null ? 1 : Math.max(1, (text.length() + 159) / 160);
        }

        @Override
        public void send(Message msg) throws IOException {
            String address = msg.getAddress();
            if (closed || address == null || !address.startsWith(SCHEME) || address.startsWith(SCHEME + ":")) {
                throw new IOException("cannot send to " + address);
            }
            String number = address.substring(SCHEME.length());
            if (number.indexOf(':') >= 0) {
                number = number.substring(0, number.indexOf(':'));
            }
            String text = ((Text) msg).getPayloadText();
            synchronized (SmsConnector.class) {
                sent.add(number + ": " + text);
            }
            System.out.println("sms: the phone sent to " + number + ": " + text);
            ServiceNumber.receive(number, text);
        }

        @Override
        public Message receive() throws IOException {
            if (port == null) {
                throw new IOException("not a server connection: " + url);
            }
            synchronized (this) {
                while (true) {
                    if (closed) {
                        throw new InterruptedIOException("connection closed");
                    }
                    synchronized (SmsConnector.class) {
                        ArrayDeque<Text> queue = waiting.get(port);
                        if (queue != null && !queue.isEmpty()) {
                            return queue.remove();
                        }
                    }
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException();
                    }
                }
            }
        }

        @Override
        public void setMessageListener(MessageListener l) throws IOException {
            if (closed) {
                throw new IOException("connection closed");
            }
            int count;
            synchronized (SmsConnector.class) {
                listener = l;
                ArrayDeque<Text> queue = port == null ? null : waiting.get(port);
                count = queue == null ? 0 : queue.size();
            }
            for (int i = 0; i < count; i++) {
                arrived();
            }
        }

        /** Wakes a blocked receive and tells the listener, in its own thread. */
        void arrived() {
            synchronized (this) {
                notifyAll();
            }
            final MessageListener l = listener;
            if (l != null) {
                new Thread(() -> l.notifyIncomingMessage(this), "sms listener").start();
            }
        }

        @Override
        public void close() {
            synchronized (SmsConnector.class) {
                if (port != null && servers.get(port) == this) {
                    servers.remove(port);
                }
            }
            synchronized (this) {
                closed = true;
                notifyAll();
            }
        }
    }

    private static final class Text implements TextMessage {
        private String address;
        private String text;
        private final Date timestamp = new Date();

        Text(String address, String text) {
            this.address = address;
            this.text = text;
        }

        @Override
        public String getAddress() {
            return address;
        }

        @Override
        public void setAddress(String address) {
            this.address = address;
        }

        @Override
        public Date getTimestamp() {
            return timestamp;
        }

        @Override
        public String getPayloadText() {
            return text;
        }

        @Override
        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
