/*
 * Shows confirmation or info alerts with a timeout. Because it installs its own listener,
 * dismissal, including on timeout, is handled here by redisplaying the top screen and clearing the
 * SMS sender's busy flag.
 */
package unnamed;

import control.DisplayManager;
import control.MyNokiaMIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class TimedAlert extends Alert implements CommandListener {
    public TimedAlert(int commandType) {
        super(StringTable.get(105), null, null, AlertType.CONFIRMATION);

        // Types 0 and 1 choose the text; any other value leaves the alert without a message.
        if (commandType == 0) {
            this.setString(StringTable.get(41));
        } else if(commandType == 1) {
            this.setString(StringTable.get(46));
        }

        this.setCommandListener(this);
        this.setTimeout(1500);
    }

	TimedAlert(String title, String text, int timeout) {
		// Sets the alert type to INFO.
		this(title, text, timeout, AlertType.INFO);
	}

	private TimedAlert(String title, String text, int timeout,
			AlertType type) {
		super(title, text, null, type);

		// Zero and negative values other than FOREVER would make setTimeout throw, so those keep
		// the default timeout.
		if ((timeout > 0) || (timeout == Alert.FOREVER))
			setTimeout(timeout);
	}

    public final void commandAction(Command command, Displayable displayable) {
        // Locking the MIDlet instance orders this with other code that locks the same object.
        synchronized(MyNokiaMIDlet.getInstance()) {
            if (command == DISMISS_COMMAND) {
                DisplayManager.getInstance().displayTopDisplayable();
                SmsSender.setBusy(false);
            }
        }
    }
}
