/*
 * A read-only form that shows one message under a fixed title and closes itself with Back.
 */
package unnamed;

import control.DisplayManager;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class MessageForm extends Form implements CommandListener {
    public MessageForm(String aMessage) {
        super(StringTable.get(7));
        setCommandListener(this);
        addCommand(Commands.BACK_COMMAND);
        append(aMessage);
    }

    /**
     * Back pops this form off the display stack; any exception from that shows a generic error
     * alert instead of leaving the listener.
     */
    public final void commandAction(Command aCommand, Displayable aDisplayable) {
        try {
            if (aCommand == Commands.BACK_COMMAND)
                DisplayManager.getInstance().pop();
        } catch (Exception exception) {
            Alert alert = new Alert(StringTable.get(105), StringTable.get(27), null, AlertType.ERROR);
            DisplayManager.getInstance().pushAlert(alert);
        }
    }

}
