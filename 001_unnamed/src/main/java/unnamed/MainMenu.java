/*
 * Builds the app's main list screen and runs the chosen action when an item is confirmed. Each
 * list position maps, through itemActions, to an action number that commandAction switches on, so
 * the optional web-link entry can shift positions without changing actions. The constructor
 * registers the menu as an observer of ReplyMessageStorage, and onStateChanged rewrites the
 * messages label with the count that storage reports. Commands are ignored while SmsSender reports
 * busy.
 */
package unnamed;

import control.AccountConnection;
import control.ConfigurationManager;
import control.DisplayManager;
import control.MyNokiaMIDlet;
import control.SettingsManager;

import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class MainMenu extends List implements CommandListener, StateListener {
	
    // list index -> menu action id
    private final Hashtable itemActions;
    /**
     * Created once in the constructor and pushed again each time the messages item is chosen while
     * it has entries.
     */
    private MessageList messageList;
    /**
     * List position of the messages item, kept so onStateChanged can relabel it in place.
     */
    private int messagesIndex;

	public MainMenu()
    {
        // An implicit list: selecting an item fires SELECT_COMMAND.
        super(StringTable.get(105), List.IMPLICIT);
        itemActions = new Hashtable();
        messagesIndex = 0;
        messageList = new MessageList();
        // Long labels wrap instead of being cut off.
        setFitPolicy(List.TEXT_WRAP_ON);
        addCommand(Commands.EXIT_COMMAND);
        // Non-touch devices get OK as the select command, so commandAction checks both OK_COMMAND
        // and SELECT_COMMAND.
        if(!ConfigurationManager.isTouchDevice())
            setSelectCommand(Commands.OK_COMMAND);
        setCommandListener(this);
        // The count is read once for the first label; later counts arrive through onStateChanged.
        int i = ReplyMessageStorage.getInstance().getReplyMessageCount();
        // The web-link item exists only when either site URL is non-empty, shifting later
        // positions by one. Example: with both empty, positions 0 to 3 map to actions 1, 2, 3 and
        // 5; otherwise positions 0 to 4 map to actions 0, 1, 2, 3 and 5.
        if(ConfigurationManager.getInstance().getMySiteUrl().length() > 0 || ConfigurationManager.getInstance().getMySiteLiteUrl().length() > 0)
            appendItem(0, StringTable.get(70), MiscUtils.loadImage("/images/web_link_icon.png"));
        messagesIndex = appendItem(1, StringTable.get(69, new String[] {
            String.valueOf(i)
        }), MiscUtils.loadImage("/images/messages_icon.png"));
        appendItem(2, StringTable.get(71), MiscUtils.loadImage("/images/subscription_icon.png"));
        appendItem(3, StringTable.get(75), MiscUtils.loadImage("/images/unsubscription_icon.png"));
        appendItem(5, StringTable.get(68), MiscUtils.loadImage("/images/instructions_icon.png"));
        ReplyMessageStorage.getInstance().addObserver(this);
    }

	public final void commandAction(Command command, Displayable displayable)
    {
        try
        {
            // While an SMS send is flagged busy, every command, Exit included, is ignored.
            if(SmsSender.isBusy())
                return;
            if(command == Commands.OK_COMMAND || command == SELECT_COMMAND)
            {
                int i = getSelectedIndex();
                // A position missing from itemActions yields null, and the resulting
                // NullPointerException is reported by the outer catch as the generic error alert.
                switch(((Integer)itemActions.get(new Integer(i))).intValue())
                {
                case 0:
                    // When the account connection opens, the full site is reached through a signed
                    // URL, and only after a successful sign-in; a failed sign-in does nothing
                    // more. When it does not open, the lite URL is requested unsigned.
                    if(AccountConnection.getInstance().open())
                    {
                        if(AccountConnection.signIn())
                        {
                            try
                            {
                                // The signature created from the site URL is joined to that same
                                // URL through insertQueryMark before it is handed to the platform.
                                String paramURL = MiscUtils.insertQueryMark(AccountConnection.createSignature(ConfigurationManager.getInstance().getMySiteUrl()), ConfigurationManager.getInstance().getMySiteUrl());
                                MyNokiaMIDlet.getInstance().platformRequest(paramURL);
                            }
                            catch(ConnectionNotFoundException connectionnotfoundexception)
                            {
                                Alert alert = new Alert(StringTable.get(105), StringTable.get(36), null, AlertType.ERROR);
                                DisplayManager.getInstance().pushAlert(alert);
                            }
                        }
                        break;
                    }
                    try
                    {
                        MyNokiaMIDlet.getInstance().platformRequest(ConfigurationManager.getInstance().getMySiteLiteUrl());
                    }
                    catch(ConnectionNotFoundException connectionnotfoundexception)
                    {
                        Alert alert = new Alert(StringTable.get(105), StringTable.get(36), null, AlertType.ERROR);
                        DisplayManager.getInstance().pushAlert(alert);
                    }
                    break;

                case 1:
                    if(messageList.isEmpty() == false)
                        DisplayManager.getInstance().push(messageList);
                    else
                    {
                        Alert alert = new Alert(StringTable.get(105), StringTable.get(28), null, AlertType.INFO);
                        DisplayManager.getInstance().pushAlert(alert);
                    }
                    break;

                case 2:
                    // Subscribing is allowed when no timeout is running, when the configured
                    // duration has passed, or when the clock reads earlier than the recorded
                    // start; an accepted registration then opens the subscription form, otherwise
                    // the reminder screen. Example: start 1000, duration 600000 and now 301000
                    // give 300000 elapsed, so the wait alert is shown; at now 701000 the form or
                    // reminder opens.
                    if(SettingsManager.getInstance().getTimeoutStarted() == SettingsManager.TIMEOUT_STOP || MiscUtils.currentTimeMillis() - SettingsManager.getInstance().getTimeoutStarted() >= ConfigurationManager.getInstance().getTimeoutDuration() || MiscUtils.currentTimeMillis() < SettingsManager.getInstance().getTimeoutStarted())
                        if(SettingsManager.getInstance().isRegistrationAccepted())
                            DisplayManager.getInstance().push(new SubscriptionForm(false, (byte)3));
                        else
                            DisplayManager.getInstance().push(new ReminderScreen(0));
                    else
                    if(MiscUtils.currentTimeMillis() - SettingsManager.getInstance().getTimeoutStarted() < ConfigurationManager.getInstance().getTimeoutDuration())
                    {
                        Alert alert = new Alert(StringTable.get(105), StringTable.get(48), null, AlertType.INFO);
                        DisplayManager.getInstance().pushAlert(alert);
                    }
                    break;

                case 3:
                    // Skipped when an Alert is already on top, so repeated selections do not stack
                    // finish alerts.
                    if(!(DisplayManager.getInstance().getTopDisplayable() instanceof Alert))
                        DisplayManager.getInstance().push(new FinishAlert());
                    break;

                case 4:
                    try
                    {
                        MyNokiaMIDlet.getInstance().platformRequest("localapp://radio/");
                    }
                    catch(ConnectionNotFoundException connectionnotfoundexception)
                    {
                        Alert alert = new Alert(StringTable.get(105), StringTable.get(36), null, AlertType.ERROR);
                        DisplayManager.getInstance().pushAlert(alert);
                    }
                    break;

                case 5:
                    DisplayManager.getInstance().push(new MessageForm(StringTable.get(0)));
                    break;

                default:
                    break;
                }
            } else
            if(command == Commands.EXIT_COMMAND)
                MyNokiaMIDlet.getInstance().exitApp();
        }
        catch(Exception exception)
        {
            // Any exception thrown by an action ends up here as one generic error alert.
            Alert alert = new Alert(StringTable.get(105), StringTable.get(27), null, AlertType.ERROR);
            DisplayManager.getInstance().pushAlert(alert);
        }
    }

	/**
	 * Notifications from other observables are ignored; for ReplyMessageStorage the messages item
	 * is rebuilt with the new count and the same icon.
	 */
	public final void onStateChanged(Observable observable)
    {
        if(!(observable instanceof ReplyMessageStorage))
        {
            return;
        } else
        {
            int i = ((ReplyMessageStorage)observable).getReplyMessageCount();
            set(messagesIndex, StringTable.get(69, new String[] {
                String.valueOf(i)
            }), MiscUtils.loadImage("/images/messages_icon.png"));
            return;
        }
    }

	/**
	 * Appends the item and records its position against the action number; returns the position.
	 */
	private int appendItem(int action, String label, Image image)
    {
        int position = append(label, image);
        itemActions.put(new Integer(position), new Integer(action));
        return position;
    }
}
