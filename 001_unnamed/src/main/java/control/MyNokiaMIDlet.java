package control;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import unnamed.AvailabilityChecker;
import unnamed.DeviceInfoForm;
import unnamed.DismissAlert;
import unnamed.Log;
import unnamed.Logger;
import unnamed.MainMenu;
import unnamed.MessageActionForm;
import unnamed.MiscUtils;
import unnamed.StringTable;
import unnamed.NotificationListener;
import unnamed.OperatorInfoForm;
import unnamed.ProgressAlert;
import unnamed.ConfigException;
import unnamed.ReminderScreen;
import unnamed.ReplyMessageReceiver;
import unnamed.ReplyMessageStorage;
import unnamed.SignedMessage;
import unnamed.SmsNotificationConnection;
import unnamed.SplashScreen;
import unnamed.StatusForm;
import unnamed.StatusMessage;
import unnamed.StatusResponse;
import unnamed.SubscriptionStatusForm;

/**
 * Application entry point and the NotificationListener for reply messages that arrive while it
 * runs. A persisted autostart state decides whether a registration screen, the home screen or a
 * pending reply message comes up on launch.
 */
public final class MyNokiaMIDlet extends MIDlet implements NotificationListener {


    /** Singleton instance of running MIDlet instance */
    private static MyNokiaMIDlet instance = null;
    
    /** Push message receiver for incoming reply messages */
    private ReplyMessageReceiver pushListener = null;
    
    /** Internal synchronization variable to post-pone processing until push listener has been started */
    private boolean ready = false;
    
    /** Push receiver for temporary connections */
    private SmsNotificationConnection pushReceiver = null;
    

    /**
     * Creates a new <code>MyNokiaMIDlet</code> instance and intializes the
     * static member variable <code>instance</code> with the reference to
     * the current object.
     */
    public MyNokiaMIDlet() {
        // The static instance is set in the constructor, so getInstance and
        // processIncomingMessage, which synchronizes on it, have a non-null reference before
        // startApp runs.
        super();
        
        // initialize singleton instance
        instance = this;
    }


