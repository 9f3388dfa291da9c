/*
 * Runs the suite once for the whole class in background mode and drives it through text commands
 * to PhoneUser.perform, each answered with a text the tests match, and through Emulator for
 * screens, commands and platform requests. All tests share that one running suite, so the default
 * provider, the LocalizedStrings instance and the microedition.locale property carry over between
 * them, and no method order is fixed. Where the suite changes screens, the tests poll against a
 * deadline instead of asserting at once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.nokia.mid.appl.isuite.AppController;
import com.nokia.mid.ui.lcdui.LCDUIUtils;

import harness.Emulator;
import stub.PhoneUser;

/**
 * Part 002 started in background mode with AISupported (its background JAD), the phone's side
 * driven as its user does: the search field asks the suite's search service, the home screen
 * shows the suite's entry and hands on its option and typed text, the phone's language changes.
 * One SIM with MCC 250 (Bing, Yandex).
 */
public class BackgroundModeTest {

    @BeforeClass
    public static void startInBackgroundMode() throws Exception {
        // The network ID is MCC followed by MNC, so 25001 puts the phone in MCC 250 and decides
        // which providers the suite loads.
        System.setProperty("com.nokia.mid.networkID", "25001");
        Emulator.start("com.nokia.mid.appl.isuite.InternetSuite", "002_unnamed/src/main/jad/search-background.jad");
        // The start is only complete once the main list, a BannerForm, is shown.
        Emulator.waitFor(BannerForm.class);
        // The main list, shown at the start as in the foreground; leaving it shows the home screen.
        Emulator.command("Exit");
        // After Exit the MIDlet keeps running with its display inactive, which is what background
        // mode means here.
        assertFalse(LCDUIUtils.isDisplayActive(Display.getDisplay(MIDletBridge.getCurrentMIDlet())));
        // home() polls, because the entry is registered some time after the main list closes.
        assertTrue(home().startsWith("home screen entry"));
    }

    @AfterClass
    public static void phoneLocaleUnset() {
        // The language test sets this property, so it is removed to keep later test classes in the
        // same JVM on the default locale.
        System.getProperties().remove("microedition.locale");
    }

    @Test
    public void searchFieldListsTheProvidersAndGetsTheDefaultOnesSearchUrl() throws Exception {
        // The reply has a quoted header pair of localized strings, then one line per provider: id,
        // quoted name, a quoted localized string and the logo size.
        String list = PhoneUser.perform("providers", "");
        LocalizedStrings texts = LocalizedStrings.getInstance();
        assertTrue(list, list.contains("\"" + texts.getString(27) + "\" \"" + texts.getString(26) + "\""));
        BaseSearchProvider[] providers = ModuleManager.getInstance().getModules();
        // For MCC 250 exactly two providers are expected.
        assertEquals(2, providers.length);
        for (int i = 0; i < providers.length; i++) {
            assertTrue(list, list.contains(providers[i].getId() + " \"" + providers[i].getName() + "\" \""
                    + texts.getString(14) + "\" logo 44x44"));
        }
        BaseSearchProvider yandex = ModuleManager.getInstance().findModule(536998828);
        assertEquals("default provider 536998828: OK", PhoneUser.perform("setdefault", "536998828"));
        // The logo line also gives its pixel count, 44 x 44 = 1936, and the chosen default is
        // marked with "(default)".
        assertTrue(PhoneUser.perform("providers", "").contains("\"" + yandex.getName() + "\" \"" + texts.getString(14)
                + "\" logo 44x44 (1936 pixels) (default)"));
        // The expected URL comes from the provider's own buildSearchUrl, so any escaping of the
        // "&" is checked against the provider and not written out here.
        assertEquals("search field: " + yandex.getName() + " opens " + yandex.buildSearchUrl("snow & ice"),
                PhoneUser.perform("search", "snow & ice"));
    }

    @Test
    public void aDefaultOutsideTheProvidersIsNotAvailableOrNotSelected() throws Exception {
        // An id that no loaded provider has is refused, and the search field then reports that it
        // has no default.
        assertEquals("default provider 12345: Not available", PhoneUser.perform("setdefault", "12345"));
        assertEquals("search field: no default provider (Not available)", PhoneUser.perform("search", "x"));
        // Id 0 clears the default, so no provider line is marked any more.
        assertEquals("default provider 0: Not selected", PhoneUser.perform("setdefault", "0"));
        assertFalse(PhoneUser.perform("providers", "").contains("(default)"));
    }

