/*
 * Keeps a local message-protocol connection to a service, can negotiate a protocol version when it
 * opens, and then receives messages on a background thread. A message whose name is in the
 * configured event list is queued to an EventNotifier, which is created with its own thread the
 * first time such a message arrives. Every other message is a response. It is matched by its
 * trans_id or discovery_id to a waiting request, or to the oldest pending request if it has
 * neither. A request stores a lock object under its transaction id and waits on it. The receive
 * loop then replaces that lock with the decoded response and wakes the waiter. open must succeed
 * before request can be used.
 */
package unnamed;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.s40.io.LocalMessageProtocolMessage;

import java.io.IOException;
import java.util.Enumeration;

public class S40ServiceConnection implements Runnable {

	private String url;
	private String requestedVersion;

	private String negotiatedVersion;
	private LocalMessageProtocolConnection connection;
	private String[] messageNames;
	private EventNotifier dispatcher;
	/**
	 * Maps a Long transaction id to the lock object its request waits on, and later to the
	 * DataDecoder that answers it.
	 */
	private InsertionOrderedTable pendingResponses = new InsertionOrderedTable();
	private long transactionCounter = 0;

	protected S40ServiceConnection(String url, String requestedVersion,
			String[] messageNames) {
		this.url = url;
		this.requestedVersion = requestedVersion;
		this.messageNames = messageNames;
	}

	/**
	 * Case-insensitive linear search of the configured event names; a match sends a message to the
	 * dispatcher instead of the pending requests.
	 */
	private final boolean isSupported(String eventName) {
		for (int i = 0; i < messageNames.length; ++i) {
			if (messageNames[i].equalsIgnoreCase(eventName)) {
				return true;
			}
		}
		return false;
	}

	protected final void checkOpen() throws IOException {

		if (connection == null) {
			throw new IOException("ServiceConnectionS40Codec closed");
		}
	}

	/**
	 * Returns at once if already connected, so a second call does not start another receive
	 * thread.
	 */
	protected synchronized void open() throws IOException {
		if (connection != null) {
			return;
		}

		connection = LocalConnector.open(url);

		// The version exchange happens before the receive thread starts, so this blocking receive
		// gets the reply and run does not consume it.
		if (requestedVersion != null) {
			Logger.info("ServiceConnectionS40Codec.open: negotiate version",
					requestedVersion);
			byte[] data;
			
			BinaryEncodingWriter bew;
			String versions = requestedVersion;
			if (versions == null) {
				throw new NullPointerException();
			}
			bew = new BinaryEncodingWriter();
			bew.beginStruct("event");
			bew.writeTypedProperty("name", "Common");
			bew.beginStruct("message");
			bew.writeTypedProperty("name", "ProtocolVersion");
			bew.writeProperty("versions", versions);
			bew.endStruct();
			bew.endStruct();
			data = bew.toByteArray();
			
			
			connection.send(data, 0, data.length);

			LocalMessageProtocolMessage lmpMessage = connection
					.newMessage(null);

			connection.receive(lmpMessage);
			
			String[] str;
			try {
				str = CommonMessageParser.parse(lmpMessage.getData(), 0, lmpMessage
						.getLength());
			} catch (IllegalArgumentException e) {
				// An unparseable reply counts the same as a wrong one and ends in "Invalid
				// response".
				str = null;
			}
			
			if (!(str == null)
					&&
					!(str.length < 2)
					&&
					!(!str[0].equalsIgnoreCase("ProtocolVersion"))){
				 
				// An empty version string means no offered version was accepted.
				negotiatedVersion = str[1].length() == 0 ? null
						: str[1];
						
				if (this.negotiatedVersion == null) {
					close();
					throw new IOException("no supported protocol version found");
				}
				Logger.info("ServiceConnectionS40Codec.open: negotiated version",
						requestedVersion);
				// Keeps only major.minor. For "1.2.3", pos is 1 and pos2 is 3, so the result is
				// "1.2". "1.0" has no second dot and stays as it is.
				int pos = negotiatedVersion.indexOf('.');
				int pos2;
				if ((pos2 = negotiatedVersion.indexOf('.', pos + 1)) != -1) {
					negotiatedVersion = negotiatedVersion.substring(0, pos2);
				}
				
				// fails with NumberFormatException if the version is not "major.minor"
				Double.parseDouble(negotiatedVersion);
				
			}
			else{
				close();
				throw new IOException("Invalid response");
			}
		}

		new Thread(this).start();
		Logger.info("ServiceConnectionS40Codec.open: started receiving messages");
	}

	/**
	 * Setting connection to null ends the run loop. Removing and notifying each pending lock wakes
	 * waiting requests; they find no decoder and throw.
	 */
	protected void close() {
		Logger.info("ServiceConnectionS40Codec.close: called");
		if (connection != null) {
			LocalConnector.close(connection);
			connection = null;
			Enumeration keys = pendingResponses.keys();
			while (keys.hasMoreElements()) {
				Object value = pendingResponses.remove(keys.nextElement());
				if (value == null)
					continue;
				synchronized (value) {
					value.notifyAll();
				}
			}
		}
		if (dispatcher != null) {
			dispatcher.stop();
		}
	}

	private synchronized void sendBytes(byte[] data, int offset, int length) throws IOException {
		checkOpen();
		connection.send(data, 0, length);
	}

	/**
	 * Post-increment, so the first id is 0. The instance lock keeps ids unique across threads.
	 */
	protected final synchronized long nextTransactionId() {
		return transactionCounter++;
	}

