/*
 * Confirmation alert with OK and Cancel commands. OK builds a login request and hands it to
 * SmsSender, and Cancel pops the alert. While SmsSender reports that it is busy, every command is
 * ignored. The send runs under a lock on the MIDlet instance, the same object
 * ReminderScreen.showResult locks.
 */
package unnamed;

import control.DisplayManager;
import control.MyNokiaMIDlet;
import control.SettingsManager;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * This alert asks the user to confirm sending the login request.
 */
public final class FinishAlert extends Alert implements CommandListener
{
	// ************************************************************************
	// 	CONSTANTS
	// ************************************************************************

	private static final Command okCommand = new Command(StringTable.get(13), Command.OK, 0);

	private static final Command cancelCommand = new Command(StringTable.get(8), Command.CANCEL, 0);

	/**
   	 * Class constructor.
   	 */
	public FinishAlert()
	{
		super(StringTable.get(105), StringTable.get(47), null, null);
		setCommandListener(this);
		addCommand(okCommand);
		addCommand(cancelCommand);
	}

	/**
	 * Sends the login request on OK and closes the alert on cancel.
	 *
	 * @param command A <CODE>Command</CODE> instance.
	 * @param displayable A <CODE>Displayable</CODE> instance.
	 */
	public void commandAction(Command command, Displayable displayable)
	{
		try
		{
			// Prevents a second request from starting while a message is already being sent.
			if 	(SmsSender.isBusy()) 
			{
				return;
			} 

			else if (command == okCommand)
			{
				finish();
			}

			else if (command == cancelCommand)
			{
				DisplayManager.getInstance().pop();
			}
		}

		catch (Exception anyException)
		{
			// Any exception raised while handling a command is shown to the user as an error alert
			// instead of propagating.
			Alert errAlert = new Alert(StringTable.get(105), StringTable.get(27), null, AlertType.ERROR);
			DisplayManager.getInstance().pushAlert(errAlert);
		}
	}
  
  
	/**
	 * Sends the login request message.
	 */
	private static void finish() 
	{
		// Locks the MIDlet instance, so this send and ReminderScreen.showResult never run at the
		// same time.
		synchronized (MyNokiaMIDlet.getInstance())
		{
			// The busy flag is set before the alert is popped, so commands arriving in the
			// meantime are dropped by the check in commandAction.
			SmsSender.setBusy(true);
			DisplayManager.getInstance().pop();
			
			LoginRequest reqMessage = null;
			
			try
			{
				// "F" is used while no reply format has been stored yet, and "P" afterwards;
				// ReminderScreen.showResult follows the same rule.
				if (SettingsManager.getInstance().getReplyMessageFormat() == SettingsManager.REPLY_FORMAT_UNINITIALIZED)
				{
					reqMessage = new LoginRequest("F");
				}
				
				else
				{
					reqMessage = new LoginRequest("P");
				}
			}
				
			catch (ConfigException rce)
			{
				// A configuration error shows its message and returns without sending.
				DisplayManager.getInstance().pushAlert(new ErrorAlert(rce.getMessage()));
				return;
			}
	
			SmsSender.send(reqMessage, false);
		}
	}
}
