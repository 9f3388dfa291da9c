/*
 * Terms screen with three modes: regular, reminder, and freemium. The constructor picks the mode,
 * the commands, and the text, and it records in SettingsManager how often the reminder has been
 * shown. handleCommand dispatches on the mode. Accepting the terms either opens a SubscriptionForm
 * or, in single-page registration, sends the subscription query at once through showResult. The
 * remind command registers a push alarm to start the MIDlet again later, and the exit command
 * turns autostart off and quits.
 */
package unnamed;

import control.ConfigurationManager;
import control.DisplayManager;
import control.MyNokiaMIDlet;
import control.PropertyManager;
import control.SettingsManager;

import java.io.IOException;

import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * This class is a commonly used displayable for showing the
 * terms to the subscriber as well as the primary and secondary
 * commands for both confirming the terms and comminicating
 * with the operator customer support.
 *
 * <P>For different uses the screen can have different commands and
 * textual content.
 */
public class ReminderScreen extends BaseAccountForm {
	// ************************************************************************
	// 	CONSTANTS
	// ************************************************************************

	/** Regular use. Shows only a confirmation command. */
	protected static final int MODE_REGULAR = 0;

	/** Firmware upgrade reminder */
	protected static final int MODE_REMINDER = 1;

	/** Firmware upgrade freemium subscription view */
	protected static final int MODE_FREEMIUM = 2;
	
	/** 
	 * Command that sets an autostart reminder.
	 * @see Command
	 */
	private static Command remindCommand = new Command(StringTable.get(60), Command.CANCEL, 0);

	/**
	 * Command that exits the MIDlet.
	 * @see Command
	 */
	private static Command exitCommand = new Command(StringTable.get(59), Command.CANCEL, 0);

	// ************************************************************************
	// 	VARIABLES
	// ************************************************************************

	/**
	 * Integer listing the different actions possible to perform with
	 * the displayable.
	 *
	 * @see #MODE_REGULAR
	 * @see #MODE_REMINDER
	 * @see #MODE_FREEMIUM
	 */
	protected int asMode = -1;

	/** Flag set once the reminder alarm has been registered */
	private static boolean rmReminder = false;

	/** Whether the reminder or exit command has been added */
	private boolean rmReminderPresent = false;
	// ************************************************************************
	// 	MEHOD SECTION
	// ************************************************************************


	/**
	 * Class constructor.
	 *
	 * @param rdMode display mode.
	 */
	public ReminderScreen(int rdMode) {
		asMode = rdMode;
		SettingsManager sm = SettingsManager.getInstance();

		// The reminder mode escalates by count: on the first construction it only records 1, and
		// when the stored count is already 1 the screen switches to freemium and records the
		// secondary autostart and remind states.
		if (asMode == MODE_REMINDER
				&& sm.getRemindShown() == 1)
		{
			// Subscription choice screen shown
			asMode = MODE_FREEMIUM;
			sm.setAutostartState(SettingsManager.AUTOSTART_STATUS_SECONDARY);
			sm.setRemindShown(SettingsManager.REMIND_SHOWN_SECONDARY);
		}

		else if (asMode == MODE_REMINDER) {
			sm.setRemindShown((byte) 1);
		}

		setCommandListener(this);

		// Only one mode-specific command is added. rmReminderPresent records that a remind or exit
		// command exists, so handleCommand removes it only when it was added. A mode value outside
		// the three constants adds no mode-specific command.
		if (asMode == MODE_REGULAR) {
			addCommand(CONFIRM_COMMAND);
		} else if (asMode == MODE_REMINDER) {
			addCommand(remindCommand);
			rmReminderPresent = true;
		} else if (asMode == MODE_FREEMIUM) {
			addCommand(exitCommand);
			rmReminderPresent = true;
		}

		ConfigurationManager cm = ConfigurationManager.getInstance();
		boolean lbAlternative = false;

		if (ConfigurationManager.getInstance().isAlternativeRegistrationText()) {
			lbAlternative = true;
		}
		// The body text depends on three things: single-page or multi-page registration, whether
		// the terms are shown in the device, and the alternative-text flag. In multi-page
		// registration without in-device terms, a supported country code takes precedence over the
		// alternative flag.
		if (cm.isSinglePageRegistration()) {
			if (!cm.isIndeviceTerms()) {
				if (lbAlternative == false) {
					append(StringTable.get(16));
				} else {
					append(StringTable.get(14));
				}
			} else {
				if (lbAlternative == false) {
					append(StringTable.get(17));
				} else {
					append(StringTable.get(15));
				}
			}
		} else {
			if (!cm.isIndeviceTerms()) {
				if (PropertyManager.getInstance().isSupportedMcc() == true) {
					append(StringTable.get(21));
				} else if (lbAlternative == false) {
					append(StringTable.get(20));
				} else {
					append(StringTable.get(18));
				}
			} else {
				if (lbAlternative == false) {
					append(StringTable.get(22));
				} else {
					append(StringTable.get(19));
				}
			}
		}
	}

