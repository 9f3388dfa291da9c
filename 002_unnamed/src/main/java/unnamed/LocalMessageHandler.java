/*
 * Answers local message requests about the search providers. start registers the service under a
 * local message address and starts a ListenThread. handleMessages then loops on the shared static
 * connection set by setConnection: it decodes each request with BebMessageReader, builds a reply
 * with BinaryMessageWriter and sends it back. Replies echo the request's name, transaction id and
 * client id, then carry a status string and command-specific fields taken from ModuleManager and
 * the stored settings. Any exception ends the loop, after which the controller is reset and the
 * connection closed.
 */
package unnamed;

import com.nokia.mid.appl.isuite.AppController;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.s40.io.LocalMessageProtocolMessage;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class LocalMessageHandler {
    private static LocalMessageProtocolConnection connection;
    /**
     * Transaction and client ids of the latest request, copied into its reply.
     */
    private static long transactionId;
    private static String clientId;

    public static void start() {
        try {
            ServiceRegistryClient client = null;
            try {
                client = ServiceRegistryClient.create();
                // The client is closed in the finally block even if registration throws; a
                // registration failure is then logged by the outer catch and the listener is not
                // started.
                client.register(new ServiceInfo("ISService", "localmsg://nokia.is.search", null, null), "1.0");
            } finally {
                try {
                    if (client != null) {
                        client.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ListenThread listener = new ListenThread();
            listener.start();
        } catch (Exception e) {
            Log.log("exception: " + e.toString(), 3);
            e.printStackTrace();
        }
    }

    private static void writeAboutTexts(BinaryMessageWriter writer) {
        // Non-strict check: "OK" when any module exists, otherwise "Not available".
        writeProviderStatus(writer, false, 0);

        BaseSearchProvider[] modules = ModuleManager.getInstance().getModules();

        Vector aboutTexts = new Vector();
        // Each module with about texts adds two strings, title then text, so the array holds flat
        // pairs: two such modules give four entries.
        for (int i = 0; i < modules.length; i++) {
            if (modules[i].hasAboutTexts()) {
                aboutTexts.addElement(modules[i].getString("local_about_title"));
                aboutTexts.addElement(modules[i].getString("local_about"));
            }
        }

        String[] data = new String[aboutTexts.size()];
        aboutTexts.copyInto(data);
        writer.writeStringArray("about_texts", data);
    }

    private static int writeSelectedProviderStatus(BinaryMessageWriter writer) {
        return writeProviderStatus(writer, true, AppController.getInstance().getSettings().getSelectedItem());
    }

    /**
     * Writes exactly one status field and returns the matched module id, or -1. No modules gives
     * "Not available". Modules with a non-strict check give "OK" and -1. A strict check gives "OK"
     * and the id when the id is listed; otherwise it gives "Not available" for a positive id and
     * "Not selected" for zero or less. With ids {5, 9}: 9 gives "OK" and 9, 7 gives "Not
     * available", and -1 gives "Not selected".
     */
    private static int writeProviderStatus(BinaryMessageWriter writer, boolean strictChecking, int selectedProviderId) {
        boolean modulesExist;
        int[] moduleIds = ModuleManager.getInstance().getModuleIds();

        if ((moduleIds == null) || (moduleIds.length == 0)) {
            modulesExist = false;
        } else {
            modulesExist = true;
        }

        if (modulesExist && !strictChecking) {
            writer.writeString("status", "OK");
            return -1;
        }

        if (!modulesExist) {
            writer.writeString("status", "Not available");
            return -1;
        }

        int i = 0;

        while (i < moduleIds.length) {
            if (moduleIds[i] != selectedProviderId) {
                i++;
            } else {
                writer.writeString("status", "OK");
                return moduleIds[i];
            }
        }

        if (selectedProviderId > 0) {
            writer.writeString("status", "Not available");
        } else {
            writer.writeString("status", "Not selected");
        }
        return -1;
    }

    private static void writeProviderInfo(BinaryMessageWriter writer, int providerId) throws ParseException {
        BaseSearchProvider searchProvider = ModuleManager.getInstance().findModule(providerId);

        if (searchProvider != null) {
            writer.writeNamedInt("provider_id", providerId);
            writer.writeUnicodeString("provider_name", searchProvider.getName());
            writer.writeUnicodeString("provider_desc", LocalizedStrings.getInstance().getString(14));

            Image image = null;

            try {
                // A logo that cannot be loaded is ignored and sent as an empty pixel array with no
                // width or height fields.
                image = Image.createImage(searchProvider.getLogoPath());
            } catch (Exception e) {
                // nop
            }

            if (image != null) {
                int width = image.getWidth();
                int height = image.getHeight();
                // ARGB pixels row by row with a scan length equal to the width, so pixel (x, y)
                // sits at y*width + x.
                int[] pixels = new int[width * height];
                image.getRGB(pixels, 0, width, 0, 0, width, height);
                writer.writeIntArray("provider_logo", pixels);
                writer.writeNamedInt("logo_width", width);
                writer.writeNamedInt("logo_height", height);
            } else {
                writer.writeIntArray("provider_logo", new int[0]);
            }
        } else {
            // handleMessages catches this, so an unknown provider id ends the message loop.
            throw new ParseException(new StringBuffer().append("no such plugin with id:").append(providerId).append("\n").toString());
        }
    }

    static LocalMessageProtocolConnection setConnection
(LocalMessageProtocolConnection newConnection) {
        return connection = newConnection;
    }

    /**
     * Runs until the connection is cleared or an exception ends the loop; an unsupported command
     * also throws. AppController is reset and the connection closed afterwards in every case.
     */
    static void handleMessages() {
        try {
            while (connection != null) {
                LocalMessageProtocolMessage msg = connection.newMessage(null);
                connection.receive(msg);

                BebMessageReader reader = new BebMessageReader(msg.getData());
                reader.readElementByName("event");

                // Type 13 is the same type writeSecondaryString uses, which is how the name is
                // echoed back.
                String command = reader.readElementWithType("name", 13).asLocalizedString();
                byte[] reply = null;
                // Common requests carry no transaction or client id and are answered only for
                // ProtocolVersion; any other Common message leaves reply null, which throws below.
                if ("Common".equalsIgnoreCase(command)) {
                    reader.readElementByName("message");
                    if ("ProtocolVersion".equalsIgnoreCase(reader.readElementWithType("name", 13).asLocalizedString())) {
                        reply = BebMessageReader.buildVersionQuery("1.0");
                    }
                } else {
                    // Every other name, including one not handled below, gets a reply with at
                    // least the echoed name and ids.
                    transactionId = reader.readElementByName("trans_id").asUnsignedInt();
                    clientId = reader.readElementByName("client_id").asUtf16String();
                    BinaryMessageWriter writer = new BinaryMessageWriter();
                    writer.beginList("event");
                    writer.writeSecondaryString("name", command);
                    writer.writeUnsignedLong("trans_id", transactionId);
                    writer.writeUnicodeString("client_id", clientId);

                    // The new default is stored first, so the status written next reflects the id
                    // just set.
                    if ("SetDefaultProvider".equalsIgnoreCase(command)) {
                        int setDefaultId = reader.readElementByName("provider_id").asInt();
                        AppController.getInstance().getSettings().setSelectedItem(setDefaultId);
                        writeSelectedProviderStatus(writer);
                    } else if ("GetDefaultProviderInfo".equalsIgnoreCase(command)) {
                        // The status comes before the provider fields, and those fields are added
                        // only when a module matched.
                        int defaultId = writeSelectedProviderStatus(writer);
                        if (defaultId != -1) {
                            writeProviderInfo(writer, defaultId);
                        }
                    } else if ("GetProviderInfo".equalsIgnoreCase(command)) {
                        int providerId = reader.readElementByName("provider_id").asInt();
                        int matchedId = writeProviderStatus(writer, true, providerId);
                        if (matchedId != -1) {
                            writeProviderInfo(writer, providerId);
                        }
                    } else if ("GetSearchUrl".equalsIgnoreCase(command)) {
                        // The status is written before the lookup; if no module is found for the
                        // returned id, which is -1 when none matched, the ParseException ends the
                        // loop and this request gets no reply.
                        int defaultProviderId = writeSelectedProviderStatus(writer);
                        BaseSearchProvider module = ModuleManager.getInstance().findModule(defaultProviderId);
                        String keyword = reader.readElementByName("keyword").asUtf16String();

                        if (module != null) {
                            writer.writeUnicodeString("search_url", module.buildSearchUrl(keyword));
                        } else {
                            throw new ParseException(new StringBuffer().append("no plugin with id:").append(defaultProviderId).append("\n").toString());
                        }
                    } else if ("GetAboutTexts".equalsIgnoreCase(command)) {
                        writeAboutTexts(writer);
                    } else if ("GetAvailableProviderIds".equalsIgnoreCase(command)) {
                        writeProviderStatus(writer, false, -1);
                        writer.writeIntArray("plugin_id_list", ModuleManager.getInstance().getModuleIds());
                    } else if ("GetSelectionListTexts".equalsIgnoreCase(command)) {
                        writeProviderStatus(writer, false, -1);
                        writer.writeStringArray("list_texts", new String[] { LocalizedStrings.getInstance().getString(27),
                                LocalizedStrings.getInstance().getString(26) });
                    } else if ("GetAppUID".equalsIgnoreCase(command)) {
                        writer.writeString("status", "OK");
                        writer.writeUnicodeString("app_uid", "com.nokia.s40.websearch");
                    }

                    // Closes the event list; the echoed fields always precede it, so it is never
                    // empty.
                    writer.endStruct();
                    reply = writer.toByteArray();
                }

                if (reply != null) {
                    connection.send(reply, 0, reply.length);
                } else {
                    throw new ParseException("unsupported command or command format error in handleMessage!\n");
                }
            }
        } catch (Exception e) {
            Log.log("Exception in handleReceive: " + e.toString(), 3);
            e.printStackTrace();
        } finally {
            // Runs on every exit from the loop; exceptions while closing, including a null
            // connection, are swallowed.
            AppController.getInstance().reset();
            try {
                connection.close();
                System.gc();
                Thread.sleep(100);
            } catch (Exception e) {
                // Nop
            }
        }
    }

}
