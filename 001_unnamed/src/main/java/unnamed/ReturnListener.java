package unnamed;

import control.DisplayManager;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/** A command listener class for push/pop displays with a simple 'Return' command. */
final class ReturnListener implements CommandListener
{
	// ************************************************************************
	// 	METHOD SECTION
	// ************************************************************************

	/**
	 * Constructor; the given screen is not used.
	 *
	 * @param ordm the screen that shows the returning form.
	 */
	ReturnListener(ReminderScreen ordm) {}

	/**
	 * Implementation of interface <CODE>CommandListener</CODE>. This
	 * just uses the <CODE>DisplayManager.pop()</CODE> method.
	 * <UL>
	 * <LI>@see <CODE>CommandListener</CODE> in <CODE>javax.microedition</CODE>.method
	 * <LI>The javax.microedition.lcdui.Command object will not specifiably used.
	 * <LI>The javax.microedition.lcdui.Displayable object will not specifiably used.
	 * </UL>
	 */
	public final void commandAction(Command pCommand, Displayable pDisplayable) 
	{
		// Every command pops the top display, whatever the command or the source screen.
		DisplayManager.getInstance().pop();
	}
}
