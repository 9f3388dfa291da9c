/*
 * Holds the process-wide singletons and drives the launch cycle. The MIDlet calls setMidlet and
 * then startScreen. The chosen ScreenController eventually calls launch. Launch either serves an
 * Active Standby request directly or starts a StartupThread, which reports back through setReady,
 * isReady and markDone. The started and done flags let reset wait for an in-flight launch before
 * it tears down the shared navigators, modules, display and strings. It then drops the singleton
 * so the next getInstance builds a fresh controller.
 */
package com.nokia.mid.appl.isuite;

import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.ActiveStandbyHandler;
import unnamed.CommandSet;
import unnamed.DisplayController;
import unnamed.LocalizedStrings;
import unnamed.ModuleManager;
import unnamed.NavigationController;
import unnamed.ScreenNavigator;
import unnamed.Settings;

/**
 *  Initiates the Internet suite and holds its shared instances.
 */
public final class AppController
{
  /**
   * Lazily created by getListManager and released and nulled by reset, so a later call creates a
   * new one.
   */
  private static volatile NavigationController listManager;
  private static volatile ScreenNavigator dialogHelper;

  private static MIDlet midlet;

  /**
   * Volatile with double-checked locking on lock, so each thread sees a fully built instance.
   */
  private static volatile AppController instance;
  private static volatile Settings settings;

  private ScreenController screenController;
  private boolean started;
  private boolean done;
  /**
   * Polled by StartupThread: it is false while the busy banner from DismissThread is pending.
   */
  private boolean ready = true;
  private boolean pending = false;
  private final static Object lock = new Object();

  public static AppController getInstance()
  {
    if (instance == null)
    {
      synchronized (lock)
      {
        if (instance == null)
        {
          instance = new AppController();
        }
      }
    }
    return instance;
  }

  /**
   * Waits up to 5000 ms, in 100 polls of 50 ms, while a launch is started but not marked done. It
   * then releases the shared state whether or not the launch finished.
   */
  public final void reset()
  {
    int t = 5000;
    while (started && !done && t > 0)
    {
      try
      {
        Thread.sleep(50);
      }
      catch (Exception e)
      {
      }
      t -= 50;
    }

    if (listManager != null)
    {
      listManager.release();
      listManager = null;
    }

    if (dialogHelper != null)
    {
      dialogHelper.clearStack();
      dialogHelper = null;
    }
    ModuleManager.shutdown(true);
    
    DisplayController.reset();
    
    CommandSet.release();
    

    LocalizedStrings.getInstance().clear();
    // Clearing the flags and the static instance lets the next getInstance and launch run a full
    // startup again.
    this.started = false;
    this.done = false;
    this.instance = null;
  }

  public final void startScreen()
  {
    ScreenController sc = this.getScreenController();
    if (sc != null)
      sc.start();
  }

  public final void resumeScreen()
  {
    ScreenController sc = this.getScreenController();
    if (sc != null)
      sc.resume();
  }

  /**
   * Runs at most once per reset cycle. The two Active Standby paths set done immediately, while
   * the StartupThread path sets it through markDone.
   */
  final void launch()
  {
    if (this.started)
      return;

    this.started = true;
    if (ActiveStandbyHandler.getInstance().isActive())
    {
      this.pending = true;
      this.getListManager().showMenu(true);
      this.done = true;
    }
    else if (ActiveStandbyHandler.getInstance().getPendingPayload() != null)
    {
      // If the saved selection no longer matches a module, the menu is shown instead of running
      // the pending search.
      if (ModuleManager.getInstance().findModule(getSettings().getSelectedItem()) == null)
      {
        this.pending = true;
        this.getListManager().showMenu(true);
      }
      else if (ModuleManager.getInstance().findModule(getSettings().getSelectedItem()) == null)
      {
        this.pending = true;
        this.getListManager().showMenu(true);
      }
      else
      {
        this.pending = true;
        // The payload is cleared after the search so a later launch does not repeat it.
        this.getListManager().search(getSettings().getSelectedItem(), ActiveStandbyHandler.getInstance().getPendingPayload());
        ActiveStandbyHandler.getInstance().clearPendingPayload(null);
      }
      this.done = true;
    }
    else
    {
      (new StartupThread(this)).start();
    }
  }

  /**
   * Clears pending and the Active Standby flag before the screen controller stops, so a later
   * launch does not treat the application as active.
   */
  public final void stopScreen()
  {
    this.pending = false;
    ActiveStandbyHandler.getInstance().setActive(false);

    ScreenController sc = this.getScreenController();
    if (sc != null)
    {
      sc.stop();
    }
  }

  public static Display getDisplay()
  {
    return (midlet == null) ? null : Display.getDisplay(midlet);
  }
  
  public static void setMidlet(MIDlet midletInstance)
  {
    midlet = midletInstance;
  }
  
