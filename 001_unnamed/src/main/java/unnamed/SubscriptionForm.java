/*
 * Asks the user to accept or decline a subscription query and hands the answer to SmsSender as a
 * QuerySubscriptionMessage. Save sends acceptance; Back either just closes the form or, when the
 * form was opened with the confirm flag, sends a refusal. submitRequest sets the SmsSender busy
 * flag under the MIDlet lock, and commandAction ignores commands while it is set.
 */
package unnamed;

import control.ConfigurationManager;
import control.DisplayManager;
import control.MyNokiaMIDlet;
import control.PropertyManager;
import control.SettingsManager;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class SubscriptionForm extends Form implements CommandListener {
    public SubscriptionForm(boolean aBackRequestFlag, byte aMode) {
        super(StringTable.get(105));
        confirmOnBack = false;
        confirmOnBack = aBackRequestFlag;
        mode = aMode;
        setCommandListener(this);
        addCommand(saveCommand);
        addCommand(backCommand);
        if (ConfigurationManager.isTouchDevice())
            addCommand(Commands.BLANK_COMMAND);
        if (PropertyManager.getInstance().isSupportedMcc())
            append(StringTable.get(93));
        else
            append(StringTable.get(92));
    }

    public final void commandAction(Command aCommand, Displayable aDisplayable) {
        if (SmsSender.isBusy())
            return;
        if (aCommand == saveCommand) {
            // Both commands are removed before sending so the form cannot start a second request.
            removeCommand(saveCommand);
            removeCommand(backCommand);
            submitRequest(confirmOnBack, mode, true);
        } else if (aCommand == backCommand) {
            if (confirmOnBack) {
                removeCommand(saveCommand);
                removeCommand(backCommand);
                submitRequest(confirmOnBack, mode, false);
            } else {
                DisplayManager.getInstance().pop();
            }
        }
    }

    private static void submitRequest(boolean aBackRequestFlag, byte aMode, boolean bAccept) {
        synchronized (MyNokiaMIDlet.getInstance()) {
            SmsSender.setBusy(true);
            // The form is popped before the message is built, so an error alert appears over the
            // screen below it.
            DisplayManager.getInstance().pop();
            SettingsManager configInst = SettingsManager.getInstance();
            QuerySubscriptionMessage message = null;
            try {
                // An uninitialised reply format selects prefix F, any other setting P.
                if (configInst.getReplyMessageFormat() == SettingsManager.REPLY_FORMAT_UNINITIALIZED)
                    message = new QuerySubscriptionMessage("F", aMode, bAccept);
                else
                    message = new QuerySubscriptionMessage("P", aMode, bAccept);
            } catch (ConfigException cfgExp) {
                // With the confirm flag, autostart is turned off and a DismissAlert is shown;
                // otherwise an ErrorAlert, whose Dismiss also clears the busy flag set above.
                if (aBackRequestFlag) {
                    configInst.setAutostartState(SettingsManager.AUTOSTART_STATUS_DONTSHOW);
                    DismissAlert alert = new DismissAlert(StringTable.get(105), cfgExp.getMessage(), null, AlertType.ERROR);
                    DisplayManager.getInstance().pushAlertWithForm(alert, null);
                } else {
                    Alert alert = new ErrorAlert(cfgExp.getMessage());
                    DisplayManager.getInstance().pushAlert(alert);
                }
                return;
            }
            SmsSender.send(message, aBackRequestFlag);
            if (aBackRequestFlag)
                configInst.setAutostartState(SettingsManager.AUTOSTART_STATUS_DONTSHOW);
            // Sign-up state 1 is stored only for acceptance, after send returns.
            if (bAccept)
                configInst.setSignUpState((byte) 1);
        }
    }

    private boolean confirmOnBack;
    private byte mode;
    /**
     * Static, so every SubscriptionForm shares the same two commands, and commandAction tells them
     * apart by identity.
     */
    private static Command saveCommand = new Command(StringTable.get(55), Command.OK, 1);
    private static Command backCommand = new Command(StringTable.get(8), Command.CANCEL, 0);

}