    /**
     * Order matters here. Logging starts first so later steps can log. The display manager must be
     * initialized before any screen is pushed, because DisplayManager ignores every call until
     * init. Settings are loaded before initPushListener, which may write the reply format record.
     */
    protected final void startApp() {
        // enable logging
        initLogging();
        Log.write("\n==============================================");

        // initialize device properties, LCDUI display manager and configuration
        PropertyManager.getInstance().init();
        initDisplayManager();
        ConfigurationManager.getInstance().init();

        // load persistent application data
        SettingsManager.getInstance().init();
        // Loaded before the pending-message handling below, which adds to and reads from this
        // storage.
        ReplyMessageStorage.getInstance().load();

        // set up network infrastructure
        initPushListener();


        // Any exception from the launch flow ends in a generic error alert. pushAlert shows
        // nothing if the display stack is still empty.
        try {
        // display splash screen if necessary
        if (ConfigurationManager.getInstance().isDisplaySplashScreen()) {
            // Blocks startApp until the splash screen notifies on itself.
            displaySplashScreen();
        }
        
        // handle autostart if necessary
        if (ConfigurationManager.getInstance().isAutoStartOnce()) {
            // check autostart state
            byte autostartState = SettingsManager.getInstance().getAutostartState();
            // The autostart states move as follows. UNINITIALIZED becomes PRIMARY or DONTSHOW.
            // PRIMARY stays or becomes DONTSHOW. SECONDARY becomes DONTSHOW. DONTSHOW only handles
            // pending messages.
            if (autostartState == SettingsManager.AUTOSTART_UNINITIALIZED) {
                // store initial value
                SettingsManager.getInstance().increaseAutostartCounter();
                
                // The counter moves from 0 to 1 just before this check. A failed check therefore
                // still registers one quiet reminder (counter <= 1); on the next failed launch the
                // counter is 2 and the state becomes DONTSHOW instead.
                if (!checkPrerequisites()) return;
                
                // show status screen
                showSplash();
                
                // show advertisement (if necessary)
                boolean advertisementShown = showAdvertisement();
                
                // show promotion (if necessary)
                showOperatorPromotion();

                // primary MCC check
                if (performAvailabilityCheck(true, false)) {
                    // The state is persisted before the delay-mode exit, so the next alarm-driven
                    // launch enters the PRIMARY branch.
                    SettingsManager.getInstance().setAutostartState(SettingsManager.AUTOSTART_STATUS_PRIMARY);
                    
                    // in delay mode the application exits after setting the autostart status
                    if (ConfigurationManager.getInstance().isRegistrationDelayForMcc()) { 
                        // exit application
                        exitApp();
                        return;
                    }
                    
                    // display registration/status
                    String layout = ConfigurationManager.getInstance().getRegistrationLayout();
                    // Layouts are compared case-insensitively. Any value other than ok, nothanks
                    // or remind pushes no screen.
                    if (layout.equalsIgnoreCase("ok")) {
                        DisplayManager.getInstance().push(new SubscriptionStatusForm(SettingsManager.AUTOSTART_STATUS_PRIMARY, false));
                    } else if (layout.equalsIgnoreCase("nothanks")) {
                        DisplayManager.getInstance().push(new SubscriptionStatusForm(SettingsManager.AUTOSTART_STATUS_PRIMARY, true));
                    } else if (layout.equalsIgnoreCase("remind")) {
                        DisplayManager.getInstance().push(new ReminderScreen(SettingsManager.AUTOSTART_STATUS_PRIMARY));
                    }
                } else {
                    // primary MCC not available, so don't show again
                    SettingsManager.getInstance().setAutostartState(SettingsManager.AUTOSTART_STATUS_DONTSHOW);
                    
                    // After an advertisement the application exits without an alert. Otherwise a
                    // confirmation alert is shown.
                    if (!advertisementShown) {
                        // dismiss alert shown
                        Alert al = new DismissAlert(StringTable.get(105), StringTable.get(24), null, AlertType.CONFIRMATION);
                        // The alert closes itself after 1500 ms.
                        al.setTimeout(1500);
                        DisplayManager.getInstance().pushAlertWithForm(al, null);
                    } else {
                        instance.exitApp();
                    }
                }
            } else if (autostartState == SettingsManager.AUTOSTART_STATUS_PRIMARY) {
                // increase counter for autostart alarm
                SettingsManager.getInstance().increaseAutostartCounter();

                // Same rule as the first launch: failing prerequisites here, with the counter now
                // at least 2, switch the state to DONTSHOW.
                if (!checkPrerequisites()) return;
                
                // primary MCC check
                if (performAvailabilityCheck(true, true)) {
                    // display registration/status
                    String layout = ConfigurationManager.getInstance().getRegistrationLayout();
                    if (layout.equalsIgnoreCase("ok")) {
                        DisplayManager.getInstance().push(new SubscriptionStatusForm(SettingsManager.AUTOSTART_STATUS_PRIMARY, false));
                    } else if (layout.equalsIgnoreCase("nothanks")) {
                        DisplayManager.getInstance().push(new SubscriptionStatusForm(SettingsManager.AUTOSTART_STATUS_PRIMARY, true));
                    } else if (layout.equalsIgnoreCase("remind")) {
                        DisplayManager.getInstance().push(new ReminderScreen(SettingsManager.AUTOSTART_STATUS_PRIMARY));
                    }
                } else {
                    // primary MCC not available, so don't show again
                    SettingsManager.getInstance().setAutostartState(SettingsManager.AUTOSTART_STATUS_DONTSHOW);
                }
            } else if (autostartState == SettingsManager.AUTOSTART_STATUS_SECONDARY) {
                // increase autostart counter
                SettingsManager.getInstance().increaseAutostartCounter();

                // secondary MCC check
                boolean showHomeScreen = false;
                // Putting the constant first keeps a null layout from throwing. If the remind
                // screen was already shown for the secondary state, the check is skipped and the
                // home screen comes up.
                if ("remind".equalsIgnoreCase(ConfigurationManager.getInstance().getRegistrationLayout()) &&
                    (SettingsManager.getInstance().getRemindShown() == SettingsManager.REMIND_SHOWN_SECONDARY)) {
                    // show only home screen
                    showHomeScreen = true;
                } else {
                    if (!checkPrerequisites()) return;
                    
                    if (performAvailabilityCheck(true, true)) {
                        // display registration/status
                        String layout = ConfigurationManager.getInstance().getRegistrationLayout();
                        if (layout.equalsIgnoreCase("ok")) {
                            DisplayManager.getInstance().push(new SubscriptionStatusForm(SettingsManager.AUTOSTART_STATUS_SECONDARY, false));
                        } else if (layout.equalsIgnoreCase("nothanks")) {
                            DisplayManager.getInstance().push(new SubscriptionStatusForm(SettingsManager.AUTOSTART_STATUS_SECONDARY, true));
                        } else if (layout.equalsIgnoreCase("remind")) {
                            DisplayManager.getInstance().push(new ReminderScreen(SettingsManager.AUTOSTART_STATUS_SECONDARY));
                        }
                    } else {
                        // secondary Mcc check failed
                        SettingsManager.getInstance().setAutostartState(SettingsManager.AUTOSTART_STATUS_DONTSHOW);
                        // display error message
                        Alert al = new DismissAlert(StringTable.get(105), StringTable.get(30), null, null);
                        DisplayManager.getInstance().pushAlertWithForm(al, null);
                    }
                }
                
                // Setting DONTSHOW here stops the remind screen from being offered again on later
                // launches.
                if (showHomeScreen) {
                    // remind screen already shown, so don't show again
                    SettingsManager.getInstance().setAutostartState(SettingsManager.AUTOSTART_STATUS_DONTSHOW);

                    // check for pending message
                    processPendingMessages();
                }            
            } else if (autostartState == SettingsManager.AUTOSTART_STATUS_DONTSHOW) {
                // check for pending message
                processPendingMessages();
            }
        } else {
            // With autostart disabled, every launch only handles pending messages.
            processPendingMessages();
        }
        } catch (Exception e) {
            Alert alert = new Alert(StringTable.get(105), StringTable.get(27), null, AlertType.ERROR);
            DisplayManager.getInstance().pushAlert(alert);
        }
    }
    


