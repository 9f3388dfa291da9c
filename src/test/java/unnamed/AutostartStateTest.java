package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import control.SettingsManager;
import harness.Emulator;

/**
 * The autostart states across starts, with the registration layout "remind" and record stores
 * kept between starts; each start closes the MIDlet before (destroyApp) as the user does.
 */
public class AutostartStateTest {
    private static final String JAD = "001_unnamed/src/main/jad/registration.jad";

    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    @BeforeClass
    public static void phoneWithRemindLayout() throws Exception {
        System.setProperty("user.home", home.getRoot().getPath());
        Emulator.phoneFiles(home.getRoot(), "C:/predefjava/predefcollections/cherry_conf/products/rm-1.confml",
                ">ok<", ">remind<");
    }

    @Test
    public void primaryThenSecondaryThenDontShow() {
        SettingsManager settings = SettingsManager.getInstance();
        Emulator.start("control.MyNokiaMIDlet", JAD, "--rms", "file");
        Emulator.waitFor(ReminderScreen.class);
        assertEquals(SettingsManager.AUTOSTART_STATUS_PRIMARY, settings.getAutostartState());

        // closed unanswered on its first start: offered again on the next, with "No thanks"
        Emulator.start("control.MyNokiaMIDlet", JAD, "--rms", "file");
        Emulator.waitFor(ReminderScreen.class);
        assertEquals(SettingsManager.AUTOSTART_STATUS_SECONDARY, settings.getAutostartState());
        assertEquals(2, settings.getAutostartCounter());

        // closed unanswered again: not offered any more
        Emulator.start("control.MyNokiaMIDlet", JAD, "--rms", "file");
        Emulator.waitFor(MainMenu.class);
        assertEquals(SettingsManager.AUTOSTART_STATUS_DONTSHOW, settings.getAutostartState());
    }
}
