/*
 * The form is its own command listener, so Back is handled here, and an exception while leaving is
 * shown as an error alert instead of reaching the caller.
 */
package unnamed;

import control.DisplayManager;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Shows a reply message's text with its signature; Back returns to the message list.
 */
public final class MessageDetailForm extends Form implements CommandListener {

    public MessageDetailForm(SignedMessage msg) {
        super(StringTable.get(51));
        this.setCommandListener(this);
        this.addCommand(Commands.BACK_COMMAND);
        // A null label shows the message text alone; the signature item below gets its label from
        // text 52.
        append(new StringItem(null, msg.getText()));
        append(new StringItem(StringTable.get(52), msg.getSignature()));
    }

    public final void commandAction(final Command comm, final Displayable disp) {
        try {
            if (comm == Commands.BACK_COMMAND) {
                DisplayManager.getInstance().pop();
            }
        } catch (Exception e) {
            // Same title and text ids as MessageActionForm's error alert, so both forms report a
            // failure alike.
            Alert alert = new Alert(StringTable.get(105), StringTable.get(27), null, AlertType.ERROR);
            DisplayManager.getInstance().pushAlert(alert);
        }
    }
}
