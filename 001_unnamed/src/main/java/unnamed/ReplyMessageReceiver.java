/*
 * Receives reply text messages on a message connection in a background thread and hands each
 * parsed reply to storage and, when the MIDlet is ready, to the screen. The connection's listener
 * callback only counts arrivals and wakes the thread; run then receives one message per counted
 * arrival. stopReceiving ends the loop and closes the connection.
 */
package unnamed;

import control.DisplayManager;
import control.MyNokiaMIDlet;
import control.SettingsManager;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public final class ReplyMessageReceiver extends Thread implements MessageListener {
	
    private MessageConnection connection;
    /**
     * Arrivals signalled but not yet received; incremented by signalIncoming and decremented by
     * run, both under this object's lock.
     */
    private int pendingCount;
    private boolean stopped;
    /**
     * Chooses which MessageActionForm mode a received reply opens: 2 when true, 1 when false.
     */
    private boolean subscribeReply;

	/**
	 * If opening the connection fails, the error is logged as fatal and connection stays null.
	 */
	public ReplyMessageReceiver(String url, boolean subscribe)
    {
        connection = null;
        pendingCount = 0;
        stopped = false;
        subscribeReply = false;
        subscribeReply = subscribe;
        try
        {
            connection = (MessageConnection)Connector.open(url);
            // The listener is set at construction, so arrivals before the thread starts are
            // counted and handled once run begins.
            connection.setMessageListener(this);
        }
        catch(IOException ioexception)
        {
            Logger.getInstance().fatal(getClass().getName(), "ReplyMessageReceiver()", ioexception.getMessage());
        }
    }

	public final void run()
    {
        // The thread was created without a Runnable, so this call does nothing.
        super.run();
        Logger.getInstance().debug(getClass().getName(), "run()", "'ReplyMessageReceiver' started");
        boolean flag = false;
        synchronized(this)
        {
            flag = stopped;
        }
        // The loop ends only after stopReceiving sets stopped. The flag is read under this object's lock.
        do
        {
            if(flag)
                break;
            synchronized(this)
            {
                // Waits only when nothing is pending and no stop was asked. Both signalIncoming and
                // stopReceiving notify to wake it.
                if(pendingCount == 0 && !stopped)
                    try
                    {
                        // An interrupt is logged and the loop carries on to check the count and
                        // the stop flag.
                        wait();
                    }
                    catch(InterruptedException interruptedexception)
                    {
                        Logger.getInstance().error(getClass().getName(), "run()", interruptedexception.getMessage());
                    }
            }
            if(pendingCount > 0)
            {
                synchronized(this)
                {
                    pendingCount--;
                }
                Message message = null;
                try
                {
                    // A failed receive is logged and that arrival is dropped; its count was
                    // already taken.
                    message = connection.receive();
                }
                catch(IOException ioexception)
                {
                    Logger.getInstance().error(getClass().getName(), "run()", ioexception.getMessage());
                    continue;
                }
                if(message instanceof TextMessage)
                {
                    TextMessage textmessage = (TextMessage)message;
                    // Any text reply sets the subscription timeout to TIMEOUT_STOP, which lets
                    // MainMenu allow a new subscription at once.
                    SettingsManager.getInstance().setTimeoutStarted(SettingsManager.TIMEOUT_STOP);
                    // Locks the MIDlet instance, the same lock SmsSender.run holds for a whole
                    // send, so handling a reply never overlaps a send.
                    synchronized(MyNokiaMIDlet.getInstance())
                    {
                        SignedMessage signedmessage = null;
                        try
                        {
                            SignedMessage parsed;
                            if((parsed = SignedMessage.parse(textmessage.getPayloadText(), textmessage.getAddress())) instanceof StatusMessage)
                                Logger.getInstance().info(getClass().getName(), "run()", "Reply subscription message received");
                            else
                            if(parsed instanceof StatusResponse)
                                Logger.getInstance().info(getClass().getName(), "run()", "Reply unsubscription message received");
                            signedmessage = parsed;
                        }
                        catch(ConfigException configexception)
                        {
                            // An unparsable message replaces any alert on top with one showing the
                            // parse error, and is not stored.
                            Alert alert = new Alert(StringTable.get(105), configexception.getMessage(), null, AlertType.ERROR);
                            if(DisplayManager.getInstance().getTopDisplayable() instanceof Alert)
                                DisplayManager.getInstance().pop();
                            DisplayManager.getInstance().pushAlert(alert);
                            continue;
                        }
                        // Stored even when the MIDlet is not ready; the action form is only shown
                        // when it is.
                        ReplyMessageStorage.getInstance().addReplyMessage(signedmessage);
                        if(MyNokiaMIDlet.getInstance().isReady())
                        {
                            MessageActionForm messageactionform;
                            if(subscribeReply)
                                messageactionform = new MessageActionForm(signedmessage, 2);
                            else
                                messageactionform = new MessageActionForm(signedmessage, 1);
                            // When an action form is already showing, the new one is queued rather
                            // than stacked on top.
                            if(!(DisplayManager.getInstance().getTopDisplayable() instanceof MessageActionForm))
                                DisplayManager.getInstance().push(messageactionform);
                            else
                                DisplayManager.getInstance().queueDisplayable(messageactionform);
                        }
                    }
                }
                else
                {
                    continue;
                }
            }
            synchronized(this)
            {
                flag = stopped;
            }
        } while(true);
    }

	/**
	 * Called by the messaging system; arrivals on any other connection are ignored.
	 */
	public final void notifyIncomingMessage(MessageConnection messageconnection)
    {
        if(messageconnection == connection)
            signalIncoming();
    }

	/**
	 * Holds the lock while setting stopped and notifying, so run either sees the flag before
	 * waiting or is woken from wait.
	 */
	public final synchronized void stopReceiving()
    {
        stopped = true;
        notifyAll();
        MiscUtils.closeMessageConnection(connection);
        Logger.getInstance().debug(getClass().getName(), "stop()", "'ReplyMessageReceiver' stopped");
    }

	private synchronized void signalIncoming()
    {
        pendingCount = pendingCount + 1;
        notifyAll();
    }
}
