/*
 * Drives the search MIDlet in the emulator through one session, step by step. JUnit runs the tests
 * in name order, a_ to f_, and each test starts on the screen the previous one left. The tests
 * share the static midlet and the record stores, which are kept as files under the temporary home
 * folder. restart exits the MIDlet and launches it again on that same folder, so e_ and f_ see the
 * provider and order that earlier steps stored.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.nokia.mid.appl.isuite.AppController;

import harness.Emulator;
import stub.PhoneUser;

/**
 * The search MIDlet in the foreground, one SIM of MCC 250 (Bing and Yandex offered), record
 * stores in files: start, choosing a provider and searching, help, about, exit and the next start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SearchAppTest {
    static final String MIDLET = "com.nokia.mid.appl.isuite.InternetSuite";
    static final String JAD = "002_unnamed/src/main/jad/search.jad";
    /**
     * Service ids of the two MCC 250 providers, compared with Settings.getSelectedItem and the ids
     * in getServiceIds.
     */
    private static final int YANDEX = 536998828;
    private static final int BING = 536998831;

    /**
     * A class rule, so one folder serves every test and is removed after the last one; as
     * user.home it holds the record stores that survive restart.
     */
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();
    private static MIDlet midlet;

    @BeforeClass
    public static void start() {
        // Both properties are set before Emulator.start so the MIDlet reads them at its first
        // start; network id 25001 gives MCC 250, its first three digits.
        System.setProperty("user.home", home.getRoot().getPath());
        System.setProperty("com.nokia.mid.networkID", "25001");
        // The "--rms file" arguments keep the record stores as files, which is what lets a later
        // start find them.
        midlet = Emulator.start(MIDLET, JAD, "--rms", "file");
    }

    @Test(timeout = 30000)
    public void a_waitAlertThenTheProvidersOfTheSimsCountry() {
        BannerForm main = (BannerForm) Emulator.waitFor(BannerForm.class);
        // The first start with this SIM shows a wait lock reading "Loading..."; e_ checks that a
        // start with the same SIM shows none.
        assertEquals("Loading...", DisplayController.getInstance().currentLock().getString());
        assertTrue(main.get(2) instanceof TextBannerItem);
        java.util.List<String> rows = rows(main);
        // Either row order passes here; e_ checks that whatever order was stored comes back after
        // a restart.
        assertTrue(rows.toString(), rows.equals(Arrays.asList("Bing", "Yandex")) || rows.equals(Arrays.asList("Yandex", "Bing")));
    }

    @Test(timeout = 30000)
    public void b_okOnARowStoresItAndOpensItsSearch() throws Exception {
        // Selecting a row both stores its id and opens its search form; the stored id is checked
        // through a new Settings object.
        PhoneUser.perform("focus", "Yandex");
        Emulator.command("Select");
        ItemEditForm search = (ItemEditForm) Emulator.waitFor(ItemEditForm.class);
        assertEquals("Yandex", search.getTitle());
        assertEquals(YANDEX, new Settings().getSelectedItem());
        ((TextField) search.get(1)).setString("a b&c");
        PhoneUser.perform("item", "Search");
        // Space becomes '+' and '&' becomes %26, so "a b&c" gives text=a+b%26c.
        assertEquals("http://yandex.ru/msearch?text=a+b%26c&clid=CLID_PLACEHOLDER", Emulator.nextPlatformRequest());
        // A second later the search screen is shown again.
        Emulator.sleep(1500);
        assertEquals(search, Emulator.current());
    }

    @Test(timeout = 30000)
    public void c_helpTopicsOpenTheirPagesAndBackReturns() {
        Emulator.command("Help");
        List help = (List) Emulator.waitFor(List.class);
        assertEquals("Help", help.getTitle());
        assertEquals(3, help.size());
        assertEquals("Searching", help.getString(0));
        assertEquals("Default provider", help.getString(1));
        // Index 2 is the third topic, "Home screen", whose page is found by its title.
        Emulator.select(2);
        Form page = (Form) titled("Home screen");
        assertTrue(((StringItem) page.get(0)).getText().startsWith("You can also search from the home screen"));
        // Back from the page returns to the same List instance, and Back again returns to the
        // search form, where d_ begins.
        Emulator.command("Back");
        assertEquals(help, Emulator.waitFor(List.class));
        Emulator.command("Back");
        Emulator.waitFor(ItemEditForm.class);
    }

    @Test(timeout = 30000)
    public void d_aboutShowsTheVersionAndEachProviderAndOpensALink() throws Exception {
        // About is reached from the main form, so the test first goes back to it through Change
        // provider.
        Emulator.command("Change provider");
        Emulator.waitFor(BannerForm.class);
        Emulator.command("About");
        Form about = (Form) titled("About");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < about.size(); i++) {
            if (about.get(i) instanceof StringItem) {
                // The StringItem texts are joined with '|' so the checks below can test
                // neighbours: a provider name, then a " \n" item, then that provider's text.
                text.append(((StringItem) about.get(i)).getText()).append('|');
            }
        }
        assertTrue(text.toString(), text.toString().startsWith("Search\nVersion 1.0|"));
        assertTrue(text.toString(), text.indexOf("|Yandex| \n|The content of Yandex") != -1);
        assertTrue(text.toString(), text.indexOf("|Bing| \n|\u00a9 2009 Microsoft Corp.") != -1);
        PhoneUser.perform("item", "privacy.aspx");
        assertEquals("http://mid.live.com/privacy.aspx", Emulator.nextPlatformRequest());
        // Back leaves the main form showing, where e_ begins.
        Emulator.command("Back");
        Emulator.waitFor(BannerForm.class);
    }

    @Test(timeout = 30000)
    public void e_exitLeavesAndTheNextStartKeepsProviderAndOrder() throws Exception {
        // The stored order holds four ids, although only two rows appear for MCC 250.
        int[] order = new Settings().getServiceIds();
        assertEquals(4, order.length);
        // Back from the main form returns to the Yandex search form, so restart's own Back exits
        // from there.
        Emulator.command("Back");
        Emulator.waitFor(ItemEditForm.class);
        restart();
        // Because the stored provider is still offered, the new start opens its search form
        // directly.
        assertEquals("Yandex", Emulator.waitFor(ItemEditForm.class).getTitle());
        assertTrue(Arrays.equals(order, AppController.getSettings().getServiceIds()));
        // The same SIM as before: no wait alert.
        assertNull(DisplayController.getInstance().currentLock());
        Emulator.command("Change provider");
        java.util.List<String> expected = new java.util.ArrayList<>();
        for (int i = 0; i < order.length; i++) {
            // The expected rows are the stored order filtered to Yandex and Bing, so the main form
            // must list them in the stored order.
            if (order[i] == YANDEX || order[i] == BING) {
                expected.add(order[i] == YANDEX ? "Yandex" : "Bing");
            }
        }
        assertEquals(expected, rows((Form) Emulator.waitFor(BannerForm.class)));
    }

    @Test(timeout = 30000)
    public void f_aNextStartInAnotherCountryListsItsProvidersAndTellsTheChosenOneIsGone() throws Exception {
        // This is set before the restart, so the next start sees MCC 460, where the stored Yandex
        // is not offered.
        System.setProperty("com.nokia.mid.networkID", "46001");
        Emulator.command("Back");
        Emulator.waitFor(ItemEditForm.class);
        restart();
        TimedAlert notice = (TimedAlert) Emulator.waitFor(TimedAlert.class);
        assertEquals("Your search provider is no longer available. Select another one.", notice.getString());
        // After OK the main form lists the MCC 460 providers in either order.
        Emulator.command("OK");
        java.util.List<String> rows = rows((Form) Emulator.waitFor(BannerForm.class));
        assertTrue(rows.toString(), rows.equals(Arrays.asList("Baidu", "Bing")) || rows.equals(Arrays.asList("Bing", "Baidu")));
    }

    /** Exits with the current screen's Back command and starts again, as in a new VM on the phone. */
    private static void restart() throws Exception {
        // Callers must be on a screen whose Back exits; the loop waits until the bridge no longer
        // reports the old MIDlet.
        Emulator.command("Back");
        while (MIDletBridge.getCurrentMIDlet() == midlet) {
            Emulator.sleep(50);
        }
        // The controller is reset and its static settings field cleared by reflection, so the next
        // start rebuilds its settings from the record stores as a fresh VM would.
        AppController.getInstance().reset();
        Field settings = AppController.class.getDeclaredField("settings");
        settings.setAccessible(true);
        settings.set(null, null);
        midlet = Emulator.start(MIDLET, JAD, "--rms", "file");
    }

    /** Waits for the screen with the given title. */
    static Displayable titled(String title) {
        // This polls every 50 ms with no limit of its own; only the calling test's timeout ends a
        // wait that never matches.
        while (!title.equals(Emulator.current().getTitle())) {
            Emulator.sleep(50);
        }
        return Emulator.current();
    }

    /** The names on the provider rows of the main form. */
    static java.util.List<String> rows(Form main) {
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < main.size(); i++) {
            // Only TextCard items count as provider rows; the banner and other items are skipped.
            if (main.get(i) instanceof TextCard) {
                rows.add(((TextCard) main.get(i)).getText());
            }
        }
        return rows;
    }
}