    /**
     * Nothing is released on pause. Receivers and record stores stay open.
     */
    protected final void pauseApp() {
        // simply ignore pause events
    }
    


    /**
     * A quiet reminder is only set while a registration screen may still be due, and only if
     * ReminderScreen has not set its own.
     */
    protected final void destroyApp(boolean unconditional) {
        Log.write("[MyNokiaMIDlet.destroyApp]: MIDlet is closing");
        
        try {
        // set reminder if necessary
        byte autostartState = SettingsManager.getInstance().getAutostartState();
        if ((autostartState == SettingsManager.AUTOSTART_UNINITIALIZED) ||
            (autostartState == SettingsManager.AUTOSTART_STATUS_PRIMARY) ||
            (autostartState == SettingsManager.AUTOSTART_STATUS_SECONDARY)) {
            // only if no reminder has explicitly been set (e.g. via user interaction)
            if (!ReminderScreen.isReminderSet()) {
                // With the counter <= 1 this registers an alarm; otherwise it switches the state
                // to DONTSHOW.
                setQuietAutostartReminder();
            }
        }

        // free resources
        releaseResource();

        // stop the logger
        try {
            // The log is closed last so releaseResource can still write to it.
            Log.close();
        } catch (Exception e) {
            // ignore exception if logging can't be stopped
        }
        } catch (Exception e) {
            Alert alert = new Alert(StringTable.get(105), StringTable.get(27), null, AlertType.ERROR);
            DisplayManager.getInstance().pushAlert(alert);
        }
    }
    


    /**
     * Returns null until the constructor has run.
     */
    public static MyNokiaMIDlet getInstance() {
        return instance;
    }
    


    /**
     * Cleanup runs here because the platform does not call destroyApp when the MIDlet itself calls
     * notifyDestroyed.
     */
    public final void exitApp() {
        // shut down MIDlet
        destroyApp(true);
        
        // notify container
        notifyDestroyed();
    }
   

    
    /**
     * Returns a boolean value indicating if the MIDlet has been fully initialized and is ready.
     * 
     * @return  TRUE if MIDlet is ready to process data, FALSE otherwise
     */
    public final synchronized boolean isReady() {
        // Synchronized to pair with the writes of ready in processPendingMessages.
        return ready;
    }
    


