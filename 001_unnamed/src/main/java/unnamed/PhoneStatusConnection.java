/*
 * Talks to the phone-status service over a local message connection, sending requests and decoding
 * the change notifications it pushes. Outgoing requests are assembled with putEvent,
 * putSubscription and a closing putEnd, sent with request and a fresh transaction id, then read
 * back in strict order starting with checkStatus. Incoming notifications reach onMessage, which
 * checks the method and status and then reads the values of one named element. The listener fields
 * are all reset on construction and on close.
 */
package unnamed;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;

import java.io.IOException;

public final class PhoneStatusConnection extends S40ServiceConnection {
	
    /**
     * The single event name handed to the superclass; onMessage accepts only this method.
     */
    private static final String EVENT_NAMES[] = {
        "ChangeNotify"
    };
    private PhoneStatusListener networkListener;
    private PhoneStatusListener batteryListener;
    private PhoneStatusListener signalListener;
    private PhoneStatusListener cellListener;
    private PhoneStatusListener wifiListener;
    private PhoneStatusListener umaListener;
    private PhoneStatusListener networkTypeListener;
    private PhoneStatusListener usbListener;
    private PhoneStatusListener bluetoothListener;
    private PhoneStatusListener simListener;
    private PhoneStatusListener networkInfoListener;
    private PhoneStatusListener wifiSignalListener;
    private PhoneStatusListener umaSignalListener;
    private PhoneStatusListener btPairingListener;

	/**
	 * Objects are obtained only here, since the constructor is private, so callers always receive
	 * a connection on which open has already been called.
	 */
	public static PhoneStatusConnection create() throws IOException
    {
        PhoneStatusConnection phonestatusconnection = new PhoneStatusConnection();
        phonestatusconnection.open();
        return phonestatusconnection;
    }

	private PhoneStatusConnection()
    {
        // The service address, the version pattern and the event names all go to the superclass.
        super("localmsg://nokia.phone-status", "1.[0-3]", EVENT_NAMES);
		Log.log("[PhoneStatusConnection#PhoneStatusConnection] opened ");
        resetListeners();
    }

	/**
	 * The superclass is closed first, then the listener fields are cleared.
	 */
	public final void close()
    {
        super.close();
        resetListeners();
    }

	private void resetListeners()
    {
        batteryListener = null;
        networkListener = null;
        simListener = null;
        signalListener = null;
        cellListener = null;
        wifiListener = null;
        umaListener = null;
        usbListener = null;
        bluetoothListener = null;
        networkTypeListener = null;
        networkInfoListener = null;
        wifiSignalListener = null;
        umaSignalListener = null;
        btPairingListener = null;
    }

