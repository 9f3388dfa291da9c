package harness;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;
import java.util.stream.Stream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Runs a MIDlet of the suite inside MicroEmulator (headless, record stores in memory, the
 * stand-ins of stubs/ loaded with --impl stub.Phone) and acts on its screens as a user does.
 * The MIDlet's classes come from the test class path, so a test sees the same classes.
 * Each test class runs in its own JVM (surefire reuseForks=false), so the suite's singletons start fresh.
 */
public final class Emulator {
    private static final Vector requests = new Vector();

    private Emulator() {
    }

    /**
     * Starts the MIDlet class with the app properties of the JAD file; options go to the
     * emulator first (e.g. "--rms", "file" to keep record stores under user.home).
     */
    public static MIDlet start(String midletClass, String jad, String... options) {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                String prefix = "MIDlet requests that the device handle the following URL: ";
                if (text != null && text.startsWith(prefix)) {
                    requests.addElement(text.substring(prefix.length()));
                }
            }
        });
        Vector args = new Vector();
        for (int i = 0; i < options.length; i++) {
            args.addElement(options[i]);
        }
        String[] rest = { "--usesystemclassloader", "--quiet", "--impl", "stub.Phone", midletClass, "--propertiesjad", jad };
        for (int i = 0; i < rest.length; i++) {
            args.addElement(rest[i]);
        }
        String[] all = new String[args.size()];
        args.copyInto(all);
        Headless.main(all);
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == null || !midlet.getClass().getName().equals(midletClass)) {
            throw new IllegalStateException("MIDlet " + midletClass + " did not start");
        }
        return midlet;
    }

    /**
     * The screen shown; null before a MIDlet runs, or while one that the phone starts (stub.Push)
     * is set up. Only the MIDlet's own display is read: Display.getDisplay would make a second one
     * if asked before the MIDlet asks for its own.
     */
    public static Displayable current() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        try {
            DisplayAccess display = midlet == null ? null : MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
            return display == null ? null : display.getDisplay().getCurrent();
        } catch (NullPointerException e) {
            return null;
        }
    }

    /** Waits up to ten seconds for a screen of the given type and returns it. */
    public static Displayable waitFor(Class type) {
        long end = System.currentTimeMillis() + 10000;
        Displayable d;
        while (!isA(d = current(), type)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited for " + type.getName() + ", screen is " + d);
            }
            sleep(50);
        }
        return d;
    }

    /**
     * True when the screen's class or a superclass has the type's name: a MIDlet that the phone
     * started again (stub.Push) has its own copy of the suite's classes.
     */
    public static boolean isA(Object screen, Class type) {
        for (Class c = screen == null ? null : screen.getClass(); c != null; c = c.getSuperclass()) {
            if (c.getName().equals(type.getName())) {
                return true;
            }
        }
        return false;
    }

    /** Fires the command with the given label on the current screen, as the user's softkey does. */
    public static void command(String label) {
        Displayable d = current();
        Vector commands = (Vector) call(d, "getCommands");
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (label.equals(c.getLabel())) {
                fire(d, c);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /** Selects an entry of the current List, as the user's select key does: it fires the list's select command. */
    public static void select(int index) {
        List list = (List) current();
        list.setSelectedIndex(index, true);
        Command select = (Command) field(list, List.class, "selCommand");
        fire(list, select != null ? select : List.SELECT_COMMAND);
    }

    /** Waits up to ten seconds for the MIDlet to be destroyed (the emulator's launcher comes back). */
    public static void waitForExit(MIDlet midlet) {
        long end = System.currentTimeMillis() + 10000;
        while (MIDletBridge.getCurrentMIDlet() == midlet) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("MIDlet " + midlet + " still runs");
            }
            sleep(50);
        }
    }

    /**
     * Copies the phone's file system (stubs/filesystem) into a new folder under parent and makes
     * the copy the phone's (stub.filesystem), with text replaced by replacement in the UTF-16
     * file at path (relative to the file system).
     */
    public static File phoneFiles(File parent, String path, String text, String replacement) throws IOException {
        Path from = Paths.get("stubs/filesystem");
        Path to = Files.createTempDirectory(parent.toPath(), "filesystem");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                if (!p.equals(from)) {
                    Files.copy(p, to.resolve(from.relativize(p).toString()));
                }
            }
        }
        System.setProperty("stub.filesystem", to.toString());
        replaceText(path, text, replacement);
        return to.toFile();
    }

    /** Replaces text by replacement in the UTF-16 file at path of the phone's file system (stub.filesystem). */
    public static void replaceText(String path, String text, String replacement) throws IOException {
        Path file = Paths.get(System.getProperty("stub.filesystem"), path);
        String content = new String(Files.readAllBytes(file), StandardCharsets.UTF_16);
        Files.write(file, content.replace(text, replacement).getBytes(StandardCharsets.UTF_16));
    }

    /** Waits up to ten seconds for the next URL the MIDlet hands to platformRequest. */
    public static String nextPlatformRequest() {
        long end = System.currentTimeMillis() + 10000;
        while (requests.isEmpty()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no platformRequest");
            }
            sleep(50);
        }
        String url = (String) requests.elementAt(0);
        requests.removeElementAt(0);
        return url;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static void fire(Displayable d, Command c) {
        CommandListener listener = (CommandListener) call(d, "getCommandListener");
        listener.commandAction(c, d);
    }

    private static Object field(Object of, Class type, String name) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(of);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Object call(Displayable d, String name) {
        try {
            Method m = Displayable.class.getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(d);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
