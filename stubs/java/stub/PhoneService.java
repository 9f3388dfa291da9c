/*
 * Part of the stand-ins of the phone's native services (not in any package registry): what the
 * phone's services reached over "localmsg://NAME" share. Each opens the server of its name on the
 * local message transport (LocalMessageConnector) and serves every link on its own thread: a
 * request is one message, an "event" list with its "name" first. The version negotiation
 * (Common/ProtocolVersion, whose "versions" may be a pattern such as 1.[0-2]) is answered with the
 * highest version the service speaks that matches, or an empty version when none does; the other
 * requests go to the service. A link ends when the client closes it or sends what the service
 * cannot read (told on standard error).
 */
package stub;

import java.io.IOException;
import java.util.Arrays;

import com.nokia.mid.s40.codec.DataEncoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.s40.io.LocalMessageProtocolMessage;
import com.nokia.mid.s40.io.LocalMessageProtocolServerConnection;

abstract class PhoneService {
    private final String name;
    /** The versions it speaks, lowest first. */
    private final String[] versions;

    PhoneService(String name, String... versions) {
        this.name = name;
        this.versions = versions;
    }

    /** Answers one request other than the version negotiation. */
    abstract void handle(LocalMessageProtocolConnection link, String event, BebNode request) throws IOException;

    /** Opens the server of the name and serves its links. */
    final void start() throws IOException {
        LocalMessageProtocolServerConnection server = (LocalMessageProtocolServerConnection) new LocalMessageConnector()
                .open("localmsg://:" + name, 3, false);
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    LocalMessageProtocolConnection link = server.acceptAndOpen();
                    Thread serve = new Thread(() -> serve(link), name);
                    serve.setDaemon(true);
                    serve.start();
                }
            } catch (IOException e) {
                System.err.println(name + ": " + e);
            }
        }, name);
        accept.setDaemon(true);
        accept.start();
    }

    private void serve(LocalMessageProtocolConnection link) {
        LocalMessageProtocolMessage message = link.newMessage(null);
        while (true) {
            try {
                link.receive(message);
            } catch (IOException closed) {
                return;
            }
            try {
                BebNode request = BebNode.parse(Arrays.copyOf(message.getData(), message.getLength()));
                String event = request.string("name");
                if ("Common".equals(event)) {
                    answerVersion(link, request.get("message"));
                } else {
                    handle(link, event, request);
                }
            } catch (IOException | RuntimeException e) {
                System.err.println(name + ": " + e);
                close(link);
                return;
            }
        }
    }

    private void answerVersion(LocalMessageProtocolConnection link, BebNode message) throws IOException {
        if (!"ProtocolVersion".equals(message.string("name"))) {
            throw new IOException("unknown common message " + message.string("name"));
        }
        String wanted = message.string("versions").replace(".", "\\.");
        String chosen = "";
        for (String version : versions) {
            if (version.matches(wanted)) {
                chosen = version;
            }
        }
        DataEncoder reply = event("Common");
        reply.putStart(14, "message");
        reply.put(13, "name", "ProtocolVersion");
        reply.put(10, "version", chosen);
        reply.putEnd(14, "message");
        reply.putEnd(14, "event");
        send(link, reply);
    }

    /** A message begun with its event list and name; the caller adds the fields and ends it. */
    static DataEncoder event(String event) {
        DataEncoder message = new DataEncoder("Conv-BEB");
        message.putStart(14, "event");
        message.put(13, "name", event);
        return message;
    }

    static void close(LocalMessageProtocolConnection link) {
        try {
            link.close();
        } catch (IOException e) {
            // closed already
        }
    }

    static void send(LocalMessageProtocolConnection link, DataEncoder message) throws IOException {
        byte[] data = message.getData();
        link.send(data, 0, data.length);
    }
}