	/**
	 * Leaves asMode at -1, so none of the mode branches in handleCommand apply; only the
	 * primary/secondary branch reacts.
	 */
	ReminderScreen() {
	}

	// ************************************************************************
	// 	GETTERS/SETTERS
	// ************************************************************************

	public static boolean isReminderSet() {
		// True once any instance has registered the reminder alarm successfully; nothing shown
		// here resets it.
		return rmReminder;
	}

	// ************************************************************************
	// 	OVERRIDDEN METHODS
	// ************************************************************************

	/**
	 * @see BaseAccountForm
	 */
	protected void handleCommand(Command c, Displayable d) {

		Displayable form = null;
		ConfigurationManager lcmInstance = ConfigurationManager.getInstance();

		if (asMode == MODE_REGULAR)
		{
			// Accepting the terms records the registration. The type byte passed on is 3 here, 1
			// in reminder mode, and 2 in freemium mode.
			if (c == Commands.OK_ALT_COMMAND)
			{
				SettingsManager.getInstance().setRegistrationAccepted(true);
				if(!lcmInstance.isSinglePageRegistration()) {
					DisplayManager.getInstance().pop();
					DisplayManager.getInstance().push(new SubscriptionForm(false, (byte) 3));
				} else {
					showResult(false, (byte) 3, true);
				}
			}

			else if (c == CONFIRM_COMMAND)
			{
				DisplayManager.getInstance().pop();
			}
		} else if (asMode == MODE_REMINDER) {
			if (c == Commands.OK_ALT_COMMAND) {
				SettingsManager.getInstance().setRegistrationAccepted(true);
				updateReminderPreference();
				if(!lcmInstance.isSinglePageRegistration()) {
					DisplayManager.getInstance().pop();
					DisplayManager.getInstance().push(new SubscriptionForm(true, (byte) 1));
				} else {
					// In single-page registration, this form's accept and mode-specific commands,
					// plus the secondary command when terms are in the device, are removed before
					// the query is sent.
					super.removeCommand(Commands.OK_ALT_COMMAND);
					if (rmReminderPresent) {
						removeCommand(remindCommand);
					}
					if (ConfigurationManager.getInstance().isIndeviceTerms()) {
						super.removeCommand(SECONDARY_COMMAND);
					}
					showResult(true, (byte) 1, true);
				}
			} else if (c == remindCommand) {
				// The alarm time is the current time plus the configured remind duration. On
				// success the autostart state becomes secondary and a confirmation alert is shown
				// for 1500 ms. Any failure turns autostart off and shows an error alert instead.
				try {
					// Set autostart reminder
					PushRegistry.registerAlarm("control.MyNokiaMIDlet",
							MiscUtils.currentTimeMillis() + ConfigurationManager.getInstance().getRemindDuration());

					SettingsManager.getInstance().setAutostartState(SettingsManager.AUTOSTART_STATUS_SECONDARY);
					rmReminder = true;

					DismissAlert msgAlert = new DismissAlert(StringTable.get(105), StringTable.get(33), null, AlertType.CONFIRMATION);
					msgAlert.setTimeout(1500);
					DisplayManager.getInstance().pushAlertWithForm(msgAlert, null);
				} catch (Exception e) {
					SettingsManager.getInstance().setAutostartState(SettingsManager.AUTOSTART_STATUS_DONTSHOW);
					DismissAlert msgAlert = new DismissAlert(StringTable.get(105), StringTable.get(32), null, AlertType.ERROR);

					DisplayManager.getInstance().pushAlertWithForm(msgAlert, null);
				}
			}
		} else if (asMode == MODE_FREEMIUM) {
			if (c == Commands.OK_ALT_COMMAND) {
				SettingsManager.getInstance().setRegistrationAccepted(true);
				updateReminderPreference();
				if(!lcmInstance.isSinglePageRegistration()) {
					DisplayManager.getInstance().pop();
					DisplayManager.getInstance().push(new SubscriptionForm(true, (byte) 2));
				} else {
					super.removeCommand(Commands.OK_ALT_COMMAND);
					if (rmReminderPresent) {
						removeCommand(exitCommand);
					}
					if (ConfigurationManager.getInstance().isIndeviceTerms()) {
						super.removeCommand(SECONDARY_COMMAND);
					}
					showResult(true, (byte) 2, true);
				}
			} else if (c == exitCommand) {
				// Declining marks autostart as do-not-show before exiting, so the prompt is not
				// repeated.
				SettingsManager.getInstance().setAutostartState(SettingsManager.AUTOSTART_STATUS_DONTSHOW);
				MyNokiaMIDlet.getInstance().exitApp();
			}
		}

		// Checked after the mode branches in every mode. It opens a form whose only command is
		// Back; ReturnListener pops that form, which returns the user to this screen.
		if (c == SECONDARY_COMMAND
				|| c == PRIMARY_COMMAND )
		{
			form = new Form(StringTable.get(106));
			form.addCommand(new Command(StringTable.get(1), Command.BACK, 0));
			form.setCommandListener(new ReturnListener(this));

			DisplayManager.getInstance().push(form);
		}
	}

