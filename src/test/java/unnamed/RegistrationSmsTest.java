package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import control.SettingsManager;
import harness.Emulator;
import stub.PhoneUser;

/**
 * The jobs that use the phone's services and the registration service number, one after the
 * other as a user does them (stub.PhoneUser acts where the phone acts; the service number holds
 * its replies until "reply"): subscribe on the first start, which also sets the phone's
 * update-check interval (FOTA registration on, interval Daily); the reply that came while the
 * MIDlet was closed, shown on the next start; the signed web site and the lite one without the
 * account service; subscribe from the home screen; a reply with a broken signature; unsubscribe.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegistrationSmsTest {
    private static final String JAD = "001_unnamed/src/main/jad/registration.jad";
    private static final String CONF = "C:/predefjava/predefcollections/cherry_conf/";

    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    @BeforeClass
    public static void phoneWithUpdateCheck() throws Exception {
        Emulator.phoneFiles(home.getRoot(), CONF + "products/rm-1.confml",
                "<fota_registration_enabled>false", "<fota_registration_enabled>true");
        Emulator.replaceText(CONF + "midlet-configuration.confml", ">Never<", ">Daily<");
        user("hold", "on");
    }

    @Test
    public void a_acceptOnTheFirstStartSendsTheQueryAndSetsTheUpdateCheck() {
        MIDlet midlet = Emulator.start("control.MyNokiaMIDlet", JAD);
        Emulator.waitFor(SubscriptionStatusForm.class);
        Emulator.command("Accept");
        Emulator.waitForExit(midlet);
        assertTrue(lastSent().startsWith("+10000000001: PAIF QU9"));
        assertEquals("{fota_update_check_interval=Daily}", user("settings", ""));
        // the query's send time is stored for the home screen's wait rule, though the MIDlet exited
        SettingsManager.getInstance().init();
        assertTrue(SettingsManager.getInstance().getTimeoutStarted() != SettingsManager.TIMEOUT_STOP);
        assertEquals("message from +10000000001 waits for the registration application", reply(""));
    }

    @Test
    public void b_theReplyThatCameWhileClosedShowsOnTheNextStart() {
        user("start", "");
        assertEquals("Subscription confirmed", text(Emulator.waitFor(MessageActionForm.class)));
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        Emulator.command("Back");
        Emulator.waitForExit(midlet);
    }

    @Test
    public void c_webSiteSignedAndLiteWithoutTheAccountService() {
        user("start", "");
        Emulator.waitFor(MainMenu.class);
        Emulator.select(0);
        String url = Emulator.nextPlatformRequest();
        assertTrue(url, url.startsWith("http://example.com/site?oauth_consumer_key=CONSUMER_KEY&"));
        assertTrue(url, url.contains("&oauth_signature="));
        user("service", "nokia.nokia-account off");
        Emulator.select(0);
        assertEquals("http://example.com/site/lite", Emulator.nextPlatformRequest());
        user("service", "nokia.nokia-account on");
    }

    @Test
    public void d_subscribeFromTheHomeScreenWaitsForTheReplyAndStoresIt() {
        List menu = (List) Emulator.current();
        subscribe();
        Emulator.select(2);
        assertEquals("Your subscription request is being processed. Try again later.",
                ((Alert) Emulator.waitFor(Alert.class)).getString());
        Emulator.command("OK");
        assertEquals("message from +10000000001 handed to the registration application", reply(""));
        assertEquals("Subscription request received", text(Emulator.waitFor(MessageActionForm.class)));
        Emulator.command("Back");
        Emulator.waitFor(MainMenu.class);
        assertEquals("Messages (2)", menu.getString(1));
        Emulator.select(1);
        List messages = (List) Emulator.waitFor(MessageList.class);
        assertEquals("Subscription request received", messages.getString(0));
        assertEquals("Subscription confirmed", messages.getString(1));
        Emulator.command("Back");
    }

    @Test
    public void e_aReplyWithABrokenSignatureIsRefused() {
        List menu = (List) Emulator.waitFor(MainMenu.class);
        subscribe();
        reply("broken");
        assertEquals("The message is not valid.", ((Alert) Emulator.waitFor(DismissAlert.class)).getString());
        assertEquals("Messages (2)", menu.getString(1));
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        Emulator.command("OK");
        Emulator.waitForExit(midlet);
    }

    @Test
    public void f_unsubscribe() {
        user("start", "");
        Emulator.waitFor(MainMenu.class);
        Emulator.select(3);
        Emulator.waitFor(FinishAlert.class);
        Emulator.command("Yes");
        assertEquals("Unsubscription request sent.", ((Alert) Emulator.waitFor(TimedAlert.class)).getString());
        assertTrue(lastSent().startsWith("+10000000001: PAIF QO4"));
        reply("");
        assertEquals("Unsubscription confirmed", text(Emulator.waitFor(MessageActionForm.class)));
    }

    /** The signed reply's check: prefix, length, SHA-1 part and account id. */
    @Test
    public void g_signatureCheck() {
        String reply = Replies.reply("//PA RU2", Replies.imei(), 200);
        assertEquals("Subscription confirmed", SignedMessage.parse(reply, "").getText());
        assertEquals("Subscription confirmed", SignedMessage.parse(reply + "1234", "").getText());
        assertEquals("Unsubscription confirmed",
                SignedMessage.parse(Replies.reply("//PA RO2", Replies.imei(), 200), "").getText());
        String[] refused = { reply.substring(0, 52), "//PA RX2" + reply.substring(8),
            reply.substring(0, 8) + (reply.charAt(8) == 'A' ? 'B' : 'A') + reply.substring(9),
            Replies.reply("//PA RU2", Replies.imei() + 1, 200) };
        for (int i = 0; i < refused.length; i++) {
            try {
                SignedMessage.parse(refused[i], "");
                fail(refused[i]);
            } catch (ConfigException e) {
                assertEquals("The message is not valid.", e.getMessage());
            }
        }
    }

    /** From the home screen: Subscribe, Yes; the query leaves and the sent alert shows. */
    private static void subscribe() {
        Emulator.select(2);
        Emulator.waitFor(SubscriptionForm.class);
        Emulator.command("Yes");
        assertEquals("Subscription request sent.", ((Alert) Emulator.waitFor(TimedAlert.class)).getString());
        assertTrue(lastSent().startsWith("+10000000001: PAIF QU9"));
        Emulator.waitFor(MainMenu.class);
        // the alert's listener shows the home screen, then clears the sender's busy flag
        Emulator.sleep(300);
    }

    /** The service number sends the reply it holds, once it has one. */
    private static String reply(String how) {
        for (int i = 0; i < 100; i++) {
            String shown = user("reply", how);
            if (!shown.equals("the service number holds no reply")) {
                return shown;
            }
            Emulator.sleep(100);
        }
        throw new AssertionError("no reply");
    }

    private static String lastSent() {
        String sent = user("sent", "");
        return sent.substring(sent.lastIndexOf('\n') + 1);
    }

    private static String text(Object form) {
        return ((StringItem) ((Form) form).get(0)).getText();
    }

    private static String user(String command, String argument) {
        try {
            return PhoneUser.perform(command, argument);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
