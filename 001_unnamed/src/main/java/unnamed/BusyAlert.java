/*
 * Shows a titled alert with an endless running gauge and a message chosen by type and confirm, and
 * it stays up until replaced; pressing cancel tells the SmsSender to cancel.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;

public final class BusyAlert extends Alert implements CommandListener {
    
    private static final Command blankCommand = new Command("\u00A0", Command.OK, 0);
    private static final Command cancelCommand = new Command(StringTable.get(2), Command.CANCEL, 0);
    
    private SmsSender listener = null;
	
    public BusyAlert(final SmsSender listener, int type, boolean confirm){
    	super(StringTable.get(105), null, null, null);
        this.listener = listener;
        // Types other than 0 and 1 leave the alert with no message text.
        if(type == 0){
        	if(confirm){
        		this.setString(StringTable.get(10));
        	} else {
        		this.setString(StringTable.get(34));
        	}
        } else if(type == 1){
        	this.setString(StringTable.get(35));
        }
        // commandAction ignores the blank-labelled command; only cancel does anything.
        this.addCommand(blankCommand);
        this.addCommand(cancelCommand);
        this.setCommandListener(this);
        this.setIndicator(new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING));
        this.setTimeout(Alert.FOREVER);
    }

    public final void commandAction(final Command comm, final Displayable disp) {
        if ( comm == cancelCommand && listener != null ) {
            listener.cancel();
        }
    }
    
}