	/**
	 * Reads one notification from raw bytes. Layout read: an outer structure 14 holding the method
	 * string, the status string and a list 15 whose first entry is a named structure 14 of values.
	 * Reads happen in order, so each call must match the next item in the bytes.
	 */
	protected final void onMessage(byte bytes[]) throws IOException
    {
        try
        {
            Log.log("[PhoneStatusConnection#handleEvent]-->");
            // Decoded with the same codec name the outgoing encoders use.
            DataDecoder dataDecoder = new DataDecoder("Conv-BEB", bytes, 0, bytes.length);
            dataDecoder.getStart(14);
            String method = dataDecoder.getString(13);
            String status = dataDecoder.getString(10);
            // Only an OK ChangeNotify is accepted. The IOException is passed on unchanged.
            if(!method.equalsIgnoreCase("ChangeNotify") || !status.equalsIgnoreCase("OK"))
            {
                Log.log("[PhoneStatusConnection#handleEvent] Wrong method or status!");
                throw new IOException("Wrong method or status!");
            }
            dataDecoder.getStart(15);
            // Only the first list entry is decoded; an empty list goes straight to the closing
            // reads.
            if (dataDecoder.listHasMoreItems())
            {
                String name = dataDecoder.getName();
                // Each known element name fixes how many values follow and of which types, so the
                // branches below differ only in the reads needed to step past them.
                dataDecoder.getStart(14);
                // values are read to advance the decoder; no listener is notified
                if(name.equalsIgnoreCase("battery"))
                {
                    // The integer read is cast to int.
                    int level = (int)dataDecoder.getInteger(2);
                    boolean charging = dataDecoder.getBoolean();
                    // The event object is built and dropped; nothing keeps it.
                    new BatteryEvent(level, charging);
                    Log.log("[PhoneStatusConnection#handleEvent] Received battery status event but listener is null");
                } else
                if(name.equalsIgnoreCase("signal_str"))
                {
                    dataDecoder.getInteger(2);
                    Log.log("[PhoneStatusConnection#handleEvent] Received signal str event but listener is null");
                } else
                if(name.equalsIgnoreCase("network_status"))
                {
                    dataDecoder.getString(10);
                    Log.log("[PhoneStatusConnection#handleEvent] Received network status event but listener is null");
                } else
                if(name.equalsIgnoreCase("sim_status"))
                {
                    dataDecoder.getString(10);
                    Log.log("[PhoneStatusConnection#handleEvent] Received sim status event but listener is null");
                } else
                if (name.equalsIgnoreCase("cell_id"))
                {
                    dataDecoder.getInteger(7);
                    Log.log("[PhoneStatusConnection#handleEvent] Received cell id event but listener is null");
                } else
                if(name.equalsIgnoreCase("wifi_signal_strength"))
                {
                    dataDecoder.getString(10);
                    dataDecoder.getInteger(2);
                    Log.log("[PhoneStatusConnection#handleEvent] Received wifi strength event but listener is null");
                } else
                if(name.equalsIgnoreCase("wifi_status"))
                {
                    dataDecoder.getBoolean();
                    Log.log("[PhoneStatusConnection#handleEvent] Received wifi status event but listener is null");
                } else
                if(name.equalsIgnoreCase("uma_signal_strength"))
                {
                    dataDecoder.getString(10);
                    dataDecoder.getInteger(2);
                    Log.log("[PhoneStatusConnection#handleEvent] Received UMA strength event but listener is null");
                } else
                if(name.equalsIgnoreCase("uma_status"))
                {
                    dataDecoder.getBoolean();
                    Log.log("[PhoneStatusConnection#handleEvent] Received uma status event but listener is null");
                } else
                if(name.equalsIgnoreCase("network_type"))
                {
                    dataDecoder.getString(10);
                    Log.log("[PhoneStatusConnection#handleEvent] Received network type event but listener is null");
                } else
                if(name.equalsIgnoreCase("usb_status"))
                {
                    dataDecoder.getBoolean();
                    Log.log("[PhoneStatusConnection#handleEvent] Received usb status event but listener is null");
                } else
                if(name.equalsIgnoreCase("bluetooth"))
                {
                    dataDecoder.getBoolean();
                    Log.log("[PhoneStatusConnection#handleEvent] Received bt status event but listener is null");
                } else
                if(name.equalsIgnoreCase("bluetooth_pairing"))
                {
                    dataDecoder.getBoolean();
                    dataDecoder.getInteger(2);
                    Log.log("[PhoneStatusConnection#handleEvent] Received bt status event but listener is null");
                } else
                if(name.equalsIgnoreCase("network_info"))
                {
                    dataDecoder.getInteger(5);
                    dataDecoder.getString(10);
                    dataDecoder.getString(10);
                    Log.log("[PhoneStatusConnection#handleEvent] Received network info event but listener is null");
                } else
                {
                    // An unrecognised name throws before the closing reads, so the whole
                    // notification is rejected rather than skipped.
                    Log.warn("[PhoneStatusConnection#handleEvent] Unknown element");
                    throw new IOException("Unknown element!");
                }
                // Closes the element's structure; the list and then the outer structure are closed
                // after it, in reverse order of opening.
                dataDecoder.getEnd(14);
            }
            dataDecoder.getEnd(15);
            dataDecoder.getEnd(14);
        }
        catch(IOException thrown)
        {
            // Passes the original exception on without wrapping it.
            throw thrown;
        }
    }

