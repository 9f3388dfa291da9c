package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;

import harness.Emulator;
import stub.PhoneUser;

/**
 * The reminder screen (Registration-Layout remind): remind later sets an alarm at now +
 * Remind-Duration and closes the MIDlet; the alarm starts it again with the second reminder,
 * whose "No thanks" stores don't-show and closes it, with no alarm left; the next start shows the
 * home screen.
 */
public class ReminderTest {
    private static final String JAD = "001_unnamed/src/main/jad/registration.jad";
    private static final String MIDLET = "control.MyNokiaMIDlet";

    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    @BeforeClass
    public static void phoneWithRemindLayout() throws Exception {
        Emulator.phoneFiles(home.getRoot(), "C:/predefjava/predefcollections/cherry_conf/products/rm-1.confml",
                ">ok<", ">remind<");
    }

    @Test
    public void remindLaterThenNoThanks() throws Exception {
        MIDlet first = Emulator.start(MIDLET, JAD);
        Emulator.waitFor(ReminderScreen.class);
        long before = System.currentTimeMillis();
        Emulator.command("Remind later");
        assertEquals("You will be reminded later.", ((Alert) Emulator.waitFor(DismissAlert.class)).getString());
        Emulator.waitForExit(first);
        long alarm = PushRegistry.registerAlarm(MIDLET, 0);
        assertTrue(alarm >= before + 172800000L && alarm <= System.currentTimeMillis() + 172800000L);
        PushRegistry.registerAlarm(MIDLET, alarm);

        assertTrue(PhoneUser.perform("alarm", "").endsWith(": starting " + MIDLET));
        Emulator.waitFor(ReminderScreen.class);
        MIDlet second = MIDletBridge.getCurrentMIDlet();
        Emulator.command("No thanks");
        Emulator.waitForExit(second);
        assertEquals("no alarm is set", PhoneUser.perform("alarm", ""));

        PhoneUser.perform("start", "");
        Emulator.waitFor(MainMenu.class);
    }
}
