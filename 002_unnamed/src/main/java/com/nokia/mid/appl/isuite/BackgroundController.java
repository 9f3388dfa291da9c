/*
 * Serves as the background-mode screen, and only the display becoming active leads to a launch.
 * Start registers this form for display state changes and starts the Active Standby thread. When
 * the display is active, displayActive makes the form current and registers it for visibility.
 * When the form is actually shown, showNotify calls AppController.launch. When the display goes
 * inactive, the whole AppController is reset, so the next activation runs startup again.
 */
package com.nokia.mid.appl.isuite;

import com.nokia.mid.ui.lcdui.DisplayStateListener;
import com.nokia.mid.ui.lcdui.LCDUIUtils;
import com.nokia.mid.ui.lcdui.VisibilityListener;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import unnamed.LocalizedStrings;
import unnamed.Log;
import unnamed.ProfileLanguageListener;

public class BackgroundController extends Form implements ScreenController, DisplayStateListener, VisibilityListener
{
	
	public BackgroundController()
	{
		super(LocalizedStrings.getInstance().getString(25));
		
		append(" ");
	}
	
	public void displayActive(Display display)
	{
		setTitle(LocalizedStrings.getInstance().getString(25));

        // Visibility must be registered before the form becomes current, so that the showNotify
        // that triggers launch is not missed.
        LCDUIUtils.setVisibilityListener(this, this);
		LCDUIUtils.setCurrent(display, this, "");
	}
	
	public void displayInactive(Display display)
	{
        // Reset waits up to 5 s for an unfinished launch before it releases the shared state.
        AppController.getInstance().reset();
        
        try
        {
        	System.gc();
            (Thread.currentThread()).sleep(100L);
        }
        catch(InterruptedException ie)
        {
        }
	}
	
	public void hideNotify(Display display, Displayable screen)
	{
	}

	public void showNotify(Display display, Displayable screen)
	{
		// Only this form being shown starts a launch. Other screens becoming visible are ignored.
		if (screen == this)
		{
			AppController.getInstance().launch();
		}
	}
	
    public final void start()
    {
    	AppController controller = AppController.getInstance();
        // Start calls displayActive itself when the display is already active, since no
        // state-change callback would arrive for that state.
        LCDUIUtils.setDisplayStateListener(controller.getDisplay(), this);
        if (LCDUIUtils.isDisplayActive(AppController.getInstance().getDisplay()))
        {
        	Log.debug("ISuite::StartUpManager::startApplication: call displayActive");
            displayActive(AppController.getInstance().getDisplay());
        }
		
        
        // AI handling is residing in a separate thread.
        (new AiStartThread(this)).start();
        try
		{
        	// The listener is only constructed and not kept, so any effect it has comes from its
        	// own constructor.
        	ProfileLanguageListener languageListener = new ProfileLanguageListener();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} 

    }

    public final void resume()
    {
    	LCDUIUtils.setDisplayStateListener(AppController.getInstance().getDisplay(), this);
   		
		try
		{
			// Makes the form current without waiting for the application to reach the foreground.
			// Failures are printed and ignored.
			LCDUIUtils.setCurrentNoWaitForForeground(AppController.getInstance().getDisplay(), this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
    
    public final void stop()
	{
    	// A null current screen moves the application out of view.
    	LCDUIUtils.setCurrent(AppController.getInstance().getDisplay(), null, "");
	}

}
