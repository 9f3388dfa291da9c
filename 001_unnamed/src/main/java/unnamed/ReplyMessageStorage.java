/*
 * Keeps the app's reply messages in a Vector mirrored to an RMS record store named inbox, through
 * one eager singleton. load must run first: it opens or creates the store and rebuilds the list
 * from stored records in TimestampComparator order. Add, delete and commit then rewrite the whole
 * store from the list and notify observers. Each record starts with a tag byte, 0 for
 * StatusMessage and 1 for StatusResponse, and records with other tags are skipped. Store errors
 * are logged, not thrown.
 */
package unnamed;

import control.RecordStoreAccess;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class ReplyMessageStorage extends RecordStoreAccess {
    /**
     * Calling load again adds only the messages that contains, which relies on equals, does not
     * already find in the list.
     */
    public final void load() {
        try {
            recordStore = RecordStore.openRecordStore("inbox", true);
            RecordEnumeration enumId = recordStore.enumerateRecords(null, new TimestampComparator(this), true);
            while (enumId.hasNextElement()) {
                byte[] bytes = enumId.nextRecord();
                SignedMessage tempMsg = null;
                // A null or empty record leaves tempMsg null and is skipped, as is any unknown
                // tag.
                if (bytes != null && bytes.length != 0)
                    switch (bytes[0]) {
                        case 0: // '\0'
                            tempMsg = new StatusMessage();
                            break;

                        case 1: // '\001'
                            tempMsg = new StatusResponse();
                            break;

                        default:
                            tempMsg = null;
                            break;
                    }
                if (tempMsg != null) {
                    // The stream starts at the tag byte, so readFrom reads the tag as well.
                    ByteArrayInputStream byteArrIS = new ByteArrayInputStream(bytes);
                    DataInputStream dataIS = new DataInputStream(byteArrIS);
                    tempMsg.readFrom(dataIS);
                }
                if (tempMsg != null && !replyMessages.contains(tempMsg))
                    replyMessages.addElement(tempMsg);
            }
            Logger.getInstance().debug(getClass().getName(), "init()", "'ReplyMessageStorage' initialized");
        } catch (RecordStoreFullException rsfExp) {
            Logger.getInstance().error(getClass().getName(), "init()", rsfExp.getMessage());
        } catch (RecordStoreNotFoundException rsnfExp) {
            Logger.getInstance().error(getClass().getName(), "init()", rsnfExp.getMessage());
        } catch (RecordStoreException rsExp) {
            Logger.getInstance().error(getClass().getName(), "init()", rsExp.getMessage());
        }
    }

    public final void close() {
        // Does nothing before load has opened a store.
        if (recordStore == null)
            return;
        try {
            recordStore.closeRecordStore();
            Logger.getInstance().debug(getClass().getName(), "close()", "'ReplyMessageStorage' closed");
        } catch (RecordStoreNotOpenException rsnoExp) {
            Logger.getInstance().error(getClass().getName(), "close()", rsnoExp.getMessage());
        } catch (RecordStoreException rsExp) {
            Logger.getInstance().error(getClass().getName(), "close()", rsExp.getMessage());
        }
    }

    /**
     * Appends without the duplicate check that load uses, then rewrites the whole store.
     */
    public final synchronized void addReplyMessage(SignedMessage aMessage) {
        if (aMessage == null)
            return;
        replyMessages.addElement(aMessage);
        updateRecordStore();
        if (aMessage instanceof StatusMessage) {
            Logger.getInstance().info(getClass().getName(), "addReplyMessage(ReplyMessage)", "Reply subscription message added to persistent storage");
        } else if (aMessage instanceof StatusResponse) {
            Logger.getInstance().info(getClass().getName(), "addReplyMessage(ReplyMessage)", "Reply unsubscription message added to persistent storage");
        }
    }

    /**
     * Removal uses equals through Vector.removeElement and takes the first match; the store is
     * rewritten only when something was removed, and the result says whether it was.
     */
    public final synchronized boolean deleteReplyMessage(SignedMessage aMessage) {
        if (aMessage == null)
            return false;
        boolean bDeletedFlag = false;
        bDeletedFlag = replyMessages.removeElement(aMessage);
        if (bDeletedFlag) {
            updateRecordStore();
            if (aMessage instanceof StatusMessage) {
                Logger.getInstance().info(getClass().getName(), "deleteReplyMessage(ReplyMessage)", "Reply subscription message deleted from persistent storage");
            } else if (aMessage instanceof StatusResponse) {
                Logger.getInstance().info(getClass().getName(), "deleteReplyMessage(ReplyMessage)", "Reply unsubscription message deleted from persistent storage");
            }
        }
        return bDeletedFlag;
    }

    /**
     * Rewrites the store from the list without changing the list, so edits made to the messages or
     * to the Vector from getReplyMessages get saved.
     */
    public final synchronized void commit() {
        updateRecordStore();
    }

    /**
     * Returns the live list, not a copy; callers who change it share it with this storage and work
     * outside this object's lock afterwards.
     */
    public final synchronized Vector getReplyMessages() {
        return replyMessages;
    }

    public final synchronized int getReplyMessageCount() {
        return replyMessages.size();
    }

    /**
     * Scans from the end, so it returns the unread message nearest the end of the list, or null
     * when the list is empty or every message is read.
     */
    public final synchronized SignedMessage getLastPendingMessage() {
        if (replyMessages.size() == 0)
            return null;
        SignedMessage message = null;
        for (int index = replyMessages.size() - 1; index >= 0; index--) {
            message = (SignedMessage) replyMessages.elementAt(index);
            if (!message.isRead())
                return message;
        }

        return null;
    }

    public static ReplyMessageStorage getInstance() {
        return instance;
    }

    /**
     * Private: getInstance returns the one instance created with the class.
     */
    private ReplyMessageStorage() {
        recordStore = null;
        replyMessages = new Vector();
    }

    /**
     * Full rewrite: every existing record is deleted and each message is written back as a new
     * record. The records to delete are listed once, not kept updated while they are deleted.
     */
    private void updateRecordStore() {
        try {
            RecordEnumeration enumId = recordStore.enumerateRecords(null, null, false);
            while (enumId.hasNextElement())
                recordStore.deleteRecord(enumId.nextRecordId());
            ByteArrayOutputStream byteArrOS = new ByteArrayOutputStream();
            DataOutputStream dataOS = new DataOutputStream(byteArrOS);
            for (Enumeration enumMsg = replyMessages.elements(); enumMsg.hasMoreElements();) {
                // The buffer is reset before each message so every record holds the bytes of
                // exactly one message; dataOS writes straight into byteArrOS.
                byteArrOS.flush();
                byteArrOS.reset();
                SignedMessage message = null;
                message = (SignedMessage) enumMsg.nextElement();
                message.writeTo(dataOS);
                writeRecord(recordStore, -1, true, byteArrOS.toByteArray());
            }

            // Observers are notified only after every message was written; an exception skips the
            // notification, and the in-memory list keeps its change even when the store write
            // fails.
            notifyObservers();
        } catch (RecordStoreException rsExp) {
            Logger.getInstance().error(getClass().getName(), "updateRecordStore()", rsExp.getMessage());
        } catch (IOException ioExp) {
            Logger.getInstance().error(getClass().getName(), "updateRecordStore()", ioExp.getMessage());
        }
    }

    private static final ReplyMessageStorage instance = new ReplyMessageStorage();
    private RecordStore recordStore;
    private Vector replyMessages;
}
