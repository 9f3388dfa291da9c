package unnamed;

import java.io.IOException;
import java.util.Hashtable;

public final class ServiceRegistryClient extends ServiceConnection {
	/**
	 * Keyed by Integer discovery id. When a notification's id has no entry, it is read only up to
	 * register_op.
	 */
	private Hashtable pendingRequests;

	public static ServiceRegistryClient create() {
		ServiceRegistryClient client = new ServiceRegistryClient();
		client.open();
		return client;
	}

	private ServiceRegistryClient() {
		super("localmsg://nokia.sa.service-registry", "1.0",
				new String[] { "DiscoveryNotify" });
		pendingRequests = new Hashtable();
	}

	protected final void open() {
		super.open();
	}

	public final void close() {
		super.close();
		pendingRequests.clear();
	}

	public final synchronized void register(
			ServiceInfo srvinfo, String protocolVersions) throws IOException {
		checkOpen();
		BinaryMessageWriter writer;
		byte[] request;
		(writer = new BinaryMessageWriter())
				.beginList("event");
		writer.writeSecondaryString("name", "Register");
		writer.writeBoolean("trans_id", 1);
		writer.writeString("service", srvinfo.serviceName);
		writer.writeAsciiString("provider", srvinfo.provider);
		writer.writeString("protocol_versions", protocolVersions);
		// A missing encoding is sent as an empty string, and missing metadata as an empty byte
		// array.
		writer
				.writeString(
						"metadata_encoding",
						srvinfo.metadataEncoding == null ? ""	: srvinfo.metadataEncoding);
		writer.writeBytes("metadata", srvinfo.metadata == null ? new byte[0]
				: srvinfo.metadata);
		writer.endStruct();
		request = writer.toByteArray();
		synchronized (lock) {
			try {
				BebMessageReader reader = sendRequest("Register",
						request);
				// The reply must echo trans_id 1, the value written above. Status Ok must be
				// followed by the event end marker, Fail becomes IllegalArgumentException, and any
				// other status becomes an IOException that names it.
				int transId = reader.readElementByName("trans_id").asUnsignedByte();
				String status = reader.readElementByName("status")
						.asAsciiString();
				if (transId != 1)
					throw new IOException("Transaction error");
				if ("Ok".equalsIgnoreCase(status)) {
					reader.readElementWithType("event", -2);
				} else {
                    if ("Fail".equalsIgnoreCase(status))
						throw new IllegalArgumentException("Invalid registration");
					throw new IOException((new StringBuffer(
							"Unexpected status: "))
							.append(status).toString());
				}
			} catch (ParseException e) {
				// Parse failures in the reply are thrown as IOException, carrying the parser
				// exception's text.
				throw new IOException((new StringBuffer("Message error: "))
						.append(e).toString());
			} finally {
				// Runs whether the reply was accepted, rejected or unreadable.
				clearPending();
			}
		}

	}

	protected final void handleMessage(byte[] message) {
		try {
			BebMessageReader reader = new BebMessageReader(message,
					0, message.length);
			reader.readElementWithType("event", 14);
			reader.readNamedElement("name", 13, "DiscoveryNotify");
			int discoveryId = reader.readElementByName("discovery_id").asUnsignedByte();
			reader.readElementByName("register_op").asBoolean();
			PendingRequest request = (PendingRequest) pendingRequests
					.get(new Integer(discoveryId));
			if (request != null) {
				reader.readElementWithType("service_data", 14);
				String service = reader.readElementByName("service")
						.asAsciiString();
				String provider = reader.readElementByName("provider")
						.asString();
				String encoding = reader.readElementByName(
						"metadata_encoding").asAsciiString();
				byte metadata[] = (byte[]) reader
						.readElementWithType("metadata", 16).readArray(2);
				reader.readElementWithType("service_data", -2);
				// An empty metadata array counts as no metadata and drops the encoding too, so the
				// ServiceInfo checks accept it.
				if (metadata != null && metadata.length == 0) {
					encoding = null;
					metadata = null;
				}
				// Constructing the ServiceInfo runs its checks; a failure goes to the catch below
				// and is logged like a parse error.
				new ServiceInfo(service, provider, encoding, metadata);
			}
		} catch (Exception exception) {
			Logger.logValue("Notifier: Error handling event", exception);
		}
	}
}