    /**
     * Checks if a reply message has been received since the last launch and,
     * if this is the case, displays it. Otherwise the home screen is displayed.
     */
    private void processPendingMessages() {
        // ensure primary and secondary MCCs are available
        if (!PropertyManager.getInstance().hasMobileCodes()) {
            // Without mobile codes the method stops here, and ready stays false.
            Alert al = new DismissAlert(StringTable.get(105), StringTable.get(31), null, null);
            DisplayManager.getInstance().pushAlertWithForm(al, null);
            return;
        }

        // check for persistent connection
        String[] content = null;
        // A temporary connection is tried first. An IOException means it holds no message, and the
        // code falls through to the push registry.
        if (pushReceiver != null) {
            try {
                content = pushReceiver.subscribeSms();
            } catch (IOException e) {
                // no message available from temporary connection
            }
        }
        
        // check for reply message
        String payload;
        String sender;
        // content[0] is the payload and content[1] the sender.
        if (content != null) {
            payload = content[0];
            sender = content[1];
            
            // display reply message received at startup
            processIncomingMessage(payload, sender, 2);
        } else if (hasPushConnections()) {
            // listConnections(true) lists only connections with input waiting. Exactly one is
            // required; zero or several fall back to the error alert.
            String[] names = PushRegistry.listConnections(true);
            if ((names != null) && (names.length == 1)) {
                // get message, parse it and get reply message
                MessageConnection connection = null;
                TextMessage msg;
                try {
                    // open connection
                    connection = (MessageConnection)Connector.open(names[0]);
    
                    // get and handle message payload
                    Message message = connection.receive();
                    // Only text messages are handled. The communication timeout is reset only once
                    // a text message has actually been read.
                    if (message instanceof TextMessage) {
                        msg = (TextMessage)message;
                        
                        // reset communication timeout timer
                        SettingsManager.getInstance().setTimeoutStarted(SettingsManager.TIMEOUT_STOP);
                    } else {
                        // fall back to regular home screen
                        MiscUtils.closeMessageConnection(connection);
                        // On every exit path the connection is closed before startPushListener
                        // restarts the listener.
                        startPushListener(true);
                        Alert alert = new DismissAlert(StringTable.get(105), StringTable.get(25), null, AlertType.ERROR);
                        DisplayManager.getInstance().pushAlertWithForm(alert, null);
    
                        return;
                    }
                    
                    // close local resources immediately
                    MiscUtils.closeMessageConnection(connection);
                    startPushListener(true);
                } catch (IOException e) {
                    // fall back to regular home screen
                    MiscUtils.closeMessageConnection(connection);
                    startPushListener(true);
                    Alert alert = new DismissAlert(StringTable.get(105), StringTable.get(25), null, AlertType.ERROR);
                    DisplayManager.getInstance().pushAlertWithForm(alert, null);

                    return;
                }
                
                // parse message payload
                SignedMessage signedMessage;
                try {
                    // msg is assigned on every path that reaches here; all other paths return.
                    signedMessage = SignedMessage.parse(msg.getPayloadText(), msg.getAddress());
                } catch (ConfigException e) {
                    Alert alert = new DismissAlert(StringTable.get(105), e.getMessage(), null, AlertType.ERROR);
                    DisplayManager.getInstance().pushAlertWithForm(alert, null);
                    return;
                }
                
                // persist signed message
                ReplyMessageStorage.getInstance().addReplyMessage(signedMessage);
                
                // display reply message received at startup
                MessageActionForm processingForm = new MessageActionForm(signedMessage, 2);
                DisplayManager.getInstance().push(processingForm);

                // mark push listener as up and running
                synchronized (this) {
                    // On this path ready becomes true only after the startup message is on screen.
                    ready = true;
                }
            } else {
                // fall back to regular home screen startup
                startPushListener(true);
                // Zero or several connections with pending input start the listener and show the
                // same error alert as a failed read.
                Alert alert = new DismissAlert(StringTable.get(105), StringTable.get(25), null, AlertType.ERROR);
                DisplayManager.getInstance().pushAlertWithForm(alert, null);
            }
        } else {
            // run availability check if configured
            if (ConfigurationManager.getInstance().isManualStartAvailabilityCheck()) {
                // A manual launch runs the full check (not primary MCC only) with progress. On
                // failure the home screen is not shown and ready stays false.
                if (!performAvailabilityCheck(false, true)) {
                    Alert alert = new DismissAlert(StringTable.get(105), StringTable.get(30), null, null);
                    DisplayManager.getInstance().pushAlertWithForm(alert, null);
                    return;
                }
            }
            
            // launch home screen instead
            showHomeScreen();

            // mark push listener as up and running
            if (pushReceiver == null) {
                // With a temporary connection present, ready is not set on this path.
                synchronized (this) {
                    ready = true;
                }
            }
        }
    }



