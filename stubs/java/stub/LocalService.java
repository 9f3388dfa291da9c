/*
 * Stand-in for the common part of the phone's native services behind "localmsg://NAME" (not in
 * any package registry): the server side that the suite's S40ServiceConnection talks to. It
 * serves the name over the local message transport (LocalMessageConnector), answers the first
 * message of each link, the "Common" ProtocolVersion request, with the service's own version
 * when it matches the versions asked for (a pattern such as "1.[0-3]") or with an empty version
 * when not, then reads each request (an "event" struct: name, optional trans_id, the request's
 * fields) and hands it to the service, which writes the reply's fields after the name and the
 * same trans_id. The services are SmsNotificationService, AccountService, ProductInfoService
 * and PhoneStatusService; "service NAME off" (PhoneUser) makes one unreachable.
 */
package stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.s40.io.LocalMessageProtocolMessage;
import com.nokia.mid.s40.io.LocalMessageProtocolServerConnection;

abstract class LocalService implements Runnable {
    private static final List<LocalService> services = new ArrayList<>();

    private final String name;
    private final String version;
    private LocalMessageProtocolServerConnection server;

    LocalService(String name, String version) {
        this.name = name;
        this.version = version;
    }

    /** Starts the phone's services once per emulator. */
    static synchronized void startAll() {
        if (services.isEmpty()) {
            services.add(new SmsNotificationService());
            services.add(new AccountService());
            services.add(new ProductInfoService());
            services.add(new PhoneStatusService());
            for (LocalService service : services) {
                service.setReachable(true);
            }
        }
    }

    /** Opens or closes the service's name; returns what the phone shows. */
    static synchronized String setReachable(String name, boolean on) throws IOException {
        for (LocalService service : services) {
            if (service.name.equals(name)) {
                service.setReachable(on);
                return name + (on ? " is reachable" : " is unreachable");
            }
        }
        throw new IllegalArgumentException("no phone service " + name);
    }

    private synchronized void setReachable(boolean on) {
        try {
            if (on && server == null) {
                server = (LocalMessageProtocolServerConnection) new LocalMessageConnector()
                        .open("localmsg://:" + name, 3, true);
                Thread thread = new Thread(this, name);
                thread.setDaemon(true);
                thread.start();
            } else if (!on && server != null) {
                server.close();
                server = null;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Accepts links until the name is closed; each link is served by its own thread. */
    @Override
    public void run() {
        LocalMessageProtocolServerConnection accepting = server;
        while (true) {
            final LocalMessageProtocolConnection link;
            try {
                link = accepting.acceptAndOpen();
            } catch (IOException e) {
                return;
            }
            Thread thread = new Thread(() -> serve(link), name + " link");
            thread.setDaemon(true);
            thread.start();
        }
    }

    private void serve(LocalMessageProtocolConnection link) {
        LocalMessageProtocolMessage msg = link.newMessage(null);
        try {
            link.receive(msg);
            send(link, versionReply(msg));
            while (true) {
                link.receive(msg);
                DataDecoder request = new DataDecoder("Conv-BEB", msg.getData(), 0, msg.getLength());
                request.getStart(14);
                String method = request.getString(13);
                DataEncoder reply = new DataEncoder("Conv-BEB");
                reply.putStart(14, "event");
                reply.put(13, "name", method);
                if ("trans_id".equals(request.getName())) {
                    reply.put(5, "trans_id", request.getInteger(5));
                }
                if (answer(link, method, request, reply)) {
                    reply.putEnd(14, "event");
                    send(link, reply.getData());
                }
            }
        } catch (IOException e) {
            // the client closed the link
        } finally {
            closed(link);
            try {
                link.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    private byte[] versionReply(LocalMessageProtocolMessage msg) throws IOException {
        DataDecoder request = new DataDecoder("Conv-BEB", msg.getData(), 0, msg.getLength());
        request.getStart(14);
        request.getString(13);
        request.getStart(14);
        request.getString(13);
        String asked = request.getString(10);
        boolean match = Pattern.matches(asked.replace(".", "\\."), version);
        DataEncoder reply = new DataEncoder("Conv-BEB");
        reply.putStart(14, "event");
        reply.put(13, "name", "Common");
        reply.putStart(14, "message");
        reply.put(13, "name", "ProtocolVersion");
        reply.put(10, "version", match ? version : "");
        reply.putEnd(14, "message");
        reply.putEnd(14, "event");
        return reply.getData();
    }

    static void send(LocalMessageProtocolConnection link, byte[] data) throws IOException {
        link.send(data, 0, data.length);
    }

    /**
     * Reads the rest of a request and writes the reply's fields; returns false when the request
     * gets no reply.
     */
    abstract boolean answer(LocalMessageProtocolConnection link, String method, DataDecoder request,
            DataEncoder reply) throws IOException;

    /** Called when a link ends. */
    void closed(LocalMessageProtocolConnection link) {
    }
}
