/*
 * Stand-in for the phone's SMS notification service "localmsg://nokia.mynokia" (not in any
 * package registry), version 1.0, as the suite's SmsNotificationConnection uses it. A text
 * message that reaches the phone without a port (stub.SmsConnector) is for this service: while a
 * link has sent "SubscribeSms" it goes out at once as a "NotifySMS" event (number, text); else it
 * waits. "SubscribeSms" answers status 0, then whether a message waits and, if one does, the
 * oldest one (text as UTF-16, number); the others that waited follow as events.
 */
package stub;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;

final class SmsNotificationService extends LocalService {
    private static final ArrayDeque<String[]> waiting = new ArrayDeque<>();
    private static final List<LocalMessageProtocolConnection> subscribed = new ArrayList<>();

    SmsNotificationService() {
        super("nokia.mynokia", "1.0");
    }

    /** A text message from the number reaches the phone's inbox. Returns what the phone shows. */
    static synchronized String deliver(String number, String text) {
        waiting.add(new String[] {text, number});
        if (subscribed.isEmpty()) {
            return "message from " + number + " waits for the registration application";
        }
        notifyWaiting();
        return "message from " + number + (waiting.isEmpty() ? " handed to" : " waits for")
                + " the registration application";
    }

    private static void notifyWaiting() {
        while (!waiting.isEmpty()) {
            String[] sms = waiting.peek();
            DataEncoder event = new DataEncoder("Conv-BEB");
            event.putStart(14, "event");
            event.put(13, "name", "NotifySMS");
            event.put(10, "number", sms[1]);
            event.put(10, "message", sms[0]);
            event.putEnd(14, "event");
            boolean sent = false;
            for (LocalMessageProtocolConnection link : subscribed) {
                try {
                    send(link, event.getData());
                    sent = true;
                } catch (IOException e) {
                    // that link has closed
                }
            }
            if (!sent) {
                return;
            }
            waiting.remove();
        }
    }

    @Override
    boolean answer(LocalMessageProtocolConnection link, String method, DataDecoder request,
            DataEncoder reply) throws IOException {
        synchronized (SmsNotificationService.class) {
            if (!"SubscribeSms".equals(method)) {
                reply.put(4, "status", 1);
                return true;
            }
            reply.put(4, "status", 0);
            String[] sms = waiting.poll();
            reply.put(0, "sms_waiting", sms != null);
            if (sms != null) {
                reply.put(11, "message", sms[0]);
                reply.put(10, "number", sms[1]);
            }
            reply.putEnd(14, "event");
            send(link, reply.getData());
            subscribed.add(link);
            notifyWaiting();
            return false;
        }
    }

    @Override
    void closed(LocalMessageProtocolConnection link) {
        synchronized (SmsNotificationService.class) {
            subscribed.remove(link);
        }
    }
}
