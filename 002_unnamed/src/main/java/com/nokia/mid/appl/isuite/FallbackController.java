/*
 * Used when background mode is off. Start shows a placeholder form titled with string 25 and calls
 * launch directly, because there is no visibility callback. Stop tells the suite to exit and
 * destroys the MIDlet, and resume does nothing.
 */
package com.nokia.mid.appl.isuite;

import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.LocalizedStrings;

/**
 *  Displays a fallback screen and handles closing the application. 
 */
public final class FallbackController implements ScreenController
{
  public final void resume()
  {
  }

  public final void stop()
  {
    // The cast assumes the registered MIDlet is an InternetSuite. With no MIDlet registered, stop
    // does nothing.
    MIDlet midlet = AppController.getInstance().getMidlet();
    if (midlet != null)
    {
      try
      {
        ((InternetSuite) midlet).exitSuite(true);
        midlet.notifyDestroyed();
      }
      catch (MIDletStateChangeException e)
      {
        e.printStackTrace();
      }
    }
  }

  public final void start()
  {
    Form form = new Form(LocalizedStrings.getInstance().getString(25));
    form.append("   ");
    AppController.getInstance().getDisplay().setCurrent(form);
    AppController.getInstance().launch();
  }
}
