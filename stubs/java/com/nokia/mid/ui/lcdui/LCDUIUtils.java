/*
 * Stand-in for the phone platform's com.nokia.mid.ui.lcdui.LCDUIUtils (not in any package
 * registry). A MIDlet's display is active (in the foreground) from the start. setCurrent with a
 * displayable shows it and brings the display to the foreground; with null it sends the MIDlet to
 * the background. setCurrentNoWaitForForeground does the same as setCurrent without waiting for it:
 * the listeners hear of it on another thread. The listeners registered here are told of those
 * changes: a displayable's VisibilityListener when it is shown on, or hidden from, an active
 * display; the display's DisplayStateListener when it turns active or inactive.
 */
package com.nokia.mid.ui.lcdui;

import java.util.Map;
import java.util.WeakHashMap;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class LCDUIUtils {
    private static final Map<Displayable, VisibilityListener> visibilityListeners = new WeakHashMap<>();
    private static final Map<Display, DisplayStateListener> stateListeners = new WeakHashMap<>();
    /** Displays in the background. */
    private static final Map<Display, Boolean> inactive = new WeakHashMap<>();
    /** The displayable last made current here on each display. */
    private static final Map<Display, Displayable> shown = new WeakHashMap<>();

    public static synchronized void setVisibilityListener(Displayable displayable, VisibilityListener listener) {
        visibilityListeners.put(displayable, listener);
    }

    public static synchronized void setDisplayStateListener(Display display, DisplayStateListener listener) {
        stateListeners.put(display, listener);
    }

    public static synchronized boolean isDisplayActive(Display display) {
        return !inactive.containsKey(display);
    }

    /** Shows displayable, or with null sends the MIDlet to the background; the text is unused. */
    public static void setCurrent(Display display, Displayable displayable, String text) {
        show(display, displayable);
    }

    public static void setCurrentNoWaitForForeground(Display display, Displayable displayable) {
        new Thread(() -> show(display, displayable)).start();
    }

    private static void show(Display display, Displayable displayable) {
        Displayable previous;
        boolean wasActive;
        boolean active;
        VisibilityListener hidden;
        VisibilityListener showing;
        DisplayStateListener state;
        synchronized (LCDUIUtils.class) {
            previous = shown.get(display);
            wasActive = !inactive.containsKey(display);
            active = displayable != null;
            if (displayable == null) {
                shown.remove(display);
            } else {
                shown.put(display, displayable);
            }
            if (active) {
                inactive.remove(display);
            } else {
                inactive.put(display, Boolean.TRUE);
            }
            hidden = wasActive && previous != null && previous != displayable ? visibilityListeners.get(previous) : null;
            showing = active ? visibilityListeners.get(displayable) : null;
            state = active != wasActive ? stateListeners.get(display) : null;
        }
        if (displayable != null) {
            display.setCurrent(displayable);
        }
        if (hidden != null) {
            hidden.hideNotify(display, previous);
        }
        if (state != null) {
            if (active) {
                state.displayActive(display);
            } else {
                state.displayInactive(display);
            }
        }
        if (showing != null) {
            showing.showNotify(display, displayable);
        }
    }
}
