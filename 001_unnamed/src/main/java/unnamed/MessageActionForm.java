package unnamed;

import control.DisplayManager;
import control.MyNokiaMIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Shows one reply message and marks it read. Mode 0: opened from the message list; 1: a reply
 * shown on start or on arrival; 2: a reply shown by a start for it, with no home screen beneath.
 * Leaving shows the next queued reply form, else the screen before; in mode 2 the application
 * exits instead, as the start alerts do.
 */
public final class MessageActionForm extends Form implements CommandListener {
    private static final Command DELETE_COMMAND = new Command(StringTable.get(49), Command.SCREEN, 1);
    private final SignedMessage message;
    private final int mode;

    public MessageActionForm(SignedMessage msg, int aMode) {
        super(StringTable.get(105));
        message = msg;
        mode = aMode;
        this.setCommandListener(this);
        this.addCommand(Commands.BACK_COMMAND);
        this.addCommand(DELETE_COMMAND);
        append(new StringItem(null, msg.getText()));
        msg.markAsRead(true);
    }

    public final void commandAction(Command command, Displayable displayable) {
        try {
            if (command == Commands.BACK_COMMAND) {
                leave(false);
            } else if (command == DELETE_COMMAND) {
                leave(true);
            }
        } catch (Exception e) {
            Alert alert = new Alert(StringTable.get(105), StringTable.get(27), null, AlertType.ERROR);
            DisplayManager.getInstance().pushAlert(alert);
        }
    }

    /**
     * The form is popped before the message is deleted, so a message list beneath that becomes
     * empty pops itself.
     */
    private void leave(boolean delete) {
        DisplayManager dm = DisplayManager.getInstance();
        Displayable next = dm.dequeueDisplayable();
        if (next == null && mode == 2) {
            if (delete) {
                ReplyMessageStorage.getInstance().deleteReplyMessage(message);
            }
            MyNokiaMIDlet.getInstance().exitApp();
            return;
        }
        dm.pop();
        if (delete) {
            ReplyMessageStorage.getInstance().deleteReplyMessage(message);
        }
        if (next != null) {
            dm.push(next);
        }
        if (delete) {
            dm.pushAlert(new Alert(StringTable.get(105), StringTable.get(53), null, AlertType.CONFIRMATION));
        }
    }
}