	/**
	 * Sends the subscription query message.
	 */
	private static void showResult(boolean autoStart, byte type, boolean showForm) {
		// Locks the same MIDlet instance as FinishAlert.finish, so only one query or login send
		// runs at a time. The busy flag is set before this screen is popped.
		synchronized (MyNokiaMIDlet.getInstance()) {
			SmsSender.setBusy(true);
			DisplayManager.getInstance().pop();

			SettingsManager lsm = SettingsManager.getInstance();

			QuerySubscriptionMessage reqMessage = null;

			try
			{
				// The format letter follows the same rule as the login request: "F" while the
				// reply format is uninitialized, otherwise "P".
				if (lsm.getReplyMessageFormat() == SettingsManager.REPLY_FORMAT_UNINITIALIZED) {
					reqMessage = new QuerySubscriptionMessage("F", type, true);
				} else {
					reqMessage = new QuerySubscriptionMessage("P", type, true);
				}
			}

			catch (ConfigException rce)
			{
				// On a configuration error, the autostart flows turn autostart off and show a
				// dismissable alert, while the regular flow shows an ErrorAlert. In both cases
				// nothing is sent and the sign-up state is left unchanged.
				if (autoStart) {
					lsm.setAutostartState(SettingsManager.AUTOSTART_STATUS_DONTSHOW);
					DismissAlert msgAlert = new DismissAlert(StringTable.get(105), rce.getMessage(), null, AlertType.ERROR);

					DisplayManager.getInstance().pushAlertWithForm(msgAlert, null);
				} else {
					DisplayManager.getInstance().pushAlert(new ErrorAlert(rce.getMessage()));
				}
				return;
			}

			// After handing the message to SmsSender, the autostart flows turn autostart off, and
			// every path that sent a message records sign-up state 1.
			SmsSender.send(reqMessage, autoStart);

			if (autoStart) {
				lsm.setAutostartState(SettingsManager.AUTOSTART_STATUS_DONTSHOW);
			}
			
			lsm.setSignUpState((byte) 1);
		}
	}

	/**
	 * Runs only when FOTA registration is enabled, and changes the device's update-check interval
	 * only when the device currently reports "Never". The configured value is matched without
	 * regard to case; "Every_3_months" is written as "Every3months", and any other value leaves
	 * the interval as it was. Failures to create the connection or to query or set the interval
	 * are ignored, and a connection that was created is closed.
	 */
	private static void updateReminderPreference() {
		ConfigurationManager cm = ConfigurationManager.getInstance();
		if (cm.isFotaRegistrationEnabled()) {
			PhoneStatusConnection con = null;
			String result = null;
			try {
				con = PhoneStatusConnection.create();
			} catch (Exception e) {
				// Ignore
			}
			try {
				if (con != null) {
					if ((result = con.queryFotaUpdateCheckInterval()) != null
							&& "Never".equals(result))
					{
						if ("Daily".equalsIgnoreCase(cm.getFotaRegistrationInterval())) {
							con.setFotaUpdateCheckInterval("Daily");
						} else if ("Monthly".equalsIgnoreCase(cm.getFotaRegistrationInterval())) {
							con.setFotaUpdateCheckInterval("Monthly");
						} else if ("Every_3_months".equalsIgnoreCase(cm.getFotaRegistrationInterval())) {
							con.setFotaUpdateCheckInterval("Every3months");
						}
					}
				}
			} catch (IOException e) {
				// Ignore
			}
			if (con != null) {
				con.close();
			}
		}
	}
}
