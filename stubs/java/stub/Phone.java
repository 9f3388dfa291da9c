/*
 * Stand-in for the phone itself, loaded by MicroEmulator's --impl option: it plugs the phone's
 * platform services that no package registry serves into the emulator. It registers the local
 * message transport for the "localmsg" scheme (LocalMessageConnector) and serves the phone's file
 * system from the folder given by -Dstub.filesystem (default stubs/filesystem, relative to the
 * working directory) through MicroEmulator's own FileConnection: file:///C:/x is the folder C:/x
 * in it. It registers the "sms" scheme (SmsConnector) and the push registry (Push), starts the
 * phone's native services reached over localmsg (LocalService, ServiceRegistry, HomeScreen,
 * UiStatus) and the phone's user control (PhoneUser), and gives the JVM the phone's device
 * properties (DEVICE) that the JVM has not been given with -D.
 */
package stub;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.microemu.cldc.file.FileSystem;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.PushRegistryDelegate;

public class Phone implements ImplementationInitialization {
    private final FileSystem fileSystem = new FileSystem();
    /** The phone's services and its user run once per JVM, across MIDlet starts. */
    private static boolean started;

    /*
     * The stand-in phone's device properties, read by the MIDlets with System.getProperty: a SIM
     * of the test network 001-01 (MCC 001, MNC 01) in that network, its IMSI, the phone's IMEI
     * and the SMS centre of the network. Each is set only when the JVM has no such property, so
     * -D overrides it. The phone's model, which picks the product configuration file, is the
     * "RM-" line of the content package file in the gallery folder (C:/gallery).
     */
    private static final String[][] DEVICE = {
        { "com.nokia.mid.imei", "350000000000001" },
        { "com.nokia.mid.mnc", "00101" },
        { "com.nokia.mid.networkID", "00101" },
        { "com.nokia.mid.imsi", "001010000000001" },
        { "wireless.messaging.sms.smsc", "+10000000000" },
    };

    /** The folder that holds the phone's file system. */
    public static File fileSystemRoot() {
        return new File(System.getProperty("stub.filesystem", "stubs/filesystem")).getAbsoluteFile();
    }

    @Override
    public void registerImplementation(Map parameters) {
        for (String[] property : DEVICE) {
            if (System.getProperty(property[0]) == null) {
                System.setProperty(property[0], property[1]);
            }
        }
        ImplFactory.registerGCF("localmsg", new LocalMessageConnector());
        ImplFactory.registerGCF("sms", new SmsConnector());
        ImplFactory.register(PushRegistryDelegate.class, new Push());
        if (!started) {
            started = true;
            LocalService.startAll();
            try {
                new ServiceRegistry().start();
                HomeScreen.INSTANCE.start();
                UiStatus.INSTANCE.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            PhoneUser.start();
        }
        File root = fileSystemRoot();
        root.mkdirs();
        Map<String, String> fsParameters = new HashMap<>();
        fsParameters.put("fsRoot", root.getPath());
        fileSystem.registerImplementation(fsParameters);
    }

    @Override
    public void notifyMIDletStart() {
        fileSystem.notifyMIDletStart();
    }

    @Override
    public void notifyMIDletDestroyed() {
        fileSystem.notifyMIDletDestroyed();
    }
}
