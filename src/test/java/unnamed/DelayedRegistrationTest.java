package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.EmptyStackException;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import control.DisplayManager;
import control.SettingsManager;
import harness.Emulator;

/**
 * The first start in a network whose MCC is on the configuration's delayed registration list: the
 * MIDlet stores PRIMARY and closes itself, the registration is offered on a later start.
 */
public class DelayedRegistrationTest {

    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    @Test
    public void theFirstStartClosesWithoutARegistrationScreen() throws Exception {
        Emulator.phoneFiles(home.getRoot(), "C:/predefjava/predefcollections/cherry_conf/midlet-configuration.confml",
                "<delayed_registration_mccs></", "<delayed_registration_mccs>001</");
        try {
            Emulator.start("control.MyNokiaMIDlet", "001_unnamed/src/main/jad/registration.jad");
            fail("the MIDlet is still open");
        } catch (IllegalStateException closedWhileStarting) {
            // startApp has returned
        }
        assertEquals(SettingsManager.AUTOSTART_STATUS_PRIMARY, SettingsManager.getInstance().getAutostartState());
        try {
            fail("the closed MIDlet shows " + DisplayManager.getInstance().getTopDisplayable());
        } catch (EmptyStackException noScreen) {
            // all its screens are gone
        }
    }
}
