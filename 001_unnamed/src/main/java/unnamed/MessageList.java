/*
 * Shows stored reply messages as a list and rebuilds it whenever ReplyMessageStorage notifies it;
 * the constructor subscribes it to that storage. onStateChanged refills the rows and itemMessages
 * together, and commandAction uses that map to find the message behind the selected row before
 * pushing a details, options or action screen.
 */
package unnamed;

import control.DisplayManager;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class MessageList extends List implements CommandListener, StateListener {
    private static final Command SELECT_COMMAND = new Command(StringTable.get(58), Command.OK, 0);
    private static final Command DETAILS_COMMAND = new Command(StringTable.get(56), Command.ITEM, 0);
    private static final Command OPTIONS_COMMAND = new Command(StringTable.get(57), Command.ITEM, 1);
    /**
     * Maps each row index, as returned by append, to its message; it is cleared and refilled
     * alongside the rows in onStateChanged.
     */
    private final Hashtable itemMessages = new Hashtable();
    private int previousSelection = -1;
    private int previousSize = -1;
    private final Image readIcon = MiscUtils.loadImage("/images/read_icon.png");
    private final Image unreadIcon = MiscUtils.loadImage("/images/not_read_icon.png");

    public MessageList() {
        super(StringTable.get(103), List.IMPLICIT);
        setFitPolicy(List.TEXT_WRAP_ON);
        this.addCommand(Commands.BACK_COMMAND);
        this.addCommand(DETAILS_COMMAND);
        this.addCommand(OPTIONS_COMMAND);
        this.setSelectCommand(SELECT_COMMAND);
        this.setCommandListener(this);
        ReplyMessageStorage.getInstance().addObserver(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        try {
            if (command == Commands.BACK_COMMAND) {
                DisplayManager.getInstance().pop();
            } else if (command == DETAILS_COMMAND) {
                DisplayManager.getInstance().push(new MessageDetailForm(this.getSelectedMessage()));
            } else if (command == OPTIONS_COMMAND) {
                DisplayManager.getInstance().push(new InfoForm(this.getSelectedMessage()));
            } else if (command == SELECT_COMMAND) {
                DisplayManager.getInstance().push(new MessageActionForm(this.getSelectedMessage(), 0));
            }
        } catch (Exception e) {
            Alert alert = new Alert(StringTable.get(105), StringTable.get(27), null, AlertType.ERROR);
            DisplayManager.getInstance().pushAlert(alert);
        }
    }

    public final void onStateChanged(Observable observable) {
        Vector v;
        if (!(observable instanceof ReplyMessageStorage)) {
            return;
        }

        if ((v = ((ReplyMessageStorage) observable).getReplyMessages()) == null) {
            return;
        }

        // Selection and size are captured before deleteAll wipes them, so the cursor can be
        // restored after the rebuild.
        this.previousSelection = this.getSelectedIndex();
        this.previousSize = this.size();
        this.deleteAll();
        this.itemMessages.clear();

        // Newest messages are listed first
        for (int i = v.size() - 1; i >= 0; --i) {
            SignedMessage message = null;
            if ((message = (SignedMessage) v.elementAt(i)) == null) {
                continue;
            }

            int n;
            if (message.isRead()) {
                n = this.append(message.getText(), this.readIcon);
            } else {
                n = this.append(message.getText(), this.unreadIcon);
            }

            this.itemMessages.put(new Integer(n), message);
        }

        // An empty result pops this screen and resets the remembered state. Selection is restored
        // only when the list shrank: with 5 rows, row 4 selected and 3 rows now, row 2 is chosen;
        // with row 1 selected it stays on row 1.
        if (this.size() == 0) {
            this.previousSelection = -1;
            this.previousSize = 0;
            DisplayManager.getInstance().pop();
        } else {
            int size;
            if ((size = this.size()) < this.previousSize) {
                if (this.previousSelection > this.size() - 1) {
                    this.setSelectedIndex(size - 1, true);
                } else {
                    this.setSelectedIndex(this.previousSelection, true);
                }
            }
        }
    }

    public final boolean isEmpty() {
        return this.size() == 0;
    }

    /**
     * Returns null when nothing is selected, since getSelectedIndex gives -1 and no row maps to
     * it.
     */
    private SignedMessage getSelectedMessage() {
        return (SignedMessage) this.itemMessages.get(new Integer(this.getSelectedIndex()));
    }
    
}
