/*
 * Stand-in for the phone's UI status service, the native service "localmsg://nokia.ui-status" (not
 * in any package registry) that the suite's SettingsConnection talks to, for the phone's language
 * only (version 1.0). A Query with "subscriptions" {language: Enable} subscribes the link to the
 * language (Disable unsubscribes it) and is answered with the "statuses" row of the language: the
 * language and the region of the phone's locale (microedition.locale, "en-US" when unset); other
 * properties get no row. When the phone's user changes the language (PhoneUser), the phone's
 * locale, which the MIDlet reads with System.getProperty, becomes the new one and every
 * subscribed link gets a ChangeNotify with the new row.
 */
package stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.nokia.mid.s40.codec.DataEncoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;

final class UiStatus extends PhoneService {
    static final UiStatus INSTANCE = new UiStatus();
    private final List<LocalMessageProtocolConnection> subscribers = new ArrayList<>();

    private UiStatus() {
        super("nokia.ui-status", "1.0");
    }

    @Override
    synchronized void handle(LocalMessageProtocolConnection link, String event, BebNode request) throws IOException {
        if (!"Query".equals(event)) {
            throw new IOException("unknown request " + event);
        }
        DataEncoder reply = event("Query");
        reply.putStart(15, "statuses");
        for (BebNode subscription : request.get("subscriptions").members) {
            if ("language".equals(subscription.name)) {
                subscribers.remove(link);
                if ("Enable".equals(subscription.value)) {
                    subscribers.add(link);
                }
                putLanguage(reply);
            }
        }
        reply.putEnd(15, "statuses");
        reply.putEnd(14, "event");
        send(link, reply);
    }

    /** The phone's user sets the phone's language, e.g. de-DE. */
    synchronized String setLanguage(String locale) {
        System.setProperty("microedition.locale", locale);
        int told = 0;
        for (LocalMessageProtocolConnection link : new ArrayList<>(subscribers)) {
            DataEncoder notify = event("ChangeNotify");
            notify.putStart(15, "statuses");
            putLanguage(notify);
            notify.putEnd(15, "statuses");
            notify.putEnd(14, "event");
            try {
                send(link, notify);
                told++;
            } catch (IOException closed) {
                subscribers.remove(link);
            }
        }
        return "phone language " + locale + ", told " + told + " subscriber(s)";
    }

    private static void putLanguage(DataEncoder message) {
        String locale = System.getProperty("microedition.locale", "en-US");
        int dash = locale.indexOf('-') < 0 ? locale.indexOf('_') : locale.indexOf('-');
        message.putStart(14, "language");
        message.put(10, "language", dash < 0 ? locale : locale.substring(0, dash));
        message.put(10, "region", dash < 0 ? "" : locale.substring(dash + 1));
        message.putEnd(14, "language");
    }
}