    /**
     * True if any registered push connection has input waiting.
     */
    private static boolean hasPushConnections() {
        String[] names = PushRegistry.listConnections(true);
        if ((names != null) && (names.length > 0)) {
            return true;
        } else {
            return false;
        }
    }



    /**
     * Synchronized on instance so a message from the receiver thread and one handled at startup do
     * not interleave; instance must be non-null. The state argument is 1 for messages received
     * while running and 2 for messages handled at startup.
     */
    private static void processIncomingMessage(String payload, String sender, int state) {
        synchronized (instance) {
            // reset communication timeout timer
            SettingsManager.getInstance().setTimeoutStarted(SettingsManager.TIMEOUT_STOP);

            // parse message payload
            SignedMessage signedMessage;
            try {
                signedMessage = SignedMessage.parse(payload, sender);
            } catch (ConfigException e) {
                Alert alert = new DismissAlert(StringTable.get(105), e.getMessage(), null, AlertType.ERROR);
                DisplayManager.getInstance().pushAlertWithForm(alert, null);
                return;
            }
            
            // manage sign-up state within application
            if (signedMessage instanceof StatusMessage) {
                // A StatusMessage sets the sign-up state to 2 and a StatusResponse sets it to 0.
                // Other message types leave it unchanged.
                SettingsManager.getInstance().setSignUpState((byte) 2);
            } else if (signedMessage instanceof StatusResponse) {
                SettingsManager.getInstance().setSignUpState((byte) 0);
            }
            
            // persist signed message
            ReplyMessageStorage.getInstance().addReplyMessage(signedMessage);
            
            // display reply message
            MessageActionForm processingForm = new MessageActionForm(signedMessage, state);
            DisplayManager.getInstance().push(processingForm);
        }
    }



    /**
     * The result is computed before the progress alert appears; the alert only delays the return
     * until it notifies itself. An interrupt is logged, and the result is returned anyway.
     */
    private boolean performAvailabilityCheck(boolean checkPrimaryMcc, boolean displayProgress) {
        boolean result = false;
        
        // check which mode to use
        if (checkPrimaryMcc) {
            // check primary MCC only
            result = AvailabilityChecker.isPrimaryMcc();
        } else {
            // perform full availability check
            result = AvailabilityChecker.isAvailable();
        }

        if (displayProgress) {
            ProgressAlert progressAlert = new ProgressAlert();
            DisplayManager.getInstance().pushAlertWithForm(progressAlert, null);
            // wait() must run while holding the monitor of the same object, or it throws
            // IllegalMonitorStateException.
            synchronized (progressAlert) {
                try {
                    // block until check has finished
                    progressAlert.wait();
                } catch (InterruptedException e) {
                    Logger.getInstance().error(getClass().getName(), "performAvailabilityCheck(boolean)", e.getMessage());
                }
             }
        }
        Log.write("[MyNokiaMIDlet.performAvailabilityCheck]: availability check="+result);

        return result;
    }
    


    private void initDisplayManager() {
        // init display manager with successfully created display instance
        DisplayManager.getInstance().init(Display.getDisplay(this));
    }
    


    /**
     * If SmsNotificationConnection.create throws, there is no temporary connection. Only in that
     * case are the listener, the alarm and the reply format set up.
     */
    private void initPushListener() {
        // check presence of temporary connection
        try {
            pushReceiver = SmsNotificationConnection.create(this);
        } catch (Exception e) {
            // no temporary connection, so set up permanent connection process
            if (!hasPushConnections()) {
                // initialize reply-message listener
                startPushListener(false);
            }

            // register alarm for this MIDlet
            try {
                // Registered with time 0L. A failure is only logged.
                PushRegistry.registerAlarm("control.MyNokiaMIDlet", 0L);
            } catch (Exception e2) {
                Logger.getInstance().error(getClass().getName(), "startApp(int)", e2.getMessage());
            }

            // set reply message format
            SettingsManager.getInstance().setReplyMessageFormat(SettingsManager.REPLY_FORMAT_AUTOMATIC);
        }
    }
    


