/*
 * Shows a details screen for a signed message: a fixed entry first and then, when a message is
 * given, its time, date and transaction id, formatted from string-table templates. Back pops the
 * screen, and any failure while doing so raises an error alert.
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

public final class InfoForm extends Form implements CommandListener {

	public InfoForm(SignedMessage msg) {
        super(StringTable.get(104));
        this.setCommandListener(this);
        this.addCommand(Commands.BACK_COMMAND);

        StringItem tanstr = new StringItem(StringTable.get(67), StringTable.get(65));
        append(tanstr);
        
        if (msg != null) {
        	StringBuffer sb = new StringBuffer();
            // time
            String timeFormat = StringTable.get(12);
            // a format with "M" is shown without an AM/PM suffix
            boolean twentyFourHour = false;
            if (timeFormat.indexOf("M") != -1) {
                twentyFourHour = true;
            }
            int hour = msg.getHour(twentyFourHour);
            int minute = msg.getMinute();
            String minuteText;
            // Minutes below 10 get a leading zero.
            if (minute < 10) {
                minuteText = "0" + String.valueOf(minute);
            } else {
                minuteText = String.valueOf(minute);
            }
            // Both hour placeholders get the unpadded hour and both minute placeholders the padded
            // minute; e.g. "HH:MM" with 9 and 5 gives "9:05".
            String time = StringTable.replace(StringTable.replace(StringTable.replace(StringTable.replace(timeFormat,
                    "HH", String.valueOf(hour)), "hh", String.valueOf(hour)), "MM", minuteText), "mm", minuteText);
            // Without "M" in the format, the suffix comes from the 24-hour value: hours 0-11 take
            // string 5, 12-23 take string 6, and anything else gets none.
            if (!twentyFourHour) {
                int fullHour = msg.getHour(true);
                if (fullHour >= 0 && fullHour < 12) {
                    time = time + " " + StringTable.get(5);
                } else if (fullHour >= 12 && fullHour < 24) {
                    time = time + " " + StringTable.get(6);
                }
            }
            sb.append(time);
            // The date follows on a new line; month and day are not zero-padded, so month 3, day 5
            // show as 3 and 5.
            sb.append("\n");
            // date
            sb.append(StringTable.replace(StringTable.replace(StringTable.replace(StringTable.get(3),
                    "YYYY", String.valueOf(msg.getYear())), "MM", String.valueOf(msg.getMonth())),
                    "DD", String.valueOf(msg.getDay())));
            StringItem sigtimestr = new StringItem(StringTable.get(66), sb.toString());
            append(sigtimestr);
            StringItem transidstr = new StringItem(StringTable.get(64), String.valueOf(msg.getTransactionId())); 
            append(transidstr);
        }
    }
	
    public final void commandAction(final Command comm, final Displayable disp) {
    	Alert alert;
    	try {
            if ( comm == Commands.BACK_COMMAND ) {
            	DisplayManager.getInstance().pop();
            }
        } catch (Exception e){
        	// Any exception while popping is shown as an error alert instead of propagating.
        	alert = new Alert(StringTable.get(105), StringTable.get(27), null, AlertType.ERROR);
        	DisplayManager.getInstance().pushAlert(alert);
        }
    }
}
