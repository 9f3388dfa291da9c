/*
 * Singleton that coordinates what is on screen: at most one WaitAlert can hold the display lock at
 * a time, and confirmation and notification alerts are arranged around it. lockDisplay shows a
 * WaitAlert and records it as lock owner; unlock, releaseLock or dismissAlert clear the lock
 * again. While locked, showConfirm hides the wait alert for the duration of the question, but
 * showNotifying refuses with a ProtocolException. Notification alerts are reused and handed to a
 * ScreenSwitchThread, which reads controller state back through the static accessors.
 */
package unnamed;

import com.nokia.mid.appl.isuite.AppController;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class DisplayController
{
    /**
     * Volatile so the double-checked read in getInstance sees a fully constructed controller.
     */
    private static volatile DisplayController instance = null;

    private static final Object instanceLock = new Object();

    private boolean locked;
    private Object lockOwner;
    private TimedAlert notifyAlert;
    private boolean notifying;

    public static DisplayController getInstance()
    {
        // The first check skips taking instanceLock once the controller exists; the second check
        // inside the lock stops two threads from both constructing one.
        if (instance == null)
        {
            synchronized (instanceLock)
            {
                if (instance == null)
                {
                    instance = new DisplayController();
                }
            }
        }

        return instance;
    }

    /**
     * The next getInstance creates a new controller with no lock and no cached notification alert.
     */
    public static void reset()
    {
        if (instance != null)
        {
            synchronized (instanceLock)
            {
                instance = null;
            }
        }
    }

    /**
     * Blocks until the user answers. A wait alert holding the lock is hidden first so the question
     * is visible, then shown again; the lock stays held throughout.
     */
    public boolean showConfirm(String title, String prompt)
    {
        if (this.locked)
        {
            ((WaitAlert)this.lockOwner).hideWaitAlert();
        }

        BlockingAlert confirmAlert = new BlockingAlert(title, prompt, null,
                AlertType.CONFIRMATION);

        boolean result = confirmAlert.showAndWait();

        if (this.locked)
        {
            ((WaitAlert)this.lockOwner).showOverCurrent();
        }

        return result;
    }

    /**
     * Fails with code 1 if another alert already holds the lock. The returned alert is the token
     * that unlock later compares by reference.
     */
    public WaitAlert lockDisplay(String alertText, boolean canCancel, boolean showGauge)
            throws ProtocolException
    {
        if (this.locked)
        {
            throw new ProtocolException("Display controller locked by other alert", 1);
        }

        WaitAlert alert = new WaitAlert(alertText, showGauge, canCancel);

        alert.showOver(null);

        this.lockOwner = alert;
        this.locked = true;

        return alert;
    }

    public WaitAlert currentLock()
    {
        if ((this.lockOwner != null) && ((this.lockOwner instanceof WaitAlert)))
        {
            return (WaitAlert)this.lockOwner;
        }

        return null;
    }

    /**
     * Unlike unlock, this clears the lock without hiding the alert, and does nothing when no
     * WaitAlert holds the lock.
     */
    public void releaseLock()
    {
        if ((this.lockOwner != null) && ((this.lockOwner instanceof WaitAlert)))
        {
            this.lockOwner = null;
            this.locked = false;
        }
    }

    /**
     * Polls every 75 ms until the current displayable is no longer an Alert, then clears the lock;
     * interruptions are swallowed and polling continues.
     */
    public void dismissAlert(boolean force)
    {
        if ((this.lockOwner != null) && ((this.lockOwner instanceof WaitAlert)))
        {
            while (AppController.getInstance().getCurrentDisplayable() instanceof Alert)
            {
                try
                {
                    Thread.sleep(75L);
                }
                catch (InterruptedException ignored)
                {
                }
            }

            this.lockOwner = null;
            this.locked = false;
        }
    }

    /**
     * Code 3 means nothing is locked; code 2 means a different alert object was passed.
     */
    public void unlock(WaitAlert alert)
            throws ProtocolException
    {
        if (this.lockOwner == null)
        {
            throw new ProtocolException("Display is not locked", 3);
        }
        if (alert != this.lockOwner)
        {
            throw new ProtocolException("Trying to unlock the controller with wrong lock object", 2);
        }

        this.lockOwner = null;

        alert.hideWaitAlert();

        this.locked = false;
    }

    public void showNotification(String title, String message)
            throws ProtocolException
    {
        showNotifying(title, message, 3000);
    }

    /**
     * An empty title becomes localized string 25. Throws ProtocolException while the display is
     * locked.
     */
    public void showNotifying(String title, String message, int timeout)
            throws ProtocolException
    {
        if ("".equals(title))
        {
            title = LocalizedStrings.getInstance().getString(25);
        }

        if (this.locked)
        {
            throw new ProtocolException("Display controller is locked cannot show notifying alert", 1);
        }
        if (this.notifyAlert == null)
        {
            this.notifyAlert = new TimedAlert(title, message, timeout);
        }
        else
        {
            this.notifyAlert.setTitle(title);
            this.notifyAlert.setString(message);
            this.notifyAlert.setType(AlertType.INFO);

            // On reuse, zero or a negative timeout other than Alert.FOREVER keeps the previous
            // timeout: 0 keeps the last value, 5000 replaces it.
            if ((timeout > 0) || (timeout == Alert.FOREVER))
            {
                this.notifyAlert.setTimeout(timeout);
            }
        }

        // The thread does the showing, so this returns without waiting for the alert to appear.
        new ScreenSwitchThread(this, null, timeout).start();
    }

    // Accessors used by ScreenSwitchThread
    static TimedAlert getNotifyAlert(DisplayController controller)
    {
        return controller.notifyAlert;
    }

    static boolean isNotifying(DisplayController controller)
    {
        return controller.notifying;
    }

    /**
     * Sets notifying to false and returns false whatever value is passed.
     */
    static boolean clearNotifying(DisplayController controller, boolean value)
    {
        controller.notifying = false;

        return false;
    }
}