    /**
     * Exactly one registered connection is required; otherwise no listener is created. initLater
     * is passed to the receiver unchanged.
     */
    private void startPushListener(boolean initLater) {
        // initialize reply-message listener
        String[] names = PushRegistry.listConnections(false);
        if ((names != null) && (names.length == 1)) {
            pushListener = new ReplyMessageReceiver(names[0], initLater);
            pushListener.start();
        }
    }
    


    /**
     * The screen is pushed before its thread starts, so it is visible while the thread runs. The
     * caller blocks until the screen notifies on itself.
     */
    private void displaySplashScreen() {
        // display splash screen and block until it has finished
        SplashScreen splashScreen = new SplashScreen();
        DisplayManager.getInstance().push(splashScreen);
        new Thread(splashScreen).start();
        synchronized (splashScreen) {
            try {
                splashScreen.wait();
            } catch (InterruptedException e) {
                Logger.getInstance().error(getClass().getName(), "displaySplashScreen()", e.getMessage());
            }
        }
    }
    


    /**
     * Blocks the calling thread for getOperatorHelloDuration milliseconds, then pops the screen.
     * An interrupt only shortens the wait.
     */
    private void showSplash() {
        // display status screen
        StatusForm statusForm = new StatusForm();
        DisplayManager.getInstance().push(statusForm);

        // wait a given amount of time
        try {
            Thread.sleep(ConfigurationManager.getInstance().getOperatorHelloDuration());
        } catch (InterruptedException e) {
            Logger.getInstance().warn(getClass().getName(), "run()", "Sleep interrupted");
        }

        // remove status screen again
        DisplayManager.getInstance().pop();
    }
    
    

    /**
     * Returns true only when both the promotion text and the icon are configured. The caller uses
     * the result to choose between exiting and showing an alert.
     */
    private boolean showAdvertisement() {
        // show promotion advertisement if configured
        ConfigurationManager ccm = ConfigurationManager.getInstance();
        if ((ccm.getPromotionText() != null) && (ccm.getPromotionIcon() != null)) {
            // display advertisement screen
            OperatorInfoForm operatorInfoForm = new OperatorInfoForm();
            DisplayManager.getInstance().push(operatorInfoForm);
    
            // wait a given amount of time
            try {
                Thread.sleep(ccm.getPromotionDuration());
            } catch (InterruptedException e) {
                Logger.getInstance().warn(getClass().getName(), "run()", "Sleep interrupted");
            }
    
            // remove advertisement screen again
            DisplayManager.getInstance().pop();
                
            return true;
        } else {
            return false;
        }
    }
    

    
    /**
     * Same show, sleep and pop pattern as the advertisement, using the promotion duration.
     */
    private void showOperatorPromotion() {
        Log.write("[MyNokiaMIDlet.showOperatorPromotionForm]: show operator promotion ");
        
        if (ConfigurationManager.getInstance().hasOperatorPromotion()) {
            // display optional operator promotion
            DeviceInfoForm promotionForm = new DeviceInfoForm();
            DisplayManager.getInstance().push(promotionForm);
            
            // wait a given amount of time
            try {
                Thread.sleep(ConfigurationManager.getInstance().getPromotionDuration());
            } catch (InterruptedException e) {
                Logger.getInstance().warn(getClass().getName(), "run()", "Sleep interrupted");
            }

            // remove promotion screen again
            DisplayManager.getInstance().pop();
        }
    }



    /**
     * MainMenu is pushed without display so it stays beneath a pending message form. When nothing
     * is pending, it becomes the visible screen.
     */
    private static void showHomeScreen() {
        // display MainMenu as base layer for interaction
        MainMenu mainMenu = new MainMenu();
        DisplayManager.getInstance().pushWithoutDisplay(mainMenu);

        // display any pending messages (if any and first action when doing a MIDlet launch)
        SignedMessage signedMessage = ReplyMessageStorage.getInstance().getLastPendingMessage();
        if (signedMessage != null) {
            // display reply message
            MessageActionForm processingForm = new MessageActionForm(signedMessage, 1);
            DisplayManager.getInstance().push(processingForm);
        } else {
            // display home screen
            DisplayManager.getInstance().displayTopDisplayable();
        }
    }



