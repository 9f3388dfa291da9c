/*
 * Started by StartupThread when the saved selection no longer exists. It waits until a BannerForm
 * is current and then shows string 11 under title 25 with no timeout.
 */
package com.nokia.mid.appl.isuite;

import javax.microedition.lcdui.Alert;

import unnamed.BannerForm;
import unnamed.DisplayController;
import unnamed.LocalizedStrings;

/**
 * Displays a notice once a banner form is the current screen.
 */
final class NoticeThread extends Thread
{
  private final StartupThread owner;

  NoticeThread(final StartupThread anOwner)
  {
    this.owner = anOwner;
  }

  public final void run()
  {
    try
    {
      // Polls every 100 ms with no limit, so it keeps running until a BannerForm appears.
      while (!(AppController.getDisplay().getCurrent() instanceof BannerForm))
      {
        sleep(100);
      }
      
      LocalizedStrings res = LocalizedStrings.getInstance();
      String title = res.getString(25);
      String text = res.getString(11);
      
      // Releases the display lock so that the notice can replace the banner.
      DisplayController.getInstance().releaseLock();
      DisplayController.getInstance().showNotifying(title, text, Alert.FOREVER);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
