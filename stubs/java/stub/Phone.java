/*
 * Stand-in for the phone itself, loaded by MicroEmulator's --impl option: it plugs the phone's
 * platform services that no package registry serves into the emulator. It registers the local
 * message transport for the "localmsg" scheme (LocalMessageConnector) and serves the phone's file
 * system from the folder given by -Dstub.filesystem (default stubs/filesystem, relative to the
 * working directory) through MicroEmulator's own FileConnection: file:///C:/x is the folder C:/x
 * in it. It registers the "sms" scheme (SmsConnector) and the push registry (Push), starts the
 * phone's native services (LocalService) and the phone's user control (PhoneUser).
 */
package stub;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.microemu.cldc.file.FileSystem;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.PushRegistryDelegate;

public class Phone implements ImplementationInitialization {
    private final FileSystem fileSystem = new FileSystem();

    /** The folder that holds the phone's file system. */
    public static File fileSystemRoot() {
        return new File(System.getProperty("stub.filesystem", "stubs/filesystem")).getAbsoluteFile();
    }

    @Override
    public void registerImplementation(Map parameters) {
        ImplFactory.registerGCF("localmsg", new LocalMessageConnector());
        ImplFactory.registerGCF("sms", new SmsConnector());
        ImplFactory.register(PushRegistryDelegate.class, new Push());
        LocalService.startAll();
        File root = fileSystemRoot();
        root.mkdirs();
        Map<String, String> fsParameters = new HashMap<>();
        fsParameters.put("fsRoot", root.getPath());
        fileSystem.registerImplementation(fsParameters);
        PhoneUser.start();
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
