/*
 * Performs the non-standby launch. It shows a busy banner while it waits for DismissThread, builds
 * the module items and then either opens the saved entry, shows the list or reports that no
 * applications exist. Every path calls markDone so that AppController.reset stops waiting.
 */
package com.nokia.mid.appl.isuite;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

import unnamed.DisplayController;
import unnamed.LocalizedStrings;
import unnamed.ModuleManager;
import unnamed.Settings;
import unnamed.TextCard;

/**
 * Startup handling thread.
 */
final class StartupThread extends Thread
{
  private final AppController owner;

  StartupThread(final AppController anOwner)
  {
    this.owner = anOwner;
  }

  public final void run()
  {
    AppController controller = AppController.getInstance();
    Settings settings = controller.getSettings();

    // A changed MCC means modules are reinitialized, so ready is cleared before DismissThread
    // starts, and the thread waits for ready to come back.
    if (!settings.isMccUnchanged())
    {
      // A busy banner will be shown while the modules are initialized.
      AppController.setReady(this.owner, false);
      new DismissThread(this).start();
    }

    try
    {
      // Polls every 50 ms. With no banner started, ready is already true and the loop exits at
      // once.
      while (!AppController.isReady(this.owner))
      {
        sleep(50);
      }
    }
    catch (Exception e)
    {
    }

    final ModuleManager manager = ModuleManager.getInstance();
    Item[] itemArray = manager.buildItems();    
    if (itemArray != null && itemArray.length != 0)
    {
      // A value of -1 means no saved selection, so the full list is shown.
      if (settings.getSelectedItem() == -1)
      {
        controller.getListManager().setItems(itemArray);
      }
      else
      {
        // Has this entry been deleted?
        for (int i = 0; i < itemArray.length; i++)
        {
          // The saved entry still exists only if a TextCard has the same index. In that case its
          // screen opens and the list is not shown.
          if (itemArray[i] instanceof TextCard &&((TextCard)itemArray[i]).getIndex() == settings.getSelectedItem())
          {
            controller.getListManager().showScreen(settings.getSelectedItem());
            
            AppController.markDone(this.owner, true);
            return;
          }
        }
        
        // A saved selection (not -1) is guaranteed in this branch, so the notice always starts
        // when the saved entry is missing.
        boolean delayed = settings.getSelectedItem() != -1;
        controller.getListManager().setItems(itemArray);
        if (delayed)
        {
          // A delayed notice will be shown.
          new NoticeThread(this).start();
        }
      }
    }
    else
    {
      try
      {
        // A placeholder form becomes the navigator screen before the confirm dialog, so that the
        // dialog has a screen beneath it.
        Form form = new Form("");
        form.append("   ");
        AppController.getInstance().getDialogHelper().setScreen(form);
        DisplayController.getInstance().dismissAlert(true);

        // There are no applications, show the application unavailable message.
        LocalizedStrings res = LocalizedStrings.getInstance();
        DisplayController.getInstance().showConfirm(res.getString(25), res.getString(12));
        DisplayController.getInstance().releaseLock();
        // Stopping the screen in background mode clears the current display, and in fallback mode
        // it exits the suite.
        this.owner.stopScreen();

        AppController.markDone(this.owner, true);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    AppController.markDone(this.owner, true);
  }

  /**
   * Static accessor through which DismissThread reaches the owning controller.
   */
  static AppController getOwner(final StartupThread aThread)
  {
    return aThread.owner;
  }
}
