/*
 * A reminder screen that shows registration text chosen from configuration and handles its own
 * back command before passing other commands to ReminderScreen.
 */
package unnamed;

import control.ConfigurationManager;
import control.MyNokiaMIDlet;
import control.PropertyManager;
import control.SettingsManager;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class SubscriptionStatusForm extends ReminderScreen {
    public SubscriptionStatusForm(int aContext, boolean aRemoveBackCommandFlag) {
        canRemoveBackCommand = aRemoveBackCommandFlag;
        setTitle(StringTable.get(107));
        asMode = aContext;
        setCommandListener(this);
        // Context 0 gets CONFIRM_COMMAND; any other context gets the back command only when the
        // flag is set.
        if (aContext == 0)
            addCommand(CONFIRM_COMMAND);
        else if (aRemoveBackCommandFlag)
            addCommand(backCommand);
        int bAlternativeFlag = 0;
        ConfigurationManager configInst = ConfigurationManager.getInstance();
        if (ConfigurationManager.getInstance().isAlternativeRegistrationText() == true)
            bAlternativeFlag = 1;
        // Single-page registration picks string 16, 14, 17 or 15 from in-device terms and the
        // alternative-text flag; otherwise a supported MCC without in-device terms gives 21 before
        // the alternative flag is checked. Example: single page, no in-device terms and
        // alternative text give string 14.
        if (configInst.isSinglePageRegistration()) {
            if (!configInst.isIndeviceTerms()) {
                if (bAlternativeFlag == 0)
                    append(StringTable.get(16));
                else
                    append(StringTable.get(14));
            } else if (bAlternativeFlag == 0) {
                append(StringTable.get(17));
            } else {
                append(StringTable.get(15));
            }
        } else if (!configInst.isIndeviceTerms()) {
            if (PropertyManager.getInstance().isSupportedMcc())
                append(StringTable.get(21));
            else if (bAlternativeFlag == 0)
                append(StringTable.get(20));
            else
                append(StringTable.get(18));
        } else if (bAlternativeFlag == 0) {
            append(StringTable.get(22));
        } else {
            append(StringTable.get(19));
        }
    }

    protected final void handleCommand(Command aCommand, Displayable aDisplayable) {
        if (aCommand == backCommand) {
            // Back turns autostart off and exits the app without passing the command on.
            SettingsManager.getInstance().setAutostartState(SettingsManager.AUTOSTART_STATUS_DONTSHOW);
            MyNokiaMIDlet.getInstance().exitApp();
            return;
        }
        // After OK_ALT_COMMAND the back command is dropped when the flag allows it, then the
        // parent handles the command.
        if (aCommand == Commands.OK_ALT_COMMAND && canRemoveBackCommand)
            removeCommand(backCommand);
        super.handleCommand(aCommand, aDisplayable);
    }

    private boolean canRemoveBackCommand;
    private static Command backCommand = new Command(StringTable.get(8), Command.CANCEL, 0);

}