  public static MIDlet getMidlet()
  {
    return midlet;
  }
  
  public static NavigationController getListManager()
  {
    if (listManager == null)
    {
      synchronized (lock)
      {
        if (listManager == null)
        {
          listManager = new NavigationController();
        }
      }
    }
    return listManager;
  }

  public static ScreenNavigator getDialogHelper()
  {
    if (dialogHelper == null)
    {
      synchronized (lock)
      {
        if (dialogHelper == null)
        {
          dialogHelper = new ScreenNavigator();
        }
      }
    }
    return dialogHelper;
  }

  /**
   * Background mode loads BackgroundController by name. If that fails, the field stays null, the
   * start, resume and stop calls do nothing, and the next call tries again.
   */
  private ScreenController getScreenController()
  {
    if (this.screenController == null)
    {
      if (getSettings().isBackground())
      {
        try
        {
          this.screenController = (ScreenController) Class.forName("com.nokia.mid.appl.isuite.BackgroundController").newInstance();
        }
        catch (ClassNotFoundException e)
        {
          e.printStackTrace();
        }
        catch (InstantiationException e)
        {
          e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
          e.printStackTrace();
        }
      }
      else
      {
        this.screenController = new FallbackController();
      }
    }
    return this.screenController;
  }
  
  public static Settings getSettings()
  {
    if (settings == null)
    {
      synchronized (lock)
      {
        if (settings == null)
        {
          settings = new Settings();
        }
      }
    }
    return settings;
  }
 

  public static void search(final int id, final String aQuery)
  {
    ModuleManager.getInstance().search(id, aQuery);
  }

  /**
   * Prefers a content-handler invocation to the configured browser when the platform reports a
   * CHAPI version. Any exception there falls through to platformRequest.
   */
  public final void openUrl(final String aUri)
  {
    if (midlet != null)
    {
      String id = settings.getBrowserId();
      if (id != null)
      {
        try
        {
          String chapiVersion = System.getProperty("microedition.chapi.version");
          if (chapiVersion != null)
          {
            Invocation inv = new Invocation();
            inv.setID(id);
            inv.setURL(aUri);
            // A true result means the MIDlet must exit before the request is served, so the screen
            // is stopped.
            boolean exit = Registry.getRegistry(midlet.getClass().getName()).invoke(inv);
            if (exit)
            {
              this.stopScreen();
            }
            return;
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }

      // Default request.
      try
      {
        boolean exit = midlet.platformRequest(aUri);
        if (exit)
        {
          this.stopScreen();
        }
      }
      catch (ConnectionNotFoundException e)
      {
        // Releases the display lock first so that the notification built from strings 25 and 13
        // can be shown.
        try
        {
          DisplayController.getInstance().releaseLock();
          DisplayController.getInstance().showNotification(LocalizedStrings.getInstance().getString(25),
            LocalizedStrings.getInstance().getString(13));
        }
        catch (Throwable t)
        {
          t.printStackTrace();
        }
      }
    }
  }


  /**
   * Returns at once on a null displayable or no MIDlet. Otherwise it polls every 100 ms until the
   * screen is shown or more than 5000 ms have passed.
   */
  public static void showDisplayable(Displayable nextDisplayable, boolean doLockScreen)
  {
    if (nextDisplayable == null)
    {
      return;
    }
    if (midlet != null)
    {
    	Display.getDisplay(midlet).setCurrent(nextDisplayable);
        long starttime = System.currentTimeMillis();
        while (!nextDisplayable.isShown())
        {
            try
            {
            	Thread.sleep(100);
            	if (System.currentTimeMillis() - starttime > 5000)
            	{
            		break;
            	}
            }
            catch (InterruptedException ex)
            {
            }
        }

    }
  }
  
  public final Displayable getCurrentDisplayable()
  {
    final Display display = (midlet != null ? getDisplay() : null);
    return (display != null ? display.getCurrent() : null);
  }

  /**
   * Reads the AISupported application property case-insensitively. With no MIDlet, or when the
   * property is absent, it returns false.
   */
  public static boolean isAiSupported()
  {
	getInstance();
    String s = (midlet != null ? midlet.getAppProperty("AISupported") : null);
    return (s != null && s.equalsIgnoreCase("true")) ? true : false;
   
  }

  public final boolean isPending()
  {
    return this.pending;
  }

  static boolean setReady(AppController anInstance, boolean aReady)
  {
    anInstance.ready = aReady;
 
    return aReady;
  }

  static boolean isReady(AppController anInstance)
  {
    return anInstance.ready;
  }

  /**
   * Always sets done and returns true, which ends the wait in reset.
   */
  static boolean markDone(AppController anInstance, boolean aDone)
  {
    anInstance.done = true;
  
    return true;
  }
}
