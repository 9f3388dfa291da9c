/*
 * Runs three starts of the registration MIDlet in one test, each reading the record stores the
 * previous start left behind: one without an SMS centre, one that declines, and one that shows the
 * home screen. Setup points user.home at a temporary folder and prepares the phone's product file
 * there. The later start then walks the menu, adds a reply directly to the reply store, and
 * follows the message screens until the list is empty again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import control.SettingsManager;
import harness.Emulator;

/**
 * A start without an SMS centre, then the first start with the layout "nothanks", whose "No"
 * stores DONTSHOW and closes the MIDlet, then a later start: the home screen and its entries, the
 * stored reply messages, Exit.
 */
public class LaterStartTest {
    private static final String JAD = "001_unnamed/src/main/jad/registration.jad";

    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    @BeforeClass
    public static void phoneWithNothanksLayout() throws Exception {
        // user.home points at the temporary folder so that the phone files prepared next are used
        // instead of any in the real home.
        System.setProperty("user.home", home.getRoot().getPath());
        // The product file's ">ok<" layout value becomes ">nothanks<", which gives the first start
        // its No choice.
        Emulator.phoneFiles(home.getRoot(), "C:/predefjava/predefcollections/cherry_conf/products/rm-1.confml",
                ">ok<", ">nothanks<");
    }

    @Test
    public void declinedOnFirstStartThenHomeScreenMessagesAndExit() throws Exception {
        // without an SMS centre the registration is put off: the next start is a first start again
        System.setProperty("wireless.messaging.sms.smsc", "");
        // Each start passes "--rms file" so the autostart state stored by one start is read by the
        // next.
        Emulator.start("control.MyNokiaMIDlet", JAD, "--rms", "file");
        // Cleared straight after this start so the following starts have an SMS centre again.
        System.clearProperty("wireless.messaging.sms.smsc");
        assertEquals("Network information not available. Check your SIM card.",
                ((Alert) Emulator.waitFor(Alert.class)).getString());
        // No state is stored, so the next start is handled as a first start.
        assertEquals(SettingsManager.AUTOSTART_UNINITIALIZED, SettingsManager.getInstance().getAutostartState());

        MIDlet first = Emulator.start("control.MyNokiaMIDlet", JAD, "--rms", "file");
        Emulator.waitFor(SubscriptionStatusForm.class);
        Emulator.command("No");
        // Choosing No closes the MIDlet by itself, and the test waits for that exit.
        Emulator.waitForExit(first);
        assertEquals(SettingsManager.AUTOSTART_STATUS_DONTSHOW, SettingsManager.getInstance().getAutostartState());

        MIDlet later = Emulator.start("control.MyNokiaMIDlet", JAD, "--rms", "file");
        // The menu object is kept so the message count in its second entry can be checked after
        // each change.
        List menu = (List) Emulator.waitFor(MainMenu.class);
        String[] entries = { "Web site", "Messages (0)", "Subscribe", "Unsubscribe", "Instructions" };
        assertEquals(entries.length, menu.size());
        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i], menu.getString(i));
        }
        // Index 4 is Instructions, which opens a MessageForm.
        Emulator.select(4);
        Emulator.waitFor(MessageForm.class);
        Emulator.command("Back");
        Emulator.waitFor(MainMenu.class);
        // With the store empty, Messages shows an alert and no list.
        Emulator.select(1);
        Alert none = (Alert) Emulator.waitFor(Alert.class);
        assertEquals("No messages", none.getString());
        Emulator.command("OK");

        // a reply arrives and is stored as the program stores it
        ReplyMessageStorage.getInstance().addReplyMessage(SignedMessage.parse(
                Replies.reply("//PA RU2", Replies.imei(), 200), "+10000000001"));
        Emulator.waitFor(MainMenu.class);
        // The same List now shows a count of 1, so the label is updated in place once a reply is
        // stored.
        assertEquals("Messages (1)", menu.getString(1));
        Emulator.select(1);
        List messages = (List) Emulator.waitFor(MessageList.class);
        // The reply built with "//PA RU2" is listed under the text "Subscription confirmed".
        assertEquals("Subscription confirmed", messages.getString(0));
        Emulator.select(0);
        Emulator.waitFor(MessageActionForm.class);
        Emulator.command("Back");
        Emulator.waitFor(MessageList.class);
        // Details and Info are commands on the message list itself; each form's Back returns to
        // that list.
        Emulator.command("Details");
        Emulator.waitFor(MessageDetailForm.class);
        Emulator.command("Back");
        Emulator.waitFor(MessageList.class);
        Emulator.command("Info");
        Emulator.waitFor(InfoForm.class);
        Emulator.command("Back");
        Emulator.waitFor(MessageList.class);
        // deleting the last message empties the list, which closes itself
        Emulator.select(0);
        Emulator.waitFor(MessageActionForm.class);
        Emulator.command("Delete");
        assertEquals("Message deleted", ((Alert) Emulator.waitFor(Alert.class)).getString());
        Emulator.command("OK");
        Emulator.waitFor(MainMenu.class);
        // After the delete the count in the same menu entry falls back to 0.
        assertEquals("Messages (0)", menu.getString(1));
        Emulator.command("Exit");
        // Exit from the menu ends this third MIDlet.
        Emulator.waitForExit(later);
    }
}
