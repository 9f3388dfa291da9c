/*
 * Serves as the MIDlet entry point. startApp registers the MIDlet, applies the logging settings,
 * starts local message handling in background mode and then starts the chosen screen controller.
 * pauseApp and destroyApp are empty.
 */
package com.nokia.mid.appl.isuite;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.LocalMessageHandler;
import unnamed.Log;
import unnamed.Settings;

public class InternetSuite extends MIDlet
{
    public InternetSuite()
    {
    }

    protected void destroyApp(final boolean unconditional) throws MIDletStateChangeException
    {
    }

    protected void pauseApp()
    {
    }

    protected void startApp()
	{
        // Must be set before anything asks for the display, the application properties or the
        // screen controller.
        AppController.setMidlet(this);
        AppController controller = AppController.getInstance();

        Settings settings = controller.getSettings();
        Log.setLevel(settings.getDebugLevel());
        Log.enableFileLogging(settings.getDebugTarget());
        
        if (settings.isBackground())
		{
            try {
                // A NoClassDefFoundError is swallowed, so startup continues where the message
                // handler is unavailable.
                LocalMessageHandler.start();
            } catch (NoClassDefFoundError e) {
            }
        }

        controller = AppController.getInstance();
        controller.startScreen();
    }

    final void exitSuite(final boolean force) throws MIDletStateChangeException
    {
        destroyApp(true);
    }
}
