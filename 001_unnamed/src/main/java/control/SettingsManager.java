package control;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.Logger;

/**
 * Manages the persistent storage of application settings within the MIDlet's
 * local microdatabase.
 */
public final class SettingsManager extends RecordStoreAccess {
    /**
     * Autostart states stored as the byte in record 1. Changing these values changes the meaning
     * of records already stored.
     */
    public static final byte AUTOSTART_UNINITIALIZED = (byte)0x00;
    
    public static final byte AUTOSTART_STATUS_PRIMARY = (byte)0x01;
    
    public static final byte AUTOSTART_STATUS_SECONDARY = (byte)0x02;

    public static final byte AUTOSTART_STATUS_DONTSHOW = (byte)0x03;
    
    public static final byte REMIND_NOT_SHOWN = (byte)0x00;

    public static final byte REMIND_SHOWN_SECONDARY = (byte)0x02;

    public static final byte REPLY_FORMAT_UNINITIALIZED = (byte)0x00;
    
    public static final byte REPLY_FORMAT_AUTOMATIC = (byte)0x01;


    /**
     * Sentinel meaning no communication timeout is running.
     */
    public static final long TIMEOUT_STOP = -1;
    
    
    /** Singleton instance of <code>SettingsManager</code> */
    private static final SettingsManager instance = new SettingsManager();
    
    /** Handle to persistent inventory */
    private RecordStore recordStore = null;
    
    /** State of auto-start feature managing MCC availability */
    private byte autostartState = AUTOSTART_UNINITIALIZED;
    
    /** Counter measuring number of times an autostart has been triggered */
    private int autostartCounter = 0;
    
    /** Point in time when a communication timeout has been started */
    private long timeoutStarted = TIMEOUT_STOP;
    
    /** Text setting stored in record 4 */ 
    private String extraText = "";

    /** Current sign-up state */
    private byte signUpState = 0;

    /** Flag indicating if the registration has been accepted */
    private boolean registrationAccepted = false;

    /** Format used for reply messages */
    private byte replyMessageFormat = REPLY_FORMAT_UNINITIALIZED;

    /** State of the remind screen display */
    private byte remindShown = REMIND_NOT_SHOWN;


    
    /**
     * Creates a new instance of <code>SettingsManager</code>.
     */
    private SettingsManager() {
        
    }



    /**
     * Returns the singleton instance of <code>SettingsManager</code>.
     * 
     * @return  An initialized instance of <code>SettingsManager</code>
     */
    public static SettingsManager getInstance() {
        return instance;
    }



    /**
     * Initializes the <code>SettingsManager</code> by locating, loading, creating
     * the persistent store and initializing the member fields of the singleton.
     */
    public void init() {
        // try to open store and create if necessary
        try {
            // RMS assigns record IDs from 1 in the order records are added. The eight default
            // writes below therefore become records 1 to 8, and every read and setter uses those
            // fixed IDs. Reordering or inserting a write changes which field each ID holds.
            recordStore = RecordStore.openRecordStore("settings", true);
            
            // initialize settings as necessary
            synchronized (this) {
                // An empty store means first run; defaults are written instead of read.
                if (recordStore.getNumRecords() == 0) {
                    // fill store with default values
                    writeByte(recordStore, -1, true, autostartState);
                    writeInt(recordStore, -1, true, autostartCounter);
                    writeLong(recordStore, -1, true, timeoutStarted);
                    writeString(recordStore, -1, true, extraText);
                    writeByte(recordStore, -1, true, signUpState);
                    writeBoolean(recordStore, -1, true, registrationAccepted);
                    writeByte(recordStore, -1, true, replyMessageFormat);
                    writeByte(recordStore, -1, true, remindShown);
                } else {
                    // load data from data store
                    autostartState = readByte(recordStore, 1);
                    autostartCounter = readInt(recordStore, 2);
                    timeoutStarted = readLong(recordStore, 3);
                    extraText = readString(recordStore, 4);
                    signUpState = readByte(recordStore, 5);
                    registrationAccepted = readBoolean(recordStore, 6);
                    replyMessageFormat = readByte(recordStore, 7);
                    remindShown = readByte(recordStore, 8);
                }
            }
       
            // log success
            Logger.getInstance().debug(getClass().getName(), "init()", "'SettingsManager' initialized");
        } catch (RecordStoreFullException e) {
            // On any store failure the fields keep their in-memory defaults.
            Logger.getInstance().error(getClass().getName(), "init()", e.getMessage());
        } catch (RecordStoreNotFoundException e) {
            Logger.getInstance().error(getClass().getName(), "init()", e.getMessage());
        } catch (RecordStoreException e) {
            Logger.getInstance().error(getClass().getName(), "init()", e.getMessage());
        }
    }



