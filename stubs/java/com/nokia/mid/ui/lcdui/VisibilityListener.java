/*
 * Stand-in for the phone platform's com.nokia.mid.ui.lcdui.VisibilityListener (not in any package
 * registry): told by LCDUIUtils when its displayable is shown or hidden.
 */
package com.nokia.mid.ui.lcdui;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public interface VisibilityListener {

    void showNotify(Display display, Displayable displayable);

    void hideNotify(Display display, Displayable displayable);
}
