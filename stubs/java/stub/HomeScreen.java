/*
 * Stand-in for the phone's home screen, the native service
 * "localmsg://nokia.active-standby.text_input" (not in any package registry) that the suite's
 * ActiveStandbyConnection talks to. After the version negotiation (1.0) a client registers its
 * entry under its client id (Register); Update gives the entry's text ("text_input_type"), middle
 * softkey text and icon (bytes and MIME type), SetOptions its option texts. Each request is
 * answered with its trans_id and client id echoed and the status OK, or "Not registered" for a
 * client id that has not registered. The last content is the home screen's current content.
 * The phone's user (PhoneUser) acts on the entry while the home screen is shown, that is while the
 * MIDlet is not in the foreground (LCDUIUtils): showing the home screen activates the entry
 * (Activated, with the icon types the home screen shows) and waits a little for the content the
 * client sends then; typing text in it sends TextInput, picking an option OptionSelected (options
 * are numbered from 1), a softkey KeySelected. Text or an option leaves the home screen for the
 * MIDlet: the entry is deactivated (Deactivated) and activated again the next time it is shown.
 * A change of the phone's language (UiStatus) shows the entry again once its client updated it.
 */
package stub;

import java.io.IOException;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

import com.nokia.mid.s40.codec.DataEncoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.ui.lcdui.LCDUIUtils;

final class HomeScreen extends PhoneService {
    static final HomeScreen INSTANCE = new HomeScreen();
    private LocalMessageProtocolConnection link;
    private String clientId;
    private String text;
    private String softkeyText;
    private byte[] icon;
    private String iconType;
    private String[] options = new String[0];
    private boolean active;
    /** Requests that changed the content, to wait for the content after an activation. */
    private int changes;
    private long transId;

    private HomeScreen() {
        super("nokia.active-standby.text_input", "1.0");
    }

    @Override
    synchronized void handle(LocalMessageProtocolConnection from, String event, BebNode request) throws IOException {
        String id = request.string("client_id");
        String status = "OK";
        if ("Register".equals(event)) {
            link = from;
            clientId = id;
            active = false;
        } else if (!id.equals(clientId)) {
            status = "Not registered";
        } else if ("Update".equals(event)) {
            text = request.string("text_input_type");
            softkeyText = request.string("middle_sk_text");
            Object bytes = request.get("content_icon").value;
            icon = bytes instanceof long[] ? toBytes((long[]) bytes) : null;
            iconType = request.string("mime_type");
            changes++;
        } else if ("SetOptions".equals(event)) {
            BebNode items = request.get("option_items");
            options = new String[items.members.size()];
            for (int i = 0; i < options.length; i++) {
                options[i] = (String) items.members.get(i).value;
            }
            changes++;
        } else {
            throw new IOException("unknown request " + event);
        }
        DataEncoder reply = event(event);
        reply.put(7, "trans_id", request.number("trans_id"));
        reply.put(11, "client_id", id);
        reply.put(10, "status", status);
        reply.putEnd(14, "event");
        send(from, reply);
        notifyAll();
    }

    /** The home screen as the phone's user sees it. */
    synchronized String show() throws IOException {
        if (!shown()) {
            return "the home screen is hidden: the MIDlet is in the foreground";
        }
        if (clientId != null && !active) {
            int before = changes;
            DataEncoder activated = clientEvent("Activated");
            activated.putStart(15, "mime_types");
            activated.put(10, "supported_mime_type", "image/png");
            activated.put(10, "supported_mime_type", "image/jpeg");
            activated.putEnd(15, "mime_types");
            activated.putEnd(14, "event");
            send(link, activated);
            active = true;
            awaitChanges(before);
        }
        return describe();
    }

    /** Does what the phone does, then shows the entry once its client has changed it. */
    synchronized String watch(Callable<String> action) throws Exception {
        int before = changes;
        String done = action.call();
        return done + (awaitChanges(before) ? "\n" : "\nunchanged: ") + describe();
    }

    /** Waits up to three seconds for the client's Update and SetOptions; false when they did not come. */
    private boolean awaitChanges(int before) {
        long end = System.currentTimeMillis() + 3000;
        while (changes < before + 2 && System.currentTimeMillis() < end) {
            try {
                wait(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        return changes >= before + 2;
    }

    private String describe() {
        if (clientId == null) {
            return "home screen: no entry";
        }
        StringBuilder sb = new StringBuilder("home screen entry of ").append(clientId).append(": ");
        sb.append(icon == null ? "no icon" : "icon " + iconType + " " + icon.length + " bytes");
        sb.append(", text \"").append(text).append("\", softkey \"").append(softkeyText).append("\", options:");
        for (int i = 0; i < options.length; i++) {
            sb.append(' ').append(i + 1).append(" \"").append(options[i]).append('"');
        }
        return sb.toString();
    }

    /** The phone's user types text in the entry and confirms it. */
    synchronized String type(String input) throws IOException {
        return act("TextInput", 11, "input_text", input, "typed \"" + input + "\" in the entry of ");
    }

    /** The phone's user picks the entry's option of that number (from 1). */
    synchronized String option(int number) throws IOException {
        String shown = show();
        if (active && (number < 1 || number > options.length)) {
            return "no option " + number + ": " + shown;
        }
        return act("OptionSelected", 5, "option", number, "picked option " + number + " of ");
    }

    /** The phone's user presses a key (MSK, LSK, ...) on the entry. */
    synchronized String key(String name) throws IOException {
        return act("KeySelected", 10, "key", name, "pressed " + name + " on the entry of ");
    }

    /** Sends the event with its field once the entry is shown; text and options leave the home screen. */
    private String act(String name, int type, String field, Object value, String done) throws IOException {
        String shown = show();
        if (!active) {
            return shown;
        }
        DataEncoder event = clientEvent(name);
        if (value instanceof String) {
            event.put(type, field, (String) value);
        } else {
            event.put(type, field, (Integer) value);
        }
        event.putEnd(14, "event");
        send(link, event);
        if (!"KeySelected".equals(name)) {
            leave();
        }
        return done + clientId;
    }

    private void leave() throws IOException {
        DataEncoder event = clientEvent("Deactivated");
        event.putEnd(14, "event");
        send(link, event);
        active = false;
    }

    /** An event to the registered client, begun with its trans_id and client id. */
    private DataEncoder clientEvent(String name) {
        DataEncoder event = event(name);
        event.put(7, "trans_id", ++transId);
        event.put(11, "client_id", clientId);
        return event;
    }

    /** The home screen is shown while the MIDlet is not in the foreground. */
    private static boolean shown() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        return midlet == null || !LCDUIUtils.isDisplayActive(Display.getDisplay(midlet));
    }

    private static byte[] toBytes(long[] values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }
}
