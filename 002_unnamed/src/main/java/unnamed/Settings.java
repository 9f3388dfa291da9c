/*
 * Keeps the app's settings in record 1 of the "settings" record store and reads the phone's
 * network and screen. The constructor loads that record through readState; on first run it fills
 * the fields from app properties instead, and a failed read deletes the store. setSelectedItem and
 * setServiceIds write every field back through writeState, whose field order readState must
 * mirror. The current network's MCCs are read once, on first use, and compared with the pair
 * stored at the last save to tell whether they changed.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import com.nokia.mid.appl.isuite.AppController;

public final class Settings {

    /**
     * The MCC pair read from the stored record, which is the current pair at the last save; zero
     * when nothing was stored.
     */
    private int lastMcc1 = 0;
    private int lastMcc2 = 0;
    /**
     * The current network's MCCs, ordered so that mcc1 is never below mcc2; zero means unknown or
     * no second network id.
     */
    private int mcc1 = 0;
    private int mcc2 = 0;
    private int selectedItem = -1;
    private int debugLevel = 0;
    private int debugTarget = 0;
    /**
     * Ids saved through setServiceIds. readState rejects a stored count larger than
     * ModuleManager.moduleIds.length.
     */
    private int[] serviceIds;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private boolean mccLoaded = false;
    private boolean background = false;
    private boolean multiSim = false;
    private boolean promptEnabled = false;
    private String version;
    private String releaseType;
    private String browserId;

    /**
     * A non-empty store is read from record 1. Otherwise defaults come from app and system
     * properties, and they are not written until a setter calls save.
     */
    public Settings() {
        RecordStore store = null;
        ByteArrayInputStream inStream = null;
        DataInputStream dataIn = null;
        try {
            store = RecordStore.openRecordStore("settings", true);
            boolean recordstore_exists = store != null && store.getNumRecords() > 0;
            if (recordstore_exists) {
                byte[] data = store.getRecord(1);
                inStream = new ByteArrayInputStream(data);
                dataIn = new DataInputStream(inStream);
                readState(dataIn);
            } else {
                // Prompting stays on unless localized string 5 is exactly "1"; a missing string
                // also leaves it on.
                String promptSetting = LocalizedStrings.getInstance().getString(5);
                promptEnabled = promptSetting == null || !promptSetting.equals("1");
                MIDlet midlet = AppController.getInstance().getMidlet();
                if (midlet != null) {
                    version = midlet.getAppProperty("MIDlet-Version");
                    releaseType = midlet.getAppProperty("ReleaseType");
                    browserId = midlet.getAppProperty("BrowserID");
                    // An empty BrowserID property counts as absent, because getBrowserId callers
                    // test only for null.
                    if (browserId != null && browserId.length() == 0) {
                        browserId = null;
                    }
                    // The presence of the multisim slots property alone marks a multi-SIM phone;
                    // loadCurrentMcc then reads one network id per SIM.
                    multiSim = System.getProperty("com.nokia.multisim.slots") != null;
                    String levelValue = midlet.getAppProperty("debugLevel");
                    if (levelValue != null && levelValue.length() > 0) {
                        try {
                            // A value that does not parse falls back to 0; debugTarget below is
                            // handled the same way.
                            debugLevel = Integer.parseInt(levelValue);
                        } catch (Exception e) {
                            debugLevel = 0;
                        }
                    }
                    String targetValue = midlet.getAppProperty("debugTarget");
                    if (targetValue != null && targetValue.length() > 0)
                        try {
                            debugTarget = Integer.parseInt(targetValue);
                        } catch (Exception e) {
                            debugTarget = 0;
                        }
                    String startUpType = midlet.getAppProperty("startUpType");
                    background = startUpType != null && startUpType.equalsIgnoreCase("background");
                }
            }
        } catch (Exception e) {
            // Any read failure ends up here, including an oversized service count. The store is
            // closed, since an open store cannot be deleted, and deleted; errors are ignored.
            // Fields read before the failure keep their values.
            try {
                if (store != null)
                    store.closeRecordStore();
                store = null;
                RecordStore.deleteRecordStore("settings");
            } catch (Exception ignored) {
            }
        } finally {
            try {
                if (dataIn != null)
                    dataIn.close();
            } catch (Exception ignored) {
            }
            try {
                if (inStream != null)
                    inStream.close();
            } catch (Exception ignored) {
            }
            try {
                if (store != null)
                    store.closeRecordStore();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Serializes every field with writeState, then stores the bytes as record 1, adding the record
     * when the store is empty. Failures are printed and not rethrown.
     */
    private void save() {
        RecordStore store = null;
        ByteArrayOutputStream outStream = null;
        DataOutputStream dataOut = null;
        try {
            outStream = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(
                    outStream);
            writeState(dataOut);
            store = RecordStore.openRecordStore("settings", true);
            byte[] data = outStream.toByteArray();
            // The first record added to an empty store gets id 1, the id that setRecord and the
            // constructor use.
            if (store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                if (dataOut != null)
                    dataOut.close();
            } catch (Exception ignored) {
            }
            try {
                if (outStream != null)
                    outStream.close();
            } catch (Exception ignored) {
            }
            try {
                if (store != null)
                    store.closeRecordStore();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Layout: eight ints (multiSim, promptEnabled, background, mcc1, mcc2, debugLevel,
     * debugTarget, selectedItem), then a count followed by that many service ids, then
     * releaseType, browserId and version as UTF strings, with null written as an empty string.
     */
    private void writeState(DataOutputStream out)
            throws IOException {
        out.writeInt(multiSim ? 1 : 0);
        out.writeInt(promptEnabled ? 1 : 0);
        out.writeInt(background ? 1 : 0);
        out.writeInt(mcc1);
        out.writeInt(mcc2);
        out.writeInt(debugLevel);
        out.writeInt(debugTarget);
        out.writeInt(selectedItem);
        if (serviceIds != null) {
            out.writeInt(serviceIds.length);
            for (int i = 0; i < serviceIds.length; i++)
                out.writeInt(serviceIds[i]);

        } else {
            out.writeInt(0);
        }
        out.writeUTF(releaseType != null ? releaseType : "");
        if (browserId != null)
            out.writeUTF(browserId);
        else
            out.writeUTF("");
        if (version != null)
            out.writeUTF(version);
        else
            out.writeUTF("");
    }

    /**
     * Writes straight into the fields, so an exception partway through leaves the earlier fields
     * set from the record and the later ones unchanged.
     */
    private void readState(DataInputStream in) throws IOException {
        multiSim = in.readInt() != 0;
        promptEnabled = in.readInt() != 0;
        background = in.readInt() != 0;
        // the stored current MCCs become the last known MCCs
        lastMcc1 = in.readInt();
        lastMcc2 = in.readInt();
        debugLevel = in.readInt();
        debugTarget = in.readInt();
        selectedItem = in.readInt();
        // A count above the number of known modules throws IOException, and a negative count fails
        // when the array is created; either way the constructor's catch handles it.
        int count = in.readInt();
        if (count > ModuleManager.moduleIds.length)
            throw new IOException();
        serviceIds = new int[count];
        for (int j = 0; j < count; j++)
            serviceIds[j] = in.readInt();

        // Unlike browserId and version, an empty releaseType stays an empty string instead of
        // becoming null.
        releaseType = in.readUTF();
        browserId = in.readUTF();
        if (browserId.equals(""))
            browserId = null;
        version = in.readUTF();
        if (version.equals(""))
            version = null;
    }

    /**
     * Returns without marking the MCCs loaded when no MIDlet is available, so the next caller
     * tries again.
     */
    private void loadCurrentMcc() {
        Log.debug("loadCurrentMCC called");
        MIDlet midlet = AppController.getInstance().getMidlet();
        if (midlet == null)
            return;
        mcc1 = 0;
        mcc2 = 0;
        String networkId1 = null;
        String networkId2 = null;
        // If either fakeMCCSIM property is set, the two properties replace the system network ids
        // entirely.
        networkId1 = midlet.getAppProperty("fakeMCCSIM1");
        networkId2 = midlet.getAppProperty("fakeMCCSIM2");
        if (networkId1 == null && networkId2 == null)
            if (multiSim) {
                networkId1 = System.getProperty("com.nokia.multisim.networkID.sim1");
                networkId2 = System.getProperty("com.nokia.multisim.networkID.sim2");
            } else {
                networkId1 = System.getProperty("com.nokia.mid.networkID");
            }
        if (networkId1 != null && networkId1.length() > 0) {
            // The MCC is the first three characters of the network id, so "24405" gives 244; a
            // prefix that is not a number leaves the MCC at 0.
            String mcc = networkId1.substring(0, 3);
            try {
                mcc1 = Integer.parseInt(mcc);
            } catch (NumberFormatException e) {
                mcc1 = 0;
            }
        }
        if (networkId2 != null && networkId2.length() > 0) {
            String mcc = networkId2.substring(0, 3);
            try {
                mcc2 = Integer.parseInt(mcc);
            } catch (NumberFormatException e) {
                mcc2 = 0;
            }
        }
        // Sorting the pair makes the comparison independent of SIM slot order: SIM1 232 and SIM2
        // 244 become mcc1 244 and mcc2 232.
        if (mcc1 < mcc2) {
            int i = mcc2;
            mcc2 = mcc1;
            mcc1 = i;
        }
        mccLoaded = true;
    }

    // Returns true when the MCCs are the same as last time; otherwise remembers the new ones.
    public final boolean isMccUnchanged() {
        if (!mccLoaded)
            loadCurrentMcc();
        // Example: a stored pair of 244 and 0 against a current pair of 244 and 0 gives true. A
        // current 232 gives false and makes 232 the new last value, so an immediate second call
        // returns true.
        boolean unchanged = mcc1 == lastMcc1 && mcc2 == lastMcc2;
        if (!unchanged) {
            lastMcc1 = mcc1;
            lastMcc2 = mcc2;
        }
        return unchanged;
    }

    public final int getMcc1() {
        return mcc1;
    }

    public final int getMcc2() {
        return mcc2;
    }

    /**
     * Returns false for a null or empty array. Otherwise it returns true when any entry equals
     * either current MCC; with one SIM mcc2 is 0, so an entry of 0 also matches.
     */
    public final boolean matchesMcc(int[] mccs) {
        if (mccs == null || mccs.length == 0)
            return false;
        if (!mccLoaded)
            loadCurrentMcc();
        boolean found = false;
        for (int i = 0; i < mccs.length; i++)
            if (mccs[i] == mcc1 || mccs[i] == mcc2) {
                found = true;
                break;
            }

        return found;
    }

    public final String getVersion() {
        return version;
    }

    public final int getDebugLevel() {
        return debugLevel;
    }

    public final int getDebugTarget() {
        return debugTarget;
    }

    public final boolean isBackground() {
        return background;
    }

    public final int getSelectedItem() {
        return selectedItem;
    }

    public final void setSelectedItem(int i) {
        selectedItem = i;
        save();
    }

    /**
     * Keeps the caller's array itself and saves at once, so later changes to that array show up
     * here and in the next save.
     */
    public final void setServiceIds(int[] ids) {
        serviceIds =null;
        serviceIds = ids;
        save();
    }

    /**
     * An empty array is reported as null, the same as never set.
     */
    public final int[] getServiceIds() {
        return serviceIds != null && serviceIds.length != 0 ? serviceIds : null;
    }

    public final String getBrowserId() {
        return browserId;
    }

    public final boolean isPromptEnabled() {
        return promptEnabled;
    }

    /**
     * True when the phone's language is written right to left (Arabic, Hebrew, Persian, Urdu), so
     * the list rows are mirrored.
     */
    public final boolean isRightToLeft() {
        // Matching is by prefix, so region forms such as ar-EG count too.
        String locale = System.getProperty("microedition.locale");
        return locale != null && (locale.startsWith("ar") || locale.startsWith("he")
                || locale.startsWith("fa") || locale.startsWith("ur"));
    }

    /**
     * Measures once with a full-screen canvas and caches the result; each call returns a new
     * two-element array with the width first.
     */
    public final int[] getScreenSize() {
        if (screenWidth == 0 || screenHeight == 0) {
            Canvas canvas = new ScreenProbeCanvas(this);
            canvas.setFullScreenMode(true);
            screenWidth = canvas.getWidth();
            screenHeight = canvas.getHeight();
        }
        return (new int[]{ screenWidth, screenHeight });
    }
}
