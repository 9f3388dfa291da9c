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

        if (commandType == 0) {
            this.setString(StringTable.get(41));
        } else if(commandType == 1) {
            this.setString(StringTable.get(46));
        }

        this.setCommandListener(this);
        this.setTimeout(1500);
    }

    public final void commandAction(Command command, Displayable displayable) {
        synchronized(MyNokiaMIDlet.getInstance()) {
            if (command == DISMISS_COMMAND) {
                DisplayManager.getInstance().displayTopDisplayable2();
                SmsSender.setBusy(false);
            }
        }
    }
}
