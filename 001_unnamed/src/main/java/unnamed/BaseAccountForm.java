/*
 * Shared base for account forms: the constructor titles the form, sends command events to itself
 * and picks which extra soft keys appear based on configuration, while subclasses implement
 * handleCommand. commandAction wraps each call to it, so any exception becomes an error alert
 * instead of leaving the event handler.
 */
package unnamed;

import control.ConfigurationManager;
import control.DisplayManager;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public abstract class BaseAccountForm extends Form implements CommandListener {
    protected static final Command CONFIRM_COMMAND = new Command(StringTable.get(2), Command.CANCEL, 0);
    protected static final Command SECONDARY_COMMAND = new Command(StringTable.get(61), Command.ITEM, 1);
    protected static final Command PRIMARY_COMMAND = new Command(StringTable.get(61), Command.CANCEL, 1);

    public BaseAccountForm() {
        super(StringTable.get(105));
        ConfigurationManager config = ConfigurationManager.getInstance();
        this.setCommandListener(this);
        this.addCommand(Commands.OK_ALT_COMMAND);
        // There are four outcomes. With terms shown, on a touch device with layout "ok", PRIMARY
        // and BLANK are added. In any other terms case SECONDARY is added. With no terms, on a
        // touch device with a layout other than "ok", only BLANK is added. Everything else keeps
        // just OK_ALT.
        if(config.isIndeviceTerms()) {
            if(ConfigurationManager.isTouchDevice() && "ok".equalsIgnoreCase(config.getRegistrationLayout())) {
                this.addCommand(PRIMARY_COMMAND);
                this.addCommand(Commands.BLANK_COMMAND);
            } else {
                this.addCommand(SECONDARY_COMMAND);
            }
        } else if(ConfigurationManager.isTouchDevice() && !"ok".equalsIgnoreCase(config.getRegistrationLayout())) {
            this.addCommand(Commands.BLANK_COMMAND);
        }

    }

    public void commandAction(Command command, Displayable displayAble) {
        try {
            this.handleCommand(command, displayAble);
        } catch (Exception e) {
            Alert alert = new Alert(StringTable.get(105), StringTable.get(27), null, AlertType.ERROR);
            DisplayManager.getInstance().pushAlert(alert);
        }
    }

    protected abstract void handleCommand(Command command, Displayable displayable);
}
