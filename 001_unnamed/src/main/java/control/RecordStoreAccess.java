/*
 * Typed helpers for subclasses that keep values in an RMS record store. Each read fetches one
 * record by id and converts its bytes with MiscUtils, and each write converts a value to bytes and
 * then either appends a record or overwrites an existing one. Failures never propagate: they are
 * logged through Logger, reads return a fixed fallback value and writes return false. The store is
 * passed in on every call, and this class never opens or closes it.
 */
package control;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.Logger;
import unnamed.MiscUtils;
import unnamed.Observable;

public abstract class RecordStoreAccess extends Observable {

    /**
     * Methods for reading and writing data from/to RMS.
     */
    protected final boolean readBoolean(RecordStore recordStore, int id) {
        // A failed read returns false, which cannot be told apart from a stored false.
        byte[] record = readRecord(recordStore, id);
        if (record == null) {
            return false;
        }
        return MiscUtils.bytesToBoolean(record);
    }

    protected final boolean writeBoolean(RecordStore recordStore, int id,
            boolean addNew, boolean val) {
        return writeRecord(recordStore, id, addNew,
                MiscUtils.booleanToBytes(val));
    }

    /**
     * Failure returns -1, the same as a stored byte of -1.
     */
    protected final byte readByte(RecordStore recordStore, int id) {
        byte[] record = readRecord(recordStore, id);
        if (record == null) {
            return -1;
        }
        return MiscUtils.bytesToByte(record);
    }

    protected final boolean writeByte(RecordStore recordStore, int id,
            boolean addNew, byte val) {
        return writeRecord(recordStore, id, addNew, MiscUtils.byteToBytes(val));
    }

    /**
     * Failure returns -1, so a stored -1 looks the same as a missing or unreadable record.
     */
    protected final int readInt(RecordStore recordStore, int id) {
        byte[] record = readRecord(recordStore, id);
        if (record == null) {
            return -1;
        }
        return MiscUtils.bytesToInt(record);
    }

    protected final boolean writeInt(RecordStore recordStore, int id,
            boolean addNew, int val) {
        return writeRecord(recordStore, id, addNew, MiscUtils.intToBytes(val));
    }

    /**
     * Same -1 fallback as the int reader.
     */
    protected final long readLong(RecordStore recordStore, int id) {
        byte[] record = readRecord(recordStore, id);
        if (record == null) {
            return -1;
        }
        return MiscUtils.bytesToLong(record);
    }

    protected final boolean writeLong(RecordStore recordStore, int id,
            boolean addNew, long val) {
        return writeRecord(recordStore, id, addNew, MiscUtils.longToBytes(val));
    }

    protected final String readString(RecordStore recordStore, int id) {
        byte[] record = readRecord(recordStore, id);
        // A failed read returns "", the same as a stored empty string.
        if (record == null) {
            return "";
        }
        return MiscUtils.bytesToString(record);
    }

    protected final boolean writeString(RecordStore recordStore, int id,
            boolean addNew, String val) {
        return writeRecord(recordStore, id, addNew,
                MiscUtils.stringToBytes(val));
    }

    /**
     * Returns null for a null store or for any record-store exception. RecordStore.getRecord also
     * returns null for a record with no data, so all three cases reach the caller's fallback
     * value.
     */
    private byte[] readRecord(RecordStore recordStore, int id) {
        if (recordStore == null) {
            Logger.getInstance().error(getClass().getName(),
                    "readRecord(RecordStore, int)", "Record store is null");
            return null;
        }
        try {
            // The subclasses are caught before RecordStoreException because Java rejects a catch
            // clause for a subclass placed after one for its superclass; every branch only logs
            // the message.
            return recordStore.getRecord(id);
        } catch (RecordStoreNotOpenException e) {
            Logger.getInstance().error(getClass().getName(),
                    "readRecord(RecordStore, int)", e.getMessage());
        } catch (InvalidRecordIDException e) {
            Logger.getInstance().error(getClass().getName(),
                    "readRecord(RecordStore, int)", e.getMessage());
        } catch (RecordStoreException e) {
            Logger.getInstance().error(getClass().getName(),
                    "readRecord(RecordStore, int)", e.getMessage());
        }
        return null;
    }

    /**
     * Adds the data as a new record when addNew is true, otherwise
     * overwrites the record with the given id.
     */
    protected final boolean writeRecord(RecordStore recordStore, int id,
            boolean addNew, byte[] data) {
        if (recordStore == null) {
            Logger.getInstance().error(getClass().getName(),
                    "writeRecord(RecordStore, int, boolean, byte[])",
                    "Record store is null");
            return false;
        }
        // Null data is rejected before the store is touched, so nothing is written.
        if (data == null) {
            Logger.getInstance()
                    .error(getClass().getName(),
                            "writeRecord(RecordStore, int, boolean, byte[])",
                            "Record is null");
            return false;
        }

        try {
            // With addNew, the id argument is ignored and the store assigns the new record's id.
            // Without it, the record with that id has to exist already; otherwise
            // InvalidRecordIDException is logged and false is returned.
            if (addNew) {
                recordStore.addRecord(data, 0, data.length);
            } else {
                recordStore.setRecord(id, data, 0, data.length);
            }
            return true;
        } catch (RecordStoreNotOpenException e) {
            Logger.getInstance().error(getClass().getName(),
                    "writeRecord(RecordStore, int, boolean, byte[])",
                    e.getMessage());
        } catch (InvalidRecordIDException e) {
            Logger.getInstance().error(getClass().getName(),
                    "writeRecord(RecordStore, int, boolean, byte[])",
                    e.getMessage());
        } catch (RecordStoreFullException e) {
            // A full store is logged and reported only as false, the same as every other failure.
            Logger.getInstance().error(getClass().getName(),
                    "writeRecord(RecordStore, int, boolean, byte[])",
                    e.getMessage());
        } catch (RecordStoreException e) {
            Logger.getInstance().error(getClass().getName(),
                    "writeRecord(RecordStore, int, boolean, byte[])",
                    e.getMessage());
        }
        return false;
    }
}
