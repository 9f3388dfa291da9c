/*
 * Keeps a stack of earlier screens. pushScreen saves the current displayable before showing a new
 * one, and popScreen shows the most recently saved one again.
 */
package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Displayable;

import com.nokia.mid.appl.isuite.AppController;

public final class ScreenNavigator {
	private Stack screenStack = null;

	public final void clearStack() {
		if (screenStack != null) {
			screenStack.removeAllElements();
			screenStack = null;
		}
	}

	public static void setScreen(Displayable displayable) {
		AppController appcontroller = AppController.getInstance();
		appcontroller.getDisplay().setCurrent(displayable);
		// Showing an ItemEditForm also resets the list manager.
		if (displayable instanceof ItemEditForm)
			AppController.getInstance().getListManager().reset();
	}

	public final void pushScreen(Displayable displayable, boolean flag) {
		if (screenStack == null)
			screenStack = new Stack();
		screenStack.addElement(AppController.getInstance().getDisplay()
				.getCurrent());
		setScreen(displayable);
	}

	/**
	 * Does nothing when nothing was pushed. Emptying the stack drops it, so the next push starts a
	 * new one.
	 */
	public final void popScreen() {
		if (screenStack != null) {
			setScreen((Displayable) screenStack.pop());
			if (screenStack.size() == 0)
				clearStack();
		}
	}
}
