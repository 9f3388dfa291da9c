/*
 * Stand-in for the phone platform's com.nokia.mid.ui.lcdui.DisplayStateListener (not in any
 * package registry): told by LCDUIUtils when a MIDlet's display goes to the foreground or the
 * background.
 */
package com.nokia.mid.ui.lcdui;

import javax.microedition.lcdui.Display;

public interface DisplayStateListener {

    void displayActive(Display display);

    void displayInactive(Display display);
}
