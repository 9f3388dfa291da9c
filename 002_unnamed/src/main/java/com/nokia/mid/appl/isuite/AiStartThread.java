/*
 * Runs on its own thread and opens the Active Standby handler only when the MIDlet's AISupported
 * property is true; any exception is printed and swallowed.
 */
package com.nokia.mid.appl.isuite;

import unnamed.ActiveStandbyHandler;

/**
 * Initializes Active Standby handling as a background task.
 */
final class AiStartThread extends Thread
{
  AiStartThread(BackgroundController screen)
  {
  }

  public final void run()
  {
    try
    {
      if (AppController.getInstance().isAiSupported())
      {
        ActiveStandbyHandler.getInstance().open();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
