package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import control.SettingsManager;
import harness.Emulator;

/**
 * The first start (empty record stores) with the stand-in phone's configuration as shipped
 * (registration layout "ok").
 */
public class FirstStartTest {

    @Test
    public void splashOperatorScreensThenTheRegistrationStatus() {
        // the start runs in the starting thread; its screens are watched meanwhile
        new Thread(() -> Emulator.start("control.MyNokiaMIDlet", "001_unnamed/src/main/jad/registration.jad")).start();
        Emulator.waitFor(SplashScreen.class);
        assertEquals("Test Network welcomes you to your new phone.", text(Emulator.waitFor(StatusForm.class)));
        assertEquals("Find places and routes with the maps on your phone.", text(Emulator.waitFor(OperatorInfoForm.class)));
        Displayable promotion = Emulator.waitFor(DeviceInfoForm.class);
        assertEquals("Test Network", promotion.getTitle());
        assertEquals("Test Network offers you service messages.", text(promotion));
        assertEquals("Register your phone to get service messages and offers from your operator."
                + " Select Accept to send the registration message now.", text(Emulator.waitFor(SubscriptionStatusForm.class)));
        assertEquals(SettingsManager.AUTOSTART_STATUS_PRIMARY, SettingsManager.getInstance().getAutostartState());
    }

    /** The text of the form's first text item. */
    private static String text(Displayable form) {
        for (int i = 0; i < ((Form) form).size(); i++) {
            if (((Form) form).get(i) instanceof StringItem) {
                return ((StringItem) ((Form) form).get(i)).getText();
            }
        }
        return null;
    }
}