    /**
     * Frees all internal resources held by the <code>SettingsManager</code> instance
     * and persists its current state in the local database.
     */
    public void close() {
        // return is nothing can be closed
        if (recordStore == null) return;
        
        // close the record storage
        try {
            // Nothing is written here; each setter writes its record as soon as it is called.
            recordStore.closeRecordStore();
            
            // log success
            Logger.getInstance().debug(getClass().getName(), "close()", "'SettingsManager' closed");
        } catch (RecordStoreNotOpenException e) {
            Logger.getInstance().error(getClass().getName(), "close()", e.getMessage());
        } catch (RecordStoreException e) {
            Logger.getInstance().error(getClass().getName(), "close()", e.getMessage());
        }
    }



    /**
     * The field is updated before the write, so the in-memory value changes even when the write
     * fails. A failed write is only logged.
     */
    public synchronized void setAutostartState(byte autostartState) {
        // store new value
        this.autostartState = autostartState;
        if (writeByte(recordStore, 1, false, autostartState)) {
            // log success
            Logger.getInstance().debug(getClass().getName(), "setAutostartState(byte)", "'autostartState' set to '" + autostartState + "'");
        } else {
            Logger.getInstance().error(getClass().getName(), "setAutostartState(byte)", "'autostartState' not set");
        }
    }



    public synchronized byte getAutostartState() {
        return autostartState;
    }
    
    
    
    /**
     * The counter is persisted in record 2 on every increment.
     */
    public synchronized void increaseAutostartCounter() {
        // update value
        this.autostartCounter++;

        // store value
        if (writeInt(recordStore, 2, false, autostartCounter)) {
            // log success
            Logger.getInstance().debug(getClass().getName(), "increaseAutostartCounter()", "'autostartCounter' set to '" + autostartCounter + "'");
        } else {
            Logger.getInstance().error(getClass().getName(), "increaseAutostartCounter()", "'autostartCounter' not set");
        }
    }
    

    
    public synchronized int getAutostartCounter() {
        return autostartCounter;
    }
    
    

    /**
     * TIMEOUT_STOP (-1) clears the timeout, both in memory and in record 3.
     */
    public synchronized void setTimeoutStarted(long timeoutStarted) {
        // store new value
        this.timeoutStarted = timeoutStarted;
        if (writeLong(recordStore, 3, false, timeoutStarted)) {
            // log success
            Logger.getInstance().debug(getClass().getName(), "setTimeoutStarted(long)", "'timeoutStarted' set to '" + timeoutStarted + "'");
        } else {
            Logger.getInstance().error(getClass().getName(), "setTimeoutStarted(long)", "'timeoutStart' not set");
        }
    }



    public synchronized long getTimeoutStarted() {
        return timeoutStarted;
    }
    
    

    /**
     * Record 5 holds the sign-up state.
     */
    public synchronized void setSignUpState(byte state) {
        // store new value
        this.signUpState = state;
        if (writeByte(recordStore, 5, false, state)) {
            // log success
            Logger.getInstance().debug(getClass().getName(), "setSignUpState(byte)", "'signUpState' set to '" + state + "'");
        } else {
            Logger.getInstance().error(getClass().getName(), "setSignUpState(byte)", "'signUpState' not set");
        }
    }



    public synchronized void setRegistrationAccepted(boolean state) {
        // store new value
        this.registrationAccepted = true;
        if (writeBoolean(recordStore, 6, false, true)) {
            // log success
            Logger.getInstance().debug(getClass().getName(), "setRegistrationAccepted(boolean)", "'registrationAccepted' set to '" + true + "'");
        } else {
            Logger.getInstance().error(getClass().getName(), "setRegistrationAccepted(boolean)", "'registrationAccepted' not set");
        }
    }



    public synchronized boolean isRegistrationAccepted() {
        return registrationAccepted;
    }
    
    

    public synchronized void setReplyMessageFormat(byte format) {
        // store new value
        this.replyMessageFormat = REPLY_FORMAT_AUTOMATIC;
        if (writeByte(recordStore, 7, false, REPLY_FORMAT_AUTOMATIC)) {
            // log success
            Logger.getInstance().debug(getClass().getName(), "setReplyMessageFormat(byte)", "'replyMessageFormat' set to '" + REPLY_FORMAT_AUTOMATIC + "'");
        } else {
            Logger.getInstance().error(getClass().getName(), "setReplyMessageFormat(byte)", "'replyMessageFormat' not set");
        }
    }



    public synchronized byte getReplyMessageFormat() {
        return replyMessageFormat;
    }

   
   
    /**
     * Record 8 holds the remind state.
     */
    public synchronized void setRemindShown(byte state) {
        // store new value
        this.remindShown = state;
        if (writeByte(recordStore, 8, false, remindShown)) {
            // log success
            Logger.getInstance().debug(getClass().getName(), "setRemindShown(byte)", "'remindShown' set to '" + remindShown + "'");
        } else {
            Logger.getInstance().error(getClass().getName(), "setRemindShown(byte)", "'remindShown' not set");
        }
    }

    
    
    public synchronized byte getRemindShown() {
        return remindShown;
    }
}
