/*
 * Stand-in for the phone's push registry (MicroEmulator's PushRegistry does nothing), registered
 * by stub.Phone as the PushRegistry delegate, and for the phone starting a MIDlet of the suite.
 * It lists the suite's push connections, the JAD's "MIDlet-Push-n" entries (connection, MIDlet
 * class, filter), those with input waiting when asked for them; it keeps the alarm registerAlarm
 * sets for each MIDlet class of the suite ("MIDlet-n" entries; time 0 removes it) and returns
 * the previous time. The phone fires an alarm when the user lets the time pass ("alarm",
 * PhoneUser), and starts the push MIDlet when a message waits for its push connection: a MIDlet
 * that is closed is started as the phone starts one, with fresh classes of the suite (its own
 * class loader; the phone's APIs and stand-ins stay shared), so nothing of its last run stays.
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.launcher.Launcher;
import org.microemu.microedition.Implementation;
import org.microemu.microedition.io.PushRegistryDelegate;

public final class Push implements PushRegistryDelegate, Implementation {
    private static final Map<String, Long> alarms = new HashMap<>();

    /** The JAD's push entries: connection, MIDlet class, filter. */
    private static List<String[]> entries() {
        List<String[]> entries = new ArrayList<>();
        String entry;
        for (int n = 1; (entry = MIDletBridge.getAppProperty("MIDlet-Push-" + n)) != null; n++) {
            String[] fields = entry.split(",");
            for (int i = 0; i < fields.length; i++) {
                fields[i] = fields[i].trim();
            }
            entries.add(fields);
        }
        return entries;
    }

    private static String[] entry(String connection) {
        for (String[] entry : entries()) {
            if (entry[0].equals(connection)) {
                return entry;
            }
        }
        return null;
    }

    @Override
    public String[] listConnections(boolean available) {
        List<String> names = new ArrayList<>();
        for (String[] entry : entries()) {
            if (!available || entry[0].startsWith("sms://") && SmsConnector.hasWaiting(entry[0])) {
                names.add(entry[0]);
            }
        }
        return names.toArray(new String[0]);
    }

    @Override
    public String getMIDlet(String connection) {
        String[] entry = entry(connection);
        return entry == null || entry.length < 2 ? null : entry[1];
    }

    @Override
    public String getFilter(String connection) {
        String[] entry = entry(connection);
        return entry == null || entry.length < 3 ? null : entry[2];
    }

    @Override
    public void registerConnection(String connection, String midlet, String filter) throws IOException {
        throw new IOException("the phone registers the JAD's push connections only");
    }

    @Override
    public boolean unregisterConnection(String connection) {
        return false;
    }

    @Override
    public long registerAlarm(String midlet, long time) throws ClassNotFoundException, ConnectionNotFoundException {
        if (!isSuiteMidlet(midlet)) {
            throw new ClassNotFoundException(midlet);
        }
        synchronized (alarms) {
            Long previous = time == 0 ? alarms.remove(midlet) : alarms.put(midlet, time);
            System.out.println("push registry: alarm of " + midlet + (time == 0 ? " removed" : " at " + new Date(time)));
            return previous == null ? 0 : previous;
        }
    }

    private static boolean isSuiteMidlet(String midlet) {
        String entry;
        for (int n = 1; (entry = MIDletBridge.getAppProperty("MIDlet-" + n)) != null; n++) {
            if (entry.substring(entry.lastIndexOf(',') + 1).trim().equals(midlet)) {
                return true;
            }
        }
        return false;
    }

    /** Time passes up to the alarms set: each fires once. Returns what the phone shows. */
    static String fireAlarms() {
        Map<String, Long> due;
        synchronized (alarms) {
            due = new HashMap<>(alarms);
            alarms.clear();
        }
        if (due.isEmpty()) {
            return "no alarm is set";
        }
        StringBuilder shown = new StringBuilder();
        for (Map.Entry<String, Long> alarm : due.entrySet()) {
            shown.append(shown.length() == 0 ? "" : "\n").append("alarm of ").append(alarm.getKey())
                    .append(" at ").append(new Date(alarm.getValue())).append(": ").append(start(alarm.getKey()));
        }
        return shown.toString();
    }

    /** A message waits for the connection: the phone starts its MIDlet if it is a push connection. */
    static String pushed(String connection) {
        String midlet = getMIDletOf(connection);
        return midlet == null ? "" : "; push: " + start(midlet);
    }

    private static String getMIDletOf(String connection) {
        String[] entry = entry(connection);
        return entry == null || entry.length < 2 ? null : entry[1];
    }

    /** The MIDlet class of the suite's first MIDlet-n entry. */
    static String firstMidlet() {
        String entry = MIDletBridge.getAppProperty("MIDlet-1");
        return entry == null ? null : entry.substring(entry.lastIndexOf(',') + 1).trim();
    }

    /**
     * Starts the MIDlet class unless a MIDlet of the suite runs, in its own thread, as the phone
     * starts a MIDlet. Returns what the phone shows.
     */
    static String start(final String midlet) {
        MIDlet current = MIDletBridge.getCurrentMIDlet();
        if (current != null && !(current instanceof Launcher)) {
            return current.getClass().getName() + " is running";
        }
        Thread thread = new Thread(() -> {
            try {
                Class<?> type = new SuiteClassLoader(Push.class.getClassLoader()).loadClass(midlet);
                Method startMidlet = Common.class.getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
                startMidlet.setAccessible(true);
                startMidlet.invoke(MIDletBridge.getMicroEmulator(), type, MIDletBridge.getMIDletAccess());
            } catch (Exception e) {
                System.out.println("phone: cannot start " + midlet + ": " + e);
            }
        }, "start " + midlet);
        thread.start();
        return "starting " + midlet;
    }

    /**
     * Loads the suite's classes anew from the class path; the Java and emulator classes and the
     * stand-ins (the packages the suite JARs leave out) come from the parent.
     */
    private static final class SuiteClassLoader extends ClassLoader {
        private static final String[] SHARED = {"java.", "javax.", "sun.", "jdk.", "org.microemu.", "stub.",
            "com.nokia.mid.s40.", "com.nokia.mid.ui.", "com.nokia.mid.impl."};

        SuiteClassLoader(ClassLoader parent) {
            super(parent);
        }

        @Override
        protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            Class<?> type = findLoadedClass(name);
            if (type == null) {
                URL url = shared(name) ? null : getParent().getResource(name.replace('.', '/') + ".class");
                if (url == null || !("file".equals(url.getProtocol()) || "jar".equals(url.getProtocol()))) {
                    return super.loadClass(name, resolve);
                }
                try (InputStream in = url.openStream()) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    type = defineClass(name, bytes.toByteArray(), 0, bytes.size());
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
            if (resolve) {
                resolveClass(type);
            }
            return type;
        }

        private static boolean shared(String name) {
            for (String prefix : SHARED) {
                if (name.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }
    }
}