	protected void onMessage(byte[] data) throws IOException {
	}

	protected final DataDecoder request(byte[] data, long trans_id) throws IOException {
		return request(data, trans_id, 5000);
	}

	/**
	 * The lock is registered before sending, so a fast reply still finds its entry. Holding the
	 * lock through send and until wait releases it means the receive thread, which also
	 * synchronizes on it, cannot notify before this thread is waiting.
	 */
	protected final DataDecoder request(byte[] data, long trans_id,
			long timeToWait) throws IOException {
		checkOpen();
		Object result = null;
		Object lock = new Object();
		Long lngObject = new Long(trans_id);
		pendingResponses.putOrdered(lngObject, lock, true);

		synchronized (lock) {
			try {
				sendBytes(data, 0, data.length);
			} catch (IOException e) {
				pendingResponses.remove(lngObject);
				throw e;
			}
			try {
				// An interrupt is ignored and falls through to the result check like a timeout.
				lock.wait(timeToWait);
			} catch (InterruptedException localInterruptedException) {
			}
		}
		// After a timeout the entry is still the lock object; after close it is gone. Neither case
		// is a DataDecoder.
		if ((result = pendingResponses.remove(lngObject)) != null
				&& (result instanceof DataDecoder)) {
			return (DataDecoder) result;
		}

		// Throws the closed message if close caused the wake-up, and the timeout message
		// otherwise.
		checkOpen();
		throw new IOException("Request timed out");
	}

	/**
	 * Returns an id only when the current element is named trans_id or discovery_id and has one of
	 * the integer types accepted below. Otherwise it returns null, and the caller decodes the
	 * message again from the start.
	 */
	private static final Long readTxId(DataDecoder decoder) {
		try {
			int type = decoder.getType();
			String name = decoder.getName();

			if ("trans_id".equalsIgnoreCase(name)
					|| "discovery_id".equalsIgnoreCase(name)) {
				long ID = 0;
				switch (type) {
				case 5:
					ID = decoder.getInteger(5);
					break;

				case 2:
					ID = decoder.getInteger(2);
					break;

				case 4:
					ID = decoder.getInteger(4);
					break;

				case 7:
					ID = decoder.getInteger(7);
					break;

				case 3:
				case 6:
				default:
					Logger.info((new StringBuffer())
							.append("[ServiceConnectionS40Codec.readTxId] message element has bad type (")
							.append(type).append(")!").toString());
					return null;
				}
				return new Long(ID);
			} else {
				return null;
			}
		} catch (IOException ioe) {
			return null;
		}
	}

	public void run() {

		Object msg = null;
		// One message object is reused for every receive, so each payload is copied into a new
		// array before it is decoded or queued.
		LocalMessageProtocolConnection mpc = connection;
		if (mpc != null) {
			msg = mpc.newMessage(null);
		}
		while (connection != null) {
			try {
				mpc.receive(((LocalMessageProtocolMessage) (msg)));
			} catch (IOException ioe) {
				Logger.logValue(
						"ServiceConnectionS40Codec: failed to receive message - close",
						ioe);
				close();
				break;
			} catch (RuntimeException t) {
				Logger.logValue(
						"ServiceConnectionS40Codec: failed to receive message",
						t);
				throw t;
			}
			byte[] data;
			try {
				data = new byte[((LocalMessageProtocolMessage) (msg))
						.getLength()];
				System.arraycopy(((LocalMessageProtocolMessage) (msg)).getData(), 0, data, 0,
						data.length);
				DataDecoder decoder = new DataDecoder("Conv-BEB", data, 0, data.length);
						
				String strMessage = readMessageName(decoder);
				
				// A close during the receive or decode ends the loop here.
				if (connection == null) {
					break;
				}
				if((messageNames != null) && isSupported(strMessage)){
					if(dispatcher == null){
						dispatcher = new EventNotifier(this);
						(new Thread(dispatcher)).start();
					}
					dispatcher.enqueue(data);
				} else {
					Logger.info((new StringBuffer())
							.append("[ServiceConnectionS40Codec.run]  message = \n")
							.append(new String(data)).toString());
					
					Long txId;
					DataDecoder decoder2;
					
					// With no id, the message is decoded again and its name read, so the requester
					// gets a decoder positioned just after the name.
					if((txId = readTxId(decoder)) == null){
						decoder2 = new DataDecoder("Conv-BEB", data,
								0, data.length);
						readMessageName(decoder2);
					}else{
						decoder2 = decoder;
					}
					
					Object value = null;
					
					// without a transaction id the response goes to the oldest pending request
					if (txId == null) {
						txId = (Long) pendingResponses
								.pollFirstKey();
					}
					// A response with no pending request is logged and dropped.
					if ((value = pendingResponses
							.get(txId)) == null) {
						Logger.logValue(
								"ServiceConnectionS40Codec: unexpected response",
								strMessage);
						continue;
					}
					// The lock is notified while held, so the waiting request wakes only after the
					// decoder has been stored in its place.
					synchronized (value) {
						pendingResponses.putOrdered(
								txId, decoder2, false);
						value.notifyAll();
					}	
					
				}
				
			} catch (Exception ex) {
				Logger.logValue(
						"ServiceConnectionS40Codec: error receiving message",
						ex);
			}
		}
	}

	/**
	 * Enters the outer element and reads its first string, leaving the decoder positioned after
	 * the name.
	 */
	private static String readMessageName(DataDecoder decoder) throws IOException {
		decoder.getStart(14);
		return decoder.getString(13);
	}
}
