/*
 * A progress alert with a running indefinite gauge that times out after three seconds; dismissing
 * it wakes a thread waiting on the alert.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;

public final class ProgressAlert extends Alert implements CommandListener {
    public ProgressAlert() {
        super(StringTable.get(105), StringTable.get(23), null, null);
        setCommandListener(this);
        setIndicator(new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING));
        setTimeout(3000);
    }

    public final synchronized void commandAction(Command aCommand, Displayable aDisplayable) {
        if (aCommand == DISMISS_COMMAND) {
            // notify needs this object's monitor, which the synchronized method holds.
            notify();
        }
    }
}
