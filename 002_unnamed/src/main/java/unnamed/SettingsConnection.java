/*
 * Client for a local status message service, versions 1.0 to 1.2, that delivers property changes
 * to one listener. create opens the connection, and open picks the property key set from the
 * reported version. subscribe sends a Query that enables one property and records it.
 * parseResponse parses incoming ChangeNotify messages, which reach the listener as a name and its
 * values. Requests run one at a time under the inherited lock.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class SettingsConnection extends ServiceConnection {
	private static final String[] keysV10 = { "language", "power_saving",
			"flight_mode" };
	private static final String[] keysV11 = { "language", "power_saving",
			"flight_mode", "application_tone" };
	private static final String[] keysV12 = { "language", "power_saving",
			"flight_mode", "application_tone", "ringing_tone" };

	/**
	 * Read in pairs with step 2: a reported name equal to an even slot is replaced by the slot
	 * after it, so lang becomes language.
	 */
	private static final String[] langKeys = { "lang", "language" };
	private String[] propertyKeys;
	private SelectionListener listener;
	private String[] subscribed;
	private int subscribeCount;

	static {
		String[] propertyNames = { "power_saving", "save_mode",
				"flight_mode", "setting", "application_tone", "setting",
				"ringing_tone", "ringing_tone_path" };
		byte[] propertyTypes = { 10, 10, 10, 11 };
	}

	public static SettingsConnection create() {
		SettingsConnection conn = new SettingsConnection();
		conn.open();

		return conn;
	}

	protected final synchronized void open() {
		super.open();

		// Example: version 1.1 selects keysV11, so subscribing to ringing_tone then fails as an
		// invalid property.
		double version = getVersion();
		if (version >= 1.2)
			propertyKeys = keysV12;
		else if (version >= 1.1)
			propertyKeys = keysV11;
		else
			propertyKeys = keysV10;
	}

	private SettingsConnection() {
		super("localmsg://nokia.ui-status", "1.[0-2]",
				new String[] { "ChangeNotify" });

		subscribeCount = 0;
		listener = null;
		// Starts with two slots; addToArray fills empty slots before growing.
		subscribed = new String[2];
	}

	public final void close() {
		super.close();

		listener = null;
	}

	public final synchronized void subscribe(String property,
			SelectionListener newListener) throws IOException {
		if ((newListener == null) || (property == null)) {
			throw new NullPointerException();
		}

		checkOpen();

		String str = "Query";

		if (indexOf(property, this.propertyKeys, 1) == -1) {
			throw new IllegalArgumentException("Invalid property");
		}
		// One listener per connection: later subscriptions must pass the same object.
		if ((this.listener != null) && (newListener != this.listener)) {
			throw new IllegalStateException("Different listener");
		}

		BinaryMessageWriter writer = new BinaryMessageWriter();
		writer.beginList("event");
		writer.writeSecondaryString("name", str);
		writer.beginStruct("subscriptions");
		writer.writeString(property, "Enable");
		writer.endNamedStruct();
		writer.endStruct();

		// valuesOnly is true, so rows hold values without the property name. A null or empty reply
		// rejects the property and leaves the state unchanged.
		String[][] results = sendQuery(writer.toByteArray(), str, true);

		String[] first = null;
		if ((results == null) || (results.length <= 0))
			first = null;
		else {
			first = results[0];
		}
		if (first != null) {
			subscribed = addToArray(property, subscribed);
			this.subscribeCount += 1;
			this.listener = newListener;
		} else {
			throw new IllegalArgumentException("Invalid property");
		}
	}

	private static final String[] addToArray(String value, String[] array) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] == null) {
				array[i] = value;
				return array;
			}
		}

		// With no empty slot, a copy one longer is returned, so callers must keep the return
		// value: {a, b} plus c gives {a, b, c}.
		String[] grown = new String[array.length + 1];
		System.arraycopy(array, 0, grown, 0, array.length);
		grown[(grown.length - 1)] = value;
		return grown;
	}

	protected final void handleMessage(byte[] data) throws IOException,
			ParseException {
		// Notifications that arrive before any subscribe, or after close, are logged and dropped.
		if (this.listener == null) {
			Logger.info("ProfileConnection: no listener but received a ChangeNotify event!");
			return;
		}

		BebMessageReader reader = new BebMessageReader(data);

		String[][] results = parseResponse(reader, true, "ChangeNotify",
				false);

		String[] values = results[0];

		if ((values != null) && (values.length != 0)) {
			// valuesOnly is false here, so the first entry is the property name; for example,
			// [language, en] calls onSelection(language, [en]).
			String name = values[0];

			String[] args = new String[values.length - 1];
			System.arraycopy(values, 1, args, 0, args.length);
			this.listener.onSelection(name, args);
		}
	}

	private final String[][] sendQuery(byte[] message, String eventName,
			boolean valuesOnly) throws IOException {
		synchronized (this.lock) {
			// A parse failure closes the connection and surfaces as IOException; clearPending runs
			// in every case.
			try {
				BebMessageReader reader = sendRequest(eventName, message);
				return parseResponse(reader, false, eventName, valuesOnly);
			} catch (ParseException e) {
				close();
				throw new IOException("Message error");
			} finally {
				clearPending();
			}

		}

	}

	private final String[][] parseResponse(BebMessageReader reader,
			boolean readHeader, String eventName, boolean valuesOnly)
			throws IOException, ParseException {
		String[][] result = null;

		// handleMessage passes true so the event header is read here; replies from sendQuery are
		// parsed without it.
		if (readHeader) {
			reader.readElementWithType("event", 14);
			reader.readNamedElement("name", 13, eventName);
		}

		if ((!"Query".equals(eventName))
				&& (!"ChangeNotify".equals(eventName))) {
			// Change yields a single status string; any other name reads no body and returns null.
			if ("Change".equals(eventName)) {
				result = new String[1][1];

				result[0][0] = reader.readElementByName("status")
						.asAsciiString();
			}
		} else {
			String[] values = null;

			Vector statuses = new Vector();
			Vector entry = new Vector();

			String name = null;

			reader.readElementWithType("statuses", 15);

			// Elements are read until one of type -2 named statuses; inside each type 14 group,
			// values are read until the next type -2.
			for (BebElement element = reader.readElement(); (element
					.getType() != -2)
					|| (!element.getName().equals("statuses")); element = reader
					.readElement())
				if (element.getType() == 14) {
					name = element.getName();
					int i = indexOf(name, langKeys, 2);
					if (i != -1)
						name = langKeys[(i + 1)];
					// entry is reused for each status, so it is cleared first.
					entry.removeAllElements();
					if (!valuesOnly) {
						entry.addElement(name);
					}
					while ((element = reader.readElement()).getType() != -2) {
						entry.addElement(element.asAsciiString());
					}

					values = new String[entry.size()];
					entry.copyInto(values);
					i = valuesOnly ? 0 : 1;
					// the ringing tone path is reported with backslashes; make it a file URL
					if ("ringing_tone".equals(name)) {
						String tonePath = values[i];
						if ((tonePath != null) && (tonePath.length() > 0)) {
							tonePath = tonePath.replace('\\', '/');
							tonePath = "file:///" + tonePath;
						}
						values[i] = tonePath;
					}
					statuses.addElement(values);
				}
			// No statuses yields null rather than an empty array.
			if (statuses.size() == 0)
				result = null;
			else {
				result = new String[statuses.size()][];
				for (int j = 0; j < result.length; j++) {
					result[j] = ((String[]) statuses.elementAt(j));
				}
			}
		}

		reader.readElementWithType("event", -2);
		return result;
	}

	private static final int indexOf(String value, String[] array, int step) {
		// Step 1 checks every slot; step 2 checks only the even ones.
		for (int i = 0, k = array.length; i < k; i += step) {
			if (array[i].equals(value)) {
				return i;
			}
		}
		return -1;
	}
}
