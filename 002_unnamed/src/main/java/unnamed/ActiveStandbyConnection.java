/*
 * Client for a local-message standby service: it sends Register, Update and SetOptions requests
 * and turns incoming events into calls on a SoftKeyHandler. Each request is built by writeHeader
 * plus a body, sent through the inherited sendRequest while holding the shared lock, and checked
 * by parseResponse for a matching trans_id, the client_id and an OK status. Incoming events are
 * read by handleMessage, which reads the header, dispatches on the event name, and logs any
 * failure instead of throwing it. Instances come only from create, which opens the connection, and
 * handleMessage does nothing until register has succeeded.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class ActiveStandbyConnection extends ServiceConnection {

  /**
   * Written into every request header and passed as the expected client_id when each response and
   * event is read.
   */
  private final String clientId;

  /**
   * Set only after a successful Register; while it is null, handleMessage drops every event.
   */
  private SoftKeyHandler listener = null;

  /**
   * Names the base class treats as unsolicited events rather than replies to a pending request;
   * the matching there ignores case.
   */
  private static final String[] eventNames;
  static {
    eventNames = new String[] { "Activated", "Deactivated",
        "KeySelected", "OptionSelected", "TextInput" };
  }

  /**
   * Opens the connection before returning, so callers never hold an unopened instance; open can
   * throw an undeclared IOException when no protocol version is agreed.
   */
  public static ActiveStandbyConnection create(final ClientId clientId) {
    final ActiveStandbyConnection activeStandbyConnection = new ActiveStandbyConnection(
        clientId.getClientId());
    activeStandbyConnection.open();
    return activeStandbyConnection;
  }

  private ActiveStandbyConnection(final String clientId) {
    super("localmsg://nokia.active-standby.text_input", "1.0",
        ActiveStandbyConnection.eventNames);
    this.clientId = clientId;
  }

  protected final void open() {
    super.open();
  }

  public final synchronized void register(final SoftKeyHandler listener)
      throws IOException, ClientException {
    // A null listener is rejected before anything is sent.
    if (listener != null) {
      checkOpen();
      byte[] byteArray = null;
      long nextTransactionId = 0L;
      try {
        final BinaryMessageWriter binaryMessageWriter = new BinaryMessageWriter();

        nextTransactionId = writeHeader(binaryMessageWriter,
            "Register", this.clientId);
        binaryMessageWriter.endStruct();

        byteArray = binaryMessageWriter.toByteArray();
      }
      catch (RuntimeException ex) {
        // writeRequestError logs and rethrows, so a failed build never reaches parseResponse with
        // a null request.
        writeRequestError("Register", ex);
      }
      parseResponse("Register", byteArray, nextTransactionId);
      // The listener is stored only after parseResponse returns without throwing, so a rejected
      // Register leaves the previous listener in place.
      this.listener = listener;
      return;
    }
    throw new NullPointerException("AS listener cannot be null");
  }

  public final synchronized void update(final byte[] contentIcon,
      final String mimeType, final String textInputType, final String middleSoftKeyText)
      throws IOException, ClientException {
    checkOpen();
    byte[] byteArray = null;
    long nextTransactionId = 0L;
    try {
      final BinaryMessageWriter binaryMessageWriter = new BinaryMessageWriter();

      nextTransactionId = writeHeader(binaryMessageWriter, "Update",
          this.clientId);
      binaryMessageWriter.writeUnicodeString("text_input_type", textInputType);
      binaryMessageWriter.writeUnicodeString("middle_sk_text", middleSoftKeyText);
      binaryMessageWriter.writeBytes("content_icon", contentIcon);
      // A null MIME type is sent as an empty string; the other three values go to the writer
      // unchanged.
      binaryMessageWriter.writeString("mime_type",
          mimeType == null ? "" : mimeType);

      binaryMessageWriter.endStruct();

      byteArray = binaryMessageWriter.toByteArray();
    }
    catch (RuntimeException ex) {
      writeRequestError("Update", ex);
    }
    parseResponse("Update", byteArray, nextTransactionId);
  }

  public final synchronized void setOptions(
      final String[] options) throws IOException, ClientException {
    checkOpen();
    byte[] byteArray = null;
    long nextTransactionId = 0L;
    try {
      final BinaryMessageWriter binaryMessageWriter = new BinaryMessageWriter();

      nextTransactionId = writeHeader(binaryMessageWriter,
          "SetOptions", this.clientId);
      // Options are written in array order inside a named option_items struct; an empty array
      // sends an empty struct, and a null array fails inside the try and is logged and rethrown.
      binaryMessageWriter.beginStruct("option_items");
      for (int i = 0; i < options.length; ++i) {
        binaryMessageWriter.writeUnicodeString("option_item",
            options[i]);
      }
      binaryMessageWriter.endNamedStruct();
      binaryMessageWriter.endStruct();

      byteArray = binaryMessageWriter.toByteArray();
    }
    catch (RuntimeException ex) {
      writeRequestError("SetOptions", ex);
    }
    parseResponse("SetOptions", byteArray, nextTransactionId);
  }

  public final void close() {
    super.close();
  }

  private synchronized void parseResponse(final String method,
      final byte[] request, final long expectedTransId) throws IOException,
      ClientException {
    // Holding the shared lock is what the wait in sendRequest needs. The finally block always
    // calls clearPending, so the reader thread, which waits after delivering a reply, can go on
    // even when a check here fails.
    synchronized (this.lock) {
      try {
        final BebMessageReader response = this.sendRequest(method, request);
        final long transId;
        // A reply whose trans_id differs from the one writeHeader wrote is rejected; for example,
        // expecting 7 and reading 6 throws ClientException.
        if ((transId = response.readElementByName("trans_id")
            .asUnsignedInt()) != expectedTransId) {
          final String message;
          Logger
              .error(message = "[ActiveStandby2Connection.parseTransId] server's response has wrong trans_id="
                  + transId + ", should be " + expectedTransId);
          throw new ClientException(message);
        }
        response.readNamedElement("client_id", 11, this.clientId);
        final String status = response
            .readElementByName("status").asAsciiString();
        // Consumes the closing event element before the status is judged, so a malformed tail is
        // reported as an IOException even when the status is not OK.
        response.readElementWithType("event", -2);
        // The comparison ignores case; any other status text is passed to ClientException.
        if (!"OK".equalsIgnoreCase(status)) {
          throw new ClientException(status, null);
        }
      }
      catch (ParseException ex) {
        // Parse failures reach callers as IOException carrying the method name.
        throw new IOException("ActiveStandby2Connection: " + method
            + " failed, " + ex);
      }
      finally {
        this.clearPending();
      }
    }
  }

  /**
   * Reads supported_mime_type entries until the closing mime_types marker (type -2). Any other
   * element makes the event invalid. The listener's onActivated is called only after the whole list
   * parses.
   */
  private void handleActivated(final BebMessageReader bebMessageReader)
      throws IOException, ParseException {
    final Vector vector = new Vector();

    bebMessageReader.readElementWithType("mime_types", 15);
    BebElement bebElement = bebMessageReader.readElement();
    while (bebElement.getType() != -2
        || !bebElement.getName().equals("mime_types")) {
      if (bebElement.getType() != 10
          || !bebElement.getName().equals("supported_mime_type")) {
        throw new ParseException("Invalid Activated event");
      }
      vector.addElement(bebElement.asAsciiString());
      bebElement = bebMessageReader.readElement();
    }
    final String[] array = new String[vector.size()];
    vector.copyInto(array);

    if (this.listener != null) {
      this.listener.onActivated();
    }
  }

  /**
   * Events that arrive before register are ignored without being parsed. The header is read in a
   * fixed order: event, name, trans_id, client_id; the trans_id is read but not compared.
   */
  protected final void handleMessage(final byte[] data) {
    if (this.listener == null) {
      return;
    }
    final BebMessageReader response = new BebMessageReader(data);
    String eventName = null;
    try {
      response.readElementWithType("event", 14);
      eventName = response.readElementWithType("name", 13).asLocalizedString();
      response.readElementWithType("trans_id", 7);
      response.readNamedElement("client_id", 11, this.clientId);
      Logger.info("ActiveStandby2Connection received " + eventName + " event");
      // Names match ignoring case. Deactivated has no branch of its own: it only reaches the
      // closing read at the end, and no listener method is called.
      if ("Activated".equalsIgnoreCase(eventName)) {
        handleActivated(response);
      }
      else if ("KeySelected".equalsIgnoreCase(eventName)) {
        final String key = response
            .readElementByName("key").asAsciiString();
        // The key must match a SoftKeyHandler.keyNames entry, ignoring case, or the event is
        // rejected. Its index goes to the listener's onKeyPressed.
        final String[] keyNames = SoftKeyHandler.keyNames;
        int keyIndex = -1;
        int i = 0;
        while (i < keyNames.length) {
          if (keyNames[i].equalsIgnoreCase(key)) {
            keyIndex = i;
            break;
          }
          ++i;
        }
        if (keyIndex == -1) {
          throw new ParseException(
              "[ActiveStandby2Connection.parseKeySelectedNotification] Invalid key: "
                  + key);
        }
        if (this.listener != null) {
          this.listener.onKeyPressed(keyIndex);
        }
      }
      else if ("OptionSelected".equalsIgnoreCase(eventName)) {
        // The option index goes to onKeyPressed, the same callback KeySelected uses, so the
        // listener receives a number in both cases.
        final int option = response.readElementByName("option").asUnsignedShort();
        if (this.listener != null) {
          this.listener.onKeyPressed(option);
        }
      }
      else if (!"Deactivated".equalsIgnoreCase(eventName)) {
        // Any name other than the five handled here is thrown as ClientException, caught below,
        // and only logged.
        if (!"TextInput".equalsIgnoreCase(eventName)) {
          throw new ClientException(
              "ActiveStandby server sent an unknown method '" + eventName + "'");
        }
        // A missing or unreadable input_text is swallowed, and the command is reported as an empty
        // string.
        String inputText = "";
        try {
          inputText = response.readElementByName("input_text")
              .getStringValue();
        }
        catch (Exception ex) {
        }
        if (this.listener != null) {
          this.listener.onCommand(inputText);
        }
      }
      // Reads the event's closing element after the body.
      response.readElementWithType("event", -2);
    }
    catch (Exception ex) {
      // Every failure, including an invalid key or an invalid MIME list, is logged with the event
      // name and not passed on; the name is null if it could not be read.
      Logger.logValue("Failed to parse Active Standby 2 " + eventName
          + " event", ex);
    }
  }

  /**
   * Starts the event list used by all three requests and returns the trans_id it wrote, so the
   * caller can check the reply. The id comes from the static counter in ServiceConnection, which
   * every connection shares; two calls in a row yield n and n+1.
   */
  private static long writeHeader(
      final BinaryMessageWriter binaryMessageWriter,
      final String method, final String clientId) {
    binaryMessageWriter.beginList("event");

    binaryMessageWriter.writeSecondaryString("name",
        method);

    final long nextTransactionId = nextTransactionId();

    binaryMessageWriter.writeUnsignedLong("trans_id",
        nextTransactionId);

    binaryMessageWriter.writeUnicodeString("client_id",
        clientId);

    return nextTransactionId;
  }

  /**
   * Logs the build failure and rethrows the same exception, so the caller still sees it.
   */
  private static void writeRequestError(final String method,
      final RuntimeException ex) {

    Logger
        .logValue(
            "[ActiveStandby2Connection.writeRequestError] Failed to create "
                + method + " request", ex);

    throw ex;
  }
}
