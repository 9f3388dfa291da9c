/*
 * Starts the search MIDlet with two SIMs whose MCCs, 999 and 998, no provider lists. It checks the
 * blocking alert's text, presses OK and waits until the MIDlet is gone; the test's timeout fails
 * it if the MIDlet never exits.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

import harness.Emulator;

/**
 * Two SIMs whose countries no provider serves: the MIDlet says so and, on OK, exits.
 */
public class SearchUnavailableTest {

    @Test(timeout = 30000)
    public void noProviderForTheSimsGivesTheAlertAndExit() {
        System.setProperty("com.nokia.multisim.slots", "2");
        System.setProperty("com.nokia.multisim.networkID.sim1", "99901");
        System.setProperty("com.nokia.multisim.networkID.sim2", "99801");
        MIDlet midlet = Emulator.start(SearchAppTest.MIDLET, SearchAppTest.JAD);
        BlockingAlert alert = (BlockingAlert) Emulator.waitFor(BlockingAlert.class);
        assertEquals("Search is not available in your country.", alert.getString());
        Emulator.command("OK");
        while (MIDletBridge.getCurrentMIDlet() == midlet) {
            Emulator.sleep(50);
        }
    }
}
