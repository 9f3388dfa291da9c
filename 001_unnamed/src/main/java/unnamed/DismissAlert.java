/*
 * An alert whose dismiss command exits the whole application.
 */
package unnamed;

import control.MyNokiaMIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class DismissAlert extends Alert implements CommandListener {
    
    public DismissAlert(final String name, final String info, final Image image, final AlertType alertType) {
        super(name, info, image, alertType);
        setCommandListener(this);
    }

    public final void commandAction(final Command comm, final Displayable disp) {
        // With this listener set, dismiss no longer just closes the alert; it ends the app, and
        // any other command does nothing.
        if ( comm == DISMISS_COMMAND ) { 
            MyNokiaMIDlet.getInstance().exitApp(); 
        }
    }
    
}
