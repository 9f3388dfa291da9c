/*
 * An error alert that shows a message and, when dismissed, returns to the top screen and clears
 * the SmsSender busy flag.
 */
package unnamed;

import control.DisplayManager;
import control.MyNokiaMIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ErrorAlert extends Alert implements CommandListener {
    public ErrorAlert(String aMessage) {
        super(StringTable.get(105), aMessage, null, AlertType.ERROR);
        setCommandListener(this);
    }

    public final void commandAction(Command aCommand, Displayable aDisplayable) {
        // Locks the MIDlet instance, the same lock submitRequest in SubscriptionForm holds while
        // it sets the busy flag.
        synchronized (MyNokiaMIDlet.getInstance()) {
            if (aCommand == DISMISS_COMMAND) {
                DisplayManager.getInstance().displayTopDisplayable();
                SmsSender.setBusy(false);
            }
        }
    }
}