    /**
     * The settings and reply stores are closed before the receivers and the connection layer are
     * shut down.
     */
    private void releaseResource() {
        Log.write("[MyNokiaMIDlet.releaseResource]: releasing resource");
        
        // persist settings
        SettingsManager.getInstance().close();
        
        // persist incoming reply messages
        ReplyMessageStorage.getInstance().close();       

        // free push listener resource
        if (pushReceiver != null) {
            pushReceiver.close();
        }
        if (pushListener != null) {
            pushListener.stopReceiving();
        }
        
        // close comm layer
        AccountConnection.close();
        AccountConnection.disconnect();
    }



    /**
     * Handles a reply message received while the application is running.
     * 
     * @param payload  The message payload
     * @param sender  The sender address of the message
     */
    final public void onSms(String sender, String payload) {
        // State 1 marks a message that arrived while running.
        processIncomingMessage(payload, sender, 1); 
    }
    


    /**
     * File and comm logging failures are caught separately, so one failing does not stop the
     * other. Comm logging is only ever switched on here, never off.
     */
    private void initLogging() {
        try {
            if (isAppPropertyEnabled("logfile", false)) {
                Log.setFileLogging(true, "MyNokia");
            } else {
                Log.setFileLogging(false, "MyNokia");
            }
        } catch(Exception e) {
            Log.writeError("[MyNokiaMIDlet.enabledLogging] Failed to initialize file logger", e);
        }
        try {
            if (isAppPropertyEnabled("logcomm", false)) {
                Log.setCommLogging(true, "USB1");
            }
        } catch (Exception e) {
            Log.write("[MyNokiaMIDlet.enabledLogging]  error enabling comm logging");
        }
        if (isAppPropertyEnabled("logsysout", false)) {
            Log.setConsoleLogging(true);
        } else {
            Log.setConsoleLogging(false);
        }
    }
    
    

    /**
     * Reads a property defined in the JAD file and tests if its value is <code>enabled</code>.
     * 
     * @param key  The string name of the key.
     * @param accept  Unused flag.
     * 
     * @return  <code>true</code> if property is set to <code>enabled</code>, <code>false</code> otherwise
     */
    private boolean isAppPropertyEnabled(String key, final boolean accept) {
        // get property from JAD file
        String value = this.getAppProperty(key);
        // A missing property counts as disabled. Only the value "enabled", compared
        // case-insensitively, returns true.
        if (value == null) return false;
        
        if (value.equalsIgnoreCase("enabled")) return true;
        
        return false;
    }
    
    

    /**
     * Both the mobile codes and the SMS center are required. On failure a quiet reminder is set
     * and an alert is shown.
     */
    private boolean checkPrerequisites() {
        // ensure required information is available
        if (PropertyManager.getInstance().hasMobileCodes() && PropertyManager.hasSmsCenter()) {
            return true;
        }

        // set silent reminder for later usage
        setQuietAutostartReminder();
        
        // display error message
        Alert al = new DismissAlert(StringTable.get(105), StringTable.get(31), null, null);
        DisplayManager.getInstance().pushAlertWithForm(al, null);

        return false;
    }
    
    

    /**
     * Only applies when autostart-once is configured. With the counter <= 1, an alarm is
     * registered at the current time plus the registration delay (delay mode) or the remind
     * duration, in milliseconds. For example, a delay of 3600000 schedules the alarm one hour
     * ahead. With a higher counter the state becomes DONTSHOW.
     */
    private static void setQuietAutostartReminder() {
        if (!ConfigurationManager.getInstance().isAutoStartOnce()) return;

        if (SettingsManager.getInstance().getAutostartCounter() <= 1) {
            try {
                if (ConfigurationManager.getInstance().isRegistrationDelayForMcc()) {
                    Log.write("[MyNokiaMIDlet.setQuietAutostartReminder]: silent reminder is set, duration = " + ConfigurationManager.getInstance().getRegistrationDelay());
                    
                    // register alarm for processing late registration screens
                    PushRegistry.registerAlarm("control.MyNokiaMIDlet", MiscUtils.currentTimeMillis() + ConfigurationManager.getInstance().getRegistrationDelay());
                } else {
                    // register alarm for the reminder
                    PushRegistry.registerAlarm("control.MyNokiaMIDlet", MiscUtils.currentTimeMillis() + ConfigurationManager.getInstance().getRemindDuration());
                }
            } catch (Exception e) {
                // ignore failed alarm registration
            }
        } else {
            SettingsManager.getInstance().setAutostartState(SettingsManager.AUTOSTART_STATUS_DONTSHOW);
        }
    }
}
