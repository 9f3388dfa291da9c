/*
 * Sends one encoded request as an SMS to the support number on its own thread and reports the
 * outcome to the user. send starts a thread per non-null message; run does the whole send while
 * holding the MIDlet instance's lock, shows a BusyAlert during it, and picks alerts and settings
 * changes by request type, subscription query or login request. A shared static busy flag, read by
 * MainMenu, is changed only through setBusy.
 */
package unnamed;

import control.DisplayManager;
import control.MyNokiaMIDlet;
import control.PropertyManager;
import control.SettingsManager;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.AlertType;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender extends Thread
{
	
    private MessageConnection connection;
    /**
     * Its type decides every outcome branch; types other than QuerySubscriptionMessage and
     * LoginRequest get no alerts.
     */
    private EncodedMessage request;
    /**
     * When true, a sent subscription query exits the app and its errors show a DismissAlert
     * instead of an ErrorAlert.
     */
    private boolean interactive;
    private String address;
    /**
     * Class-wide, guarded by the class lock through setBusy and isBusy.
     */
    private static boolean busy = false;

	private SmsSender(EncodedMessage encodedmessage, boolean flag)
    {
        connection = null;
        request = null;
        interactive = false;
        address = null;
        request = encodedmessage;
        interactive = flag;
        address = new StringBuffer().append("sms://").append(SupportNumbers.getSupportNumber()).append(":0").toString();
    }

	public final void run()
    {
        // The MIDlet instance lock is held until run returns, so sends, and reply handling in
        // ReplyMessageReceiver, run one at a time.
        synchronized(MyNokiaMIDlet.getInstance())
        {
            super.run();
            // Without an SMS center nothing is sent: a query resets the sign-up state and shows
            // string 39, a login request shows string 44.
            if (!PropertyManager.hasSmsCenter())
            {
                if (request instanceof QuerySubscriptionMessage)
                {
                    SettingsManager.getInstance().setSignUpState((byte)0);
                    if (interactive)
                    {
                        DismissAlert dismissalert = new DismissAlert(StringTable.get(105), StringTable.get(39), null, AlertType.ERROR);
                        DisplayManager.getInstance().pushAlertWithForm(dismissalert, null);
                    }
                    else
                    {
                        DisplayManager.getInstance().pushAlert(new ErrorAlert(StringTable.get(39)));
                    }
                }
                else if (request instanceof LoginRequest)
                {
                    DisplayManager.getInstance().pushAlert(new ErrorAlert(StringTable.get(44)));
                }
                return;
            }
            synchronized (new Object())
            {
                try
                {
                    // Open failures go to handleSendError; a SecurityException is rewrapped as an
                    // IOException carrying its message.
                    connection = (MessageConnection)Connector.open(address);
                }
                catch (IOException ioException)
                {
                    handleSendError(ioException);
                    return;
                }
                catch (SecurityException securityException)
                {
                    handleSendError(new IOException(securityException.getMessage()));
                    return;
                }
            }
            TextMessage textmessage = (TextMessage)connection.newMessage("text");
            textmessage.setPayloadText(request.encode());
            try
            {
                // The BusyAlert gets this sender so it can cancel; it is popped again after send
                // returns and at the start of each catch below.
                if (request instanceof QuerySubscriptionMessage)
                {
                    DisplayManager.getInstance().push(new BusyAlert(this, 0, interactive));
                } else if (request instanceof LoginRequest)
                {
                    DisplayManager.getInstance().push(new BusyAlert(this, 1, interactive));
                }
                // Blocks until the message is sent or the send fails.
                connection.send(textmessage);
                DisplayManager.getInstance().pop();
            }
            catch (InterruptedIOException interruptedIOException)
            {
                DisplayManager.getInstance().pop();
                MiscUtils.closeMessageConnection(connection);
                if (interruptedIOException != null)
                {
                    if (request instanceof QuerySubscriptionMessage)
                    {
                        SettingsManager.getInstance().setSignUpState((byte)0);
                        if (interactive)
                        {
                            DismissAlert dismissalert = new DismissAlert(StringTable.get(105), StringTable.get(37), null, AlertType.ERROR);
                            DisplayManager.getInstance().pushAlertWithForm(dismissalert, null);
                        }
                        else
                        {
                            DisplayManager.getInstance().pushAlert(new ErrorAlert(StringTable.get(37)));
                        }
                    } else if (request instanceof LoginRequest)
                    {
                        DisplayManager.getInstance().pushAlert(new ErrorAlert(StringTable.get(42)));
                    }
                }
                return;
            }
            catch (IOException ioException)
            {
                DisplayManager.getInstance().pop();
                MiscUtils.closeMessageConnection(connection);
                handleSendError(ioException);
                return;
            }
            catch (SecurityException securityexception)
            {
                // A permission refusal during send shows string 40 for a query, or 45 for a login
                // request.
                DisplayManager.getInstance().pop();
                MiscUtils.closeMessageConnection(connection);
                if (securityexception != null)
                {
                    if (request instanceof QuerySubscriptionMessage)
                    {
                        SettingsManager.getInstance().setSignUpState((byte)0);
                        if (interactive)
                        {
                            DismissAlert dismissalert = new DismissAlert(StringTable.get(105), StringTable.get(40), null, AlertType.ERROR);
                            DisplayManager.getInstance().pushAlertWithForm(dismissalert, null);
                        }
                        else
                        {
                            DisplayManager.getInstance().pushAlert(new ErrorAlert(StringTable.get(40)));
                        }
                    }
                    else if (request instanceof LoginRequest)
                    {
                        DisplayManager.getInstance().pushAlert(new ErrorAlert(StringTable.get(45)));
                    }
                }
                return;
            }
            // Records the send time, before an exit closes the settings. MainMenu refuses a new
            // subscription until the configured timeout has passed.
            if (request instanceof QuerySubscriptionMessage)
            {
                SettingsManager.getInstance().setTimeoutStarted(MiscUtils.currentTimeMillis());
            }
            if (request instanceof QuerySubscriptionMessage && interactive)
            {
                Logger.getInstance().info(getClass().getName(), "run()", "Query subscription message sent");
                // Exits right after an interactive query is sent, so no confirmation alert is
                // shown.
                MyNokiaMIDlet.getInstance().exitApp();
            }
            else
            {
                if (request instanceof QuerySubscriptionMessage)
                {
                    // Non-interactive sends confirm with a TimedAlert, 0 for a query and 1 for a
                    // login request.
                    DisplayManager.getInstance().pushAlert(new TimedAlert(0));
                    Logger.getInstance().info(getClass().getName(), "run()", "Query subscription message sent");
                }
                else if (request instanceof LoginRequest)
                {
                    DisplayManager.getInstance().pushAlert(new TimedAlert(1));
                    Logger.getInstance().info(getClass().getName(), "run()", "Query unsubscription message sent");
                }
            }
            MiscUtils.closeMessageConnection(connection);
        }
    }

	/**
	 * A null message is ignored; each other call starts its own thread.
	 */
	public static void send(EncodedMessage encodedmessage, boolean flag)
    {
        if(encodedmessage != null)
            (new SmsSender(encodedmessage, flag)).start();
    }

	/**
	 * Closes the connection opened by run, then clears the busy flag whether or not close
	 * succeeds. Before run has opened a connection, nothing happens and the flag is left as it
	 * was.
	 */
	public final void cancel()
    {
        synchronized(this)
        {
            synchronized(new Object())
            {
                if(connection != null)
                    try
                    {
                        connection.close();
                        connection.setMessageListener(null);
                        setBusy(false);
                    }
                    catch(IOException ioexception)
                    {
                        setBusy(false);
                    }
            }
        }
    }

	public static synchronized void setBusy(boolean flag)
    {
        busy = flag;
    }

	public static synchronized boolean isBusy()
    {
        return busy;
    }

	/**
	 * Null input does nothing. For a query, the sign-up state is reset; an interactive query with
	 * an autostart counter of at most 1 sets the secondary autostart state and exits instead of
	 * alerting. Example: counter 1 exits, counter 2 shows the dismiss alert. Login requests get
	 * string 44.
	 */
	private void handleSendError(IOException ioexception)
    {
        if(ioexception == null)
            return;
        if(request instanceof QuerySubscriptionMessage)
        {
            SettingsManager.getInstance().setSignUpState((byte)0);
            if(interactive)
            {
                if(SettingsManager.getInstance().getAutostartCounter() <= 1)
                {
                    SettingsManager.getInstance().setAutostartState(SettingsManager.AUTOSTART_STATUS_SECONDARY);
                    MyNokiaMIDlet.getInstance().exitApp();
                    return;
                }
                DismissAlert dismissalert = new DismissAlert(StringTable.get(105), StringTable.get(39), null, AlertType.ERROR);
                DisplayManager.getInstance().pushAlertWithForm(dismissalert, null);
            } else
            {
                DisplayManager.getInstance().pushAlert(new ErrorAlert(StringTable.get(39)));
            }
        } else
        if(request instanceof LoginRequest)
            DisplayManager.getInstance().pushAlert(new ErrorAlert(StringTable.get(44)));
    }
}
