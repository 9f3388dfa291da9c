/*
 * Stand-in for the phone's search field on the home screen (native, not in any package registry):
 * a client of the search service that a MIDlet registers in the phone's service registry
 * (ServiceRegistry) under the name ISService, which the suite serves at
 * "localmsg://:nokia.is.search". On first use it links to the registered URL, negotiates the
 * version (Common/ProtocolVersion 1.0) and keeps the link. Each request (GetAppUID,
 * GetSelectionListTexts, GetAvailableProviderIds, GetProviderInfo, GetDefaultProviderInfo,
 * SetDefaultProvider, GetSearchUrl, GetAboutTexts) carries its name, a trans_id, the field's
 * client id and its own fields (a provider id as the 32-bit integer the service gives the ids in);
 * the reply must echo the name, the trans_id and the client id. A reply that does not come within
 * five seconds drops the link, and the next request links again. What the field shows comes back
 * as text to the phone's user (PhoneUser).
 */
package stub;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import com.nokia.mid.s40.codec.DataEncoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.s40.io.LocalMessageProtocolMessage;

final class SearchField {
    private static final String CLIENT_ID = "native/Search field/Phone";
    private static LocalMessageProtocolConnection link;
    private static long transId;

    private SearchField() {
    }

    /** The field's provider list: its texts and each provider with name, text and logo. */
    static synchronized String providers() throws IOException {
        StringBuilder sb = new StringBuilder("search field of ");
        sb.append(request("GetAppUID").string("app_uid")).append(':');
        for (String text : (String[]) request("GetSelectionListTexts").get("list_texts").value) {
            sb.append(" \"").append(text).append('"');
        }
        BebNode selected = request("GetDefaultProviderInfo");
        long defaultId = "OK".equals(selected.string("status")) ? selected.number("provider_id") : -1;
        BebNode available = request("GetAvailableProviderIds");
        if (!"OK".equals(available.string("status"))) {
            return sb.append("\n  no providers: ").append(available.string("status")).toString();
        }
        for (long id : (long[]) available.get("plugin_id_list").value) {
            BebNode info = request("GetProviderInfo", (int) id, null);
            sb.append("\n  ").append(id);
            if (!"OK".equals(info.string("status"))) {
                sb.append(": ").append(info.string("status"));
                continue;
            }
            sb.append(" \"").append(info.string("provider_name")).append("\" \"").append(info.string("provider_desc"));
            long[] logo = (long[]) info.get("provider_logo").value;
            sb.append(logo.length == 0 ? "\" no logo" : "\" logo " + info.number("logo_width") + "x"
                    + info.number("logo_height") + " (" + logo.length + " pixels)");
            sb.append(id == defaultId ? " (default)" : "");
        }
        return sb.toString();
    }

    static synchronized String setDefault(int id) throws IOException {
        return "default provider " + id + ": " + request("SetDefaultProvider", id, null).string("status");
    }

    /** The search URL of the default provider for the words, which the phone's browser opens. */
    static synchronized String search(String words) throws IOException {
        BebNode selected = request("GetDefaultProviderInfo");
        if (!"OK".equals(selected.string("status"))) {
            return "search field: no default provider (" + selected.string("status") + ")";
        }
        BebNode url = request("GetSearchUrl", null, words);
        return "search field: " + selected.string("provider_name") + " opens " + url.string("search_url");
    }

    static synchronized String aboutTexts() throws IOException {
        StringBuilder sb = new StringBuilder("about texts:");
        Object texts = request("GetAboutTexts").get("about_texts").value;
        // an empty array carries no element type: no strings
        for (String text : texts instanceof String[] ? (String[]) texts : new String[0]) {
            sb.append("\n  ").append(text);
        }
        return sb.toString();
    }

    private static BebNode request(String name) throws IOException {
        return request(name, null, null);
    }

    /** Sends the request (with a provider id and a keyword unless null) and checks the reply. */
    private static BebNode request(String name, Integer providerId, String keyword) throws IOException {
        if (link == null) {
            connect();
        }
        DataEncoder message = PhoneService.event(name);
        message.put(7, "trans_id", ++transId);
        message.put(11, "client_id", CLIENT_ID);
        if (providerId != null) {
            message.put(6, "provider_id", providerId);
        }
        if (keyword != null) {
            message.put(11, "keyword", keyword);
        }
        message.putEnd(14, "event");
        PhoneService.send(link, message);
        BebNode reply = receive();
        if (!name.equals(reply.string("name")) || reply.number("trans_id") != transId
                || !CLIENT_ID.equals(reply.string("client_id"))) {
            drop();
            throw new IOException("reply does not match " + name + ": " + reply.string("name"));
        }
        return reply;
    }

    private static void connect() throws IOException {
        String url = ServiceRegistry.find("ISService");
        if (url == null) {
            throw new IOException("no search service registered");
        }
        link = (LocalMessageProtocolConnection) new LocalMessageConnector().open(url, 3, false);
        DataEncoder message = PhoneService.event("Common");
        message.putStart(14, "message");
        message.put(13, "name", "ProtocolVersion");
        message.put(10, "versions", "1.0");
        message.putEnd(14, "message");
        message.putEnd(14, "event");
        PhoneService.send(link, message);
        String version = receive().get("message").string("version");
        if (!"1.0".equals(version)) {
            drop();
            throw new IOException("search service speaks version " + version);
        }
    }

    private static BebNode receive() throws IOException {
        LocalMessageProtocolConnection from = link;
        FutureTask<byte[]> task = new FutureTask<>(() -> {
            LocalMessageProtocolMessage message = from.newMessage(null);
            from.receive(message);
            return Arrays.copyOf(message.getData(), message.getLength());
        });
        Thread thread = new Thread(task, "search field");
        thread.setDaemon(true);
        thread.start();
        try {
            return BebNode.parse(task.get(5, TimeUnit.SECONDS));
        } catch (Exception e) {
            drop();
            throw new IOException("no answer from the search service: " + e);
        }
    }

    private static void drop() {
        if (link != null) {
            PhoneService.close(link);
            link = null;
        }
    }
}
