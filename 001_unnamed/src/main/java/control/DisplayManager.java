package control;

import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import unnamed.Logger;
import unnamed.StringTable;
import unnamed.MiscUtils;

/**
 * <code>DisplayManager</code> manages the LCDUI display control handling
 * within the application. The manager enables the push/pop model of 
 * <code>Displayable</code> instances positioned within a single LCDUI
 * display.
 */
public final class DisplayManager {
    /** Singleton instance of <code>DisplayManager</code> */
    private static final DisplayManager instance = new DisplayManager();

    /** LCDUI Display instance to be managed */
    private Display display = null;
    
    /** Stack structure to store LCDUI displayables in LIFO sequence */
    private Stack displayStack = new Stack();

    /** Displayables queued for later usage */
    private Stack queue = new Stack();

    /** Internal flag indicating if class has been properly initialized */
    private boolean initialized = false;

    /** Internal flag indicating of 'not yet initialized' warning has been dispatched already */
    private boolean notInitWarned = false;
    

    
    /**
     * Creates the singleton <code>DisplayManager</code> instance.
     */
    private DisplayManager() {
        
    }



    /**
     * Returns an instance of this class.
     * Implements the singleton pattern.
     * 
     * @return  An instance of this class
     */
    public static DisplayManager getInstance() {
        return instance;
    }
    

    
    /**
     * Associates the class with its LCDUI display instance.
     * 
     * @param display  The LCDUI display instance to be managed
     */
    public synchronized void init(final Display display) {
        this.display = display;
        this.initialized = true;
        Logger.getInstance().debug(getClass().getName(), "init(Display)", "'DisplayManager' initialized");
    }



    /**
     * Adds a <code>Displayable</code> onto the stack.
     * 
     * @param displayable  The <code>Displayable</code> instance
     */
    public synchronized void push(Displayable displayable) {
        // Before init every method returns without effect. The first such call logs a fatal
        // message, once only.
        if (!isInitialized()) return;
        
        // push onto stack and display
        displayStack.push(displayable);
        // The screen becomes visible at once and stays on the stack until pop.
        display.setCurrent(displayable);
        
        // log event
        Logger.getInstance().debug(getClass().getName(), "push(Displayable)", "'" + displayable.getClass().getName() + "' pushed onto stack");
        MiscUtils.collectGarbage();
    }
    
    
    
    /**
     * Adds a <code>Displayable</code> onto the stack without immediate display.
     * 
     * @param displayable  The <code>Displayable</code> instance
     */
    public synchronized void pushWithoutDisplay(Displayable displayable) {
        // The screen only appears after a later displayTopDisplayable or push.
        if (!isInitialized()) return;
        
        // push onto stack
        displayStack.push(displayable);
        
        // log event
        Logger.getInstance().debug(getClass().getName(), "pushWithoutDisplay(Displayable)", "'" + displayable.getClass().getName() + "' pushed onto stack");
        MiscUtils.collectGarbage();
    }



    /**
     * Causes the top <code>Displayable</code> instance of the stack to be displayed.
     */
    public synchronized void displayTopDisplayable() {
        if (!isInitialized()) return;

        // With an empty stack the call is ignored.
        if (displayStack.empty()) return;

        // get top-most instance and display it
        Displayable top = (Displayable)displayStack.peek();
        display.setCurrent(top);
        
        // log event
        Logger.getInstance().debug(getClass().getName(), "displayTopDisplayable()", "'" + top.getClass().getName() + "' displayed");
        MiscUtils.collectGarbage();
    }



    /**
     * Displays an <code>Alert</code> item on top of the top-most
     * <code>Displayable</code> instance on the stack. The <code>Alert</code>
     * instance is not pushed onto stack for being considered a temporary item.
     * 
     * @param alert  The <code>Alert</code> instance
     */
    public synchronized void pushAlert(Alert alert) {
        if (!isInitialized()) return;

        // Needs a non-empty stack. When the alert is dismissed, Display returns to the stack top.
        if (displayStack.empty()) return;
        
        // display alert above top-most element
        Displayable top = (Displayable)displayStack.peek();
        display.setCurrent(alert, top);

        // log event
        Logger.getInstance().debug(getClass().getName(), "push(Alert)", "'" + alert.getClass().getName() + "' pushed onto stack");
        MiscUtils.collectGarbage();
    }



