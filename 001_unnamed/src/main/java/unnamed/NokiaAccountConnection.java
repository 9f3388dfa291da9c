package unnamed;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;

import java.io.IOException;
import java.util.Vector;

public final class NokiaAccountConnection extends S40ServiceConnection {
    private static String[] EVENT_NAMES = {"SignOutNotify"};
    private static String[] STATUS_NAMES = {"OK", "InvalidParam", "InternalError", "Cancelled", "ResourceShortage",
            "AuthFailure", "OAuthFailure", "NoAccount", "NetworkError", "SecurityError", "IllegalState"};
    private static Vector listeners;
    private AccountLink listener;
    
    public static NokiaAccountConnection getInstance(AccountLink listener) throws IOException {
        NokiaAccountConnection connection = new NokiaAccountConnection();

        connection.open();

        if (listener != null) {
            if (listeners == null) {
                listeners = new Vector();
            }

            listeners.addElement(listener);
            connection.listener = listener;
        }

        return connection;
    }
    
    protected NokiaAccountConnection() {
        super("localmsg://nokia.nokia-account", "1.1", EVENT_NAMES);
    }

    protected final void open() throws IOException {
        super.open();
    }

    public final void close() {
        if (listeners != null) {
            listeners.removeElement(listener);
        }

        super.close();
    }

    public final synchronized void updateSettings(AccountSettings settings) throws IOException, ResponseException {
        if (settings == null) {
            throw new ResponseException("Invalid setting");
        }

        String method = "InitializeInterface";
        DataEncoder encoder = new DataEncoder("Conv-BEB");

        short txId = writeRequestHeader(encoder, method);
        encoder.putStart('\u000f', "settings");
        settings.writeTo(encoder);
        encoder.putEnd('\u000f', "settings");
        encoder.putEnd('\u000e', "event");

        byte[] requestData = encoder.getData();
        DataDecoder decoder = request(requestData, txId);

        checkStatus(decoder, true);
        decoder.getEnd('\u000e');
    }

    public final synchronized void signIn(SignInRequest request) throws IOException, ResponseException {
        String method = "SignIn";
        DataEncoder encoder = new DataEncoder("Conv-BEB");

        short txId = writeRequestHeader(encoder, method);
        encoder.putEnd('\u000e', "event");

        byte[] requestData = encoder.getData();
        DataDecoder decoder = request(requestData, txId, 0L);

        checkStatus(decoder, true);
        if (request == null) {
            request = new SignInRequest();
        }

        decoder.getString('\n');
        decoder.getString('\n');
        decoder.getEnd('\u000e');
    }

    public final synchronized String createSignature(HttpRequestParams data) throws IOException, ResponseException {
        if (data == null) {
            throw new ResponseException("Invalid data");
        }

        String method = "CreateSignature";
        DataEncoder encoder = new DataEncoder("Conv-BEB");

        short txId = writeRequestHeader(encoder, method);
        data.writeParams(encoder);
        encoder.putEnd('\u000e', "event");

        byte[] requestData = encoder.getData();
        DataDecoder decoder = request(requestData, txId);

        checkStatus(decoder, true);
        decoder.getString('\n');

        String signature = decoder.getString('\n');
        decoder.getEnd('\u000e');

        return signature;
    }
    
    public final synchronized int cancel() throws IOException {
        Log.debug("[NokiaAccountConnection.cancel] -->");

        String method = "Cancel";
        DataEncoder encoder = new DataEncoder("Conv-BEB");

        short txId = writeRequestHeader(encoder, method);
        encoder.putEnd('\u000e', "event");

        byte[] requestData = encoder.getData();
        DataDecoder decoder = request(requestData, txId, 0L);

        int status = readStatus(decoder);
        decoder.getEnd('\u000e');

        return status;
    }

    protected final void onMessage(byte[] message) throws IOException {
        Log.debug("[NokiaAccoutConnection.handleEvent]");
        if (listeners == null) {
            return;
        }

        if (listeners.size() == 0) {
            return;
        }

        DataDecoder decoder = new DataDecoder("Conv-BEB", message, 0, message.length);
        decoder.getStart(14);

        String eventName = decoder.getString('\r');
        String eventStatus = decoder.getString('\n');
        decoder.getEnd(14);

        if ("SignOutNotify".equalsIgnoreCase(eventName)) {
            Log.debug(new StringBuffer().append("[NokiaAccoutConnection] SIGN_OUT_NOTIFY").append(eventStatus).toString());

            if (!"TokenDeleted".equalsIgnoreCase(eventStatus) && !"TokenExpired".equalsIgnoreCase(eventStatus)) {
                if ("AccountRemoved".equalsIgnoreCase(eventStatus)) {
                }
            }

            for (int i = 0; i < listeners.size(); i++) {
                listeners.elementAt(i);
            }
        }
    }

    private short writeRequestHeader(DataEncoder encoder, String method) throws IOException {
        short txId;
        checkOpen();

        encoder.putStart(14, "event");
        encoder.put('\r', "name", method);
        encoder.put('\u0005', "trans_id", txId = (short)(nextTransactionId() & 65535));

        return txId;
    }

    private static int checkStatus(DataDecoder decoder, boolean throwInvalidStatus) throws IOException, ResponseException {
        int responseCode = -1;
        String status = decoder.getString('\n');
        Log.debug(new StringBuffer().append("[NokiaAccountConnection.checkStatus] status: ").append(status).toString());

        for (int i = 0; i < STATUS_NAMES.length; i++) {
            if (STATUS_NAMES[i].equalsIgnoreCase(status)) {
                responseCode = i;
                break;
            }
        }

        if (responseCode != 0 && throwInvalidStatus) {
            Log.debug(new StringBuffer().append("[NokiaAccountConnection.checkStatus] response code=").append(responseCode).toString());
            throw new ResponseException(responseCode);
        }

        return responseCode;
    }

    private static int readStatus(DataDecoder decoder) throws IOException {
        try {
            return checkStatus(decoder, false);
        } catch (ResponseException e) {}

        return -1;
    }
}
