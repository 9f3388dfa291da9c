/*
 * Runs when StartupThread finds the MCC changed. It releases any display lock and locks the
 * display with string 10 as a busy banner. It then sets the owning controller's ready flag so that
 * StartupThread's polling loop can continue.
 */
package com.nokia.mid.appl.isuite;

import unnamed.DisplayController;
import unnamed.LocalizedStrings;

/**
 * Shows the busy banner during startup and then marks the owner ready.
 */
final class DismissThread extends Thread
{
  private final StartupThread owner;

  DismissThread(final StartupThread anOwner)
  {
    this.owner = anOwner;
  }

  public final void run()
  {
    try
    {
      DisplayController.getInstance().releaseLock();
      LocalizedStrings res = LocalizedStrings.getInstance();
      String text = res.getString(10);
      DisplayController.getInstance().lockDisplay(text, true, true);
      AppController.setReady(this.owner.getOwner(this.owner), true);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // Ready is also set on failure, so StartupThread never waits forever.
      AppController.setReady(this.owner.getOwner(this.owner), true);
    }
  }
}