    /**
     * Displays an <code>Alert</code> instance on top of an empty dummy form.
     * The <code>next</code> parameter is not used.
     * 
     * @param alert  The <code>Alert</code> instance to be displayed.
     */
    public synchronized void pushAlertWithForm(Alert alert, Displayable next) {
        // The alert is never put on the stack, and next is ignored. After dismissal the blank form
        // stays visible until the next push or pop.
        if (!isInitialized()) return;
        
        // using Form instead
        Form form = new Form(StringTable.get(105));
        // add empty text item
        form.append("");
        
        // The form returned to must not be an Alert; a Form satisfies that.
        display.setCurrent(alert, form);

        // log event
        Logger.getInstance().debug(getClass().getName(), "push(Alert, Displayable)", "'" + alert.getClass().getName() + "' pushed onto stack");
        MiscUtils.collectGarbage();
    }



    /**
     * Removes the top-most instance of the <code>Displayable</code> stack
     * and displays new top item.
     */
    public synchronized void pop() {
        if (!isInitialized()) return;

        // make sure there are elements on stack
        if (displayStack.empty()) return;
        
        // remove top item and restore next top item
        Displayable beforeTop = (Displayable)displayStack.peek();
        // Popping the last element leaves the current screen unchanged.
        displayStack.pop();

        Logger.getInstance().debug(getClass().getName(), "pop()", "'" + beforeTop.getClass().getName() + "' popped from stack");
        
        // move to display of next displayable item
        if (!displayStack.empty()) {
            Displayable top = (Displayable)displayStack.peek();
            display.setCurrent(top);

            // log event
            Logger.getInstance().debug(getClass().getName(), "pop()", "'" + top.getClass().getName() + "' now top element");
        } else {
            // log event
            Logger.getInstance().debug(getClass().getName(), "pop()", "Stack now empty");
        }
        
        // perform garbage collection
        MiscUtils.collectGarbage();
    }
    

    
    /**
     * Returns the <code>Displayable</code> instance associated with the
     * top-most element of the stack.
     * 
     * @return  The <code>Displayable</code> instance of the top-most element.
     */
    public synchronized Displayable getTopDisplayable() {
        if (!isInitialized()) return null;

        // Stack.peek throws EmptyStackException on an empty stack, so callers need a non-empty
        // stack.
        return (Displayable)displayStack.peek();
    }



    /**
     * Places a <code>Displayable</code> instance in the internal buffer
     * for later usage.
     * 
     * @param top  The <code>Displayable</code> instance to be queued up
     */
    public synchronized void queueDisplayable(final Displayable top) {
        if (!isInitialized()) return;
        
        // The queue is LIFO: dequeueDisplayable returns the most recently queued screen first.
        queue.push(top);

        // log event
        Logger.getInstance().debug(getClass().getName(), "queueDisplayable(Displayable)", "'" + top.getClass().getName() + "' queued for later usage");
    }

    

    /**
     * Retrieves a <code>Displayable</code> instance from the internal buffer.
     * The instance returned is then removed from the buffer.
     * 
     * @return  Stored <code>Displayable</code> instance.
     */
    public synchronized Displayable dequeueDisplayable() {
        if (!isInitialized()) return null;

        // Returns null when nothing is queued.
        if (queue.empty()) return null;
        
        // get queued item to be returned
        Displayable top = (Displayable)queue.peek();

        // log event
        Logger.getInstance().debug(getClass().getName(), "dequeueDisplayable()", "'" + top.getClass().getName() + "' dequeued for current usage");
        
        return (Displayable)queue.pop();
    }



    /**
     * Flag indicating if class has been properly initialized. If class has not
     * been properly initialized a warning is logged with the logging system (but
     * only once to avoid logger flooding).
     * 
     * @return  TRUE if class has been properly initialized, FALSE otherwise
     */
    private boolean isInitialized() {
        // Warns only once so repeated calls before init do not flood the log.
        if (!initialized && !notInitWarned) {
            Logger.getInstance().fatal(getClass().getName(), "initialized()", "'DisplayManager' has not been initialized");
            notInitWarned = true;
        }

        return initialized;
    }
}
