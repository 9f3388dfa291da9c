package unnamed;

import com.nokia.mid.appl.isuite.AppController;

import javax.microedition.lcdui.Displayable;

final class ScreenSwitchThread2 extends Thread
{
  private final Logger owner;
  private final Displayable target;
  private final int timeoutMs;

  ScreenSwitchThread2(Logger logger, Displayable target, int timeoutMs)
  {
    this.owner = logger;
    this.target = target;
    this.timeoutMs = timeoutMs;
  }

  public final void run()
  {
    Displayable current = null;
    if (target == null) {
      current = AppController.getInstance().getDisplaymanager().getCurrent();
    }
    AppController.getInstance().showScreen(Logger.getCurrent(owner), true);
    long elapsedStart = System.currentTimeMillis();
    boolean hasTimeout = (timeoutMs > 0);
    boolean alertShown = true;
    // Wait until the alert is dismissed or the timeout expires
    while (alertShown)
    {
      boolean exceeded = false;
      if (hasTimeout) {
        exceeded = (System.currentTimeMillis() - elapsedStart >= timeoutMs);
      }
      if ((!Logger.getCurrent(owner).isShown()) || (exceeded)) {
        alertShown = false;
      }
      try
      {
        Thread.sleep(75L);
      }
      catch (InterruptedException e) {}
    }
    if ((Logger.isFlagged(owner)) && (target == null))
    {
      Logger.setFlag(owner, false);
      return;
    }
    if (target == null) {
      AppController.getInstance().showScreen(current, true);
    } else {
      AppController.getInstance().showScreen(target, true);
    }
  }
}