	/**
	 * Asks for the current FOTA update-check interval by sending a Query event whose subscription
	 * maps the setting key to CurrentStateOnly. Returns the string of the first response entry, or
	 * an empty string when the list is empty. A status other than OK throws an IOException before
	 * the list is read.
	 */
	public final String queryFotaUpdateCheckInterval() throws IOException
    {
        Log.log("[PhoneStatusConnection#sendFotaUpdateCheckIntervalQuery]-->");
        DataEncoder dataencoder = new DataEncoder("Conv-BEB");
        putEvent(dataencoder, "Query");
        putSubscription("CurrentStateOnly", "fota_update_check_interval", dataencoder);
        dataencoder.putEnd(14, "event");
        // request returns a decoder holding the reply; the reads below must follow the reply's
        // layout exactly.
        DataDecoder dataDecoder = request(dataencoder.getData(), nextTransactionId());
        checkStatus(dataDecoder);
        dataDecoder.getStart(15);
        String s = "";
        if (dataDecoder.listHasMoreItems())
        {
            dataDecoder.getStart(14);
            s = dataDecoder.getString(10);
            dataDecoder.getEnd(14);
        }
        dataDecoder.getEnd(15);
        dataDecoder.getEnd(14);
        return s;
    }

	/**
	 * Sets the FOTA update-check interval. Only "Never", "Daily", "Monthly" and "Every3months"
	 * are accepted. Returns the boolean from the response, or false when the response list is empty.
	 */
	public final boolean setFotaUpdateCheckInterval(String s) throws IOException
    {
        // Validation happens before anything is encoded, and case matters here, unlike the status
        // checks. A null argument fails at the first equals with a NullPointerException.
        if(!s.equals("Never") && !s.equals("Daily") && !s.equals("Monthly") && !s.equals("Every3months"))
            throw new IllegalArgumentException("Illegal backlight state string");
        Log.log("[PhoneStatusConnection#sendSetFotaUpdateCheckIntervalRequest]-->");
        DataEncoder dataencoder = new DataEncoder("Conv-BEB");
        putEvent(dataencoder, "Set");
        // The chosen interval travels as the value of the subscription entry, where the query
        // sends CurrentStateOnly instead.
        putSubscription(s, "fota_update_check_interval", dataencoder);
        dataencoder.putEnd(14, "event");
        DataDecoder dataDecoder = request(dataencoder.getData(), nextTransactionId());
        checkStatus(dataDecoder);
        dataDecoder.getStart(15);
        boolean flag = false;
        if (dataDecoder.listHasMoreItems())
        {
            dataDecoder.getStart(14);
            flag = dataDecoder.getBoolean();
            dataDecoder.getEnd(14);
        }
        dataDecoder.getEnd(15);
        dataDecoder.getEnd(14);
        return flag;
    }

	/**
	 * Consumes the next string of the reply as the status; anything but OK, ignoring case, throws
	 * an IOException carrying that status. The catch rethrows the same exception object.
	 */
	private static void checkStatus(DataDecoder dataDecoder) throws IOException
    {
        try
        {
            String s = dataDecoder.getString(10);
            Log.log((new StringBuffer()).append("[PhoneStatusConnection#checkStatus] status = ").append(s).toString());
            if(!s.equalsIgnoreCase("OK"))
                throw new IOException((new StringBuffer()).append("Status is '").append(s).append("'").toString());
            else
                return;
        }
        catch(IOException thrown)
        {
            throw thrown;
        }
    }

	/**
	 * Writes a subscriptions list holding one string entry: value under key.
	 */
	private static void putSubscription(String value, String key, DataEncoder dataencoder) throws IOException
    {
        dataencoder.putStart(15, "subscriptions");
        // Arguments arrive value first, but the encoder takes the key before the value.
        dataencoder.put(10, key, value);
        dataencoder.putEnd(15, "subscriptions");
    }

	/**
	 * Opens the event structure and writes its name. The caller must close it with
	 * putEnd(14, "event") after adding the subscriptions.
	 */
	private void putEvent(DataEncoder dataencoder, String s) throws IOException
    {
        // checkOpen runs before the encoder is touched, so if it throws nothing has been written.
        checkOpen();
        dataencoder.putStart(14, "event");
        dataencoder.put(13, "name", s);
    }
}