    @Test
    public void homeScreenEntryOpensTheMainListAndSearchesTypedText() throws Exception {
        // The default is set here because an earlier test may have cleared it.
        PhoneUser.perform("setdefault", "536998831");
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        // The displayable kept while hidden lets the loop below tell a newly shown main list from
        // the old one.
        Displayable hidden = Emulator.current();
        LocalizedStrings texts = LocalizedStrings.getInstance();
        String entry = home();
        assertTrue(entry, entry.contains("icon image/png"));
        assertTrue(entry, entry.endsWith("text \"" + texts.getString(25) + "\", softkey \"" + texts.getString(18)
                + "\", options: 1 \"" + texts.getString(16) + "\""));

        PhoneUser.perform("option", "1");
        long end = System.currentTimeMillis() + 10000;
        // The loop waits up to 10 s for a BannerForm that is not the hidden displayable.
        while ((Emulator.current() == hidden || !(Emulator.current() instanceof BannerForm)) && System.currentTimeMillis() < end) {
            Emulator.sleep(50);
        }
        assertTrue(Emulator.current() instanceof BannerForm && Emulator.current() != hidden);
        assertTrue(LCDUIUtils.isDisplayActive(display));
        Emulator.command("Back");
        // Back from the main list hides the suite again.
        assertFalse(LCDUIUtils.isDisplayActive(display));

        // The left softkey opens the main list too; the provider chosen there names the entry.
        PhoneUser.perform("key", "LSK");
        end = System.currentTimeMillis() + 10000;
        while (!LCDUIUtils.isDisplayActive(display) && System.currentTimeMillis() < end) {
            Emulator.sleep(50);
        }
        assertTrue(Emulator.current() instanceof BannerForm && LCDUIUtils.isDisplayActive(display));
        PhoneUser.perform("focus", "Bing");
        Emulator.command("Select");
        // Choosing a provider with Select closes the list and hides the display.
        assertFalse(LCDUIUtils.isDisplayActive(display));

        PhoneUser.perform("type", "hello world");
        // Typed text opens the search URL of provider 536998831, the default set at the start of
        // this test.
        assertEquals(ModuleManager.getInstance().findModule(536998831).buildSearchUrl("hello world"),
                Emulator.nextPlatformRequest());
        end = System.currentTimeMillis() + 5000;
        // The loop waits up to 5 s for the display to become inactive again after the search.
        while (LCDUIUtils.isDisplayActive(display) && System.currentTimeMillis() < end) {
            Emulator.sleep(50);
        }
        assertFalse("hidden again after the search", LCDUIUtils.isDisplayActive(display));
        assertTrue(home().contains("text \"Bing\""));
    }

    @Test
    public void languageChangeReloadsTheTextsAndUpdatesTheEntry() throws Exception {
        LocalizedStrings before = LocalizedStrings.getInstance();
        String shown = PhoneUser.perform("language", "de-DE");
        assertTrue(shown, shown.startsWith("phone language de-DE, told ") && shown.contains("\nhome screen entry of "));
        // A language change replaces the LocalizedStrings instance, so a new object means the
        // texts were reloaded.
        assertNotSame(before, LocalizedStrings.getInstance());
        assertEquals("de-DE", System.getProperty("microedition.locale"));
    }

    @Test
    public void onlyALanguageWithAValueReloadsTheTexts() {
        ProfileLanguageListener listener = new ProfileLanguageListener();
        LocalizedStrings texts = LocalizedStrings.getInstance();
        // An empty value array, a null first value (even with a second value present) and another
        // setting name all leave the texts as they are.
        listener.onSelection("language", new String[0]);
        listener.onSelection("language", new String[] { null, "DE" });
        listener.onSelection("flight_mode", new String[] { "on" });
        assertSame(texts, LocalizedStrings.getInstance());
        // "Language" with a capital letter still reloads, so the setting name is matched without
        // regard to case; only the non-empty first value matters.
        listener.onSelection("Language", new String[] { "de", "" });
        assertNotSame(texts, LocalizedStrings.getInstance());
    }

    /** The home screen once the suite has registered its entry. */
    private static String home() throws Exception {
        // The loop polls every 100 ms for up to 10 s and returns the last reply even on timeout,
        // so a caller's assertion then fails and shows that text.
        long end = System.currentTimeMillis() + 10000;
        String shown;
        while (!(shown = PhoneUser.perform("home", "")).startsWith("home screen entry")
                && System.currentTimeMillis() < end) {
            Emulator.sleep(100);
        }
        return shown;
    }
}
