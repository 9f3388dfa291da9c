/*
 * Checks the provider classes directly, without running a MIDlet. A proxy MicroEmulator answers
 * only the fakeMCCSIM1 property, and a do-nothing MIDlet is handed to AppController. The tests
 * cover which providers each MCC allows, how a query becomes a search URL, which locale the texts
 * come from, and right-to-left detection. Each test may set microedition.locale; phoneLocaleUnset
 * removes it after every test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import com.nokia.mid.appl.isuite.AppController;

/**
 * The provider rules: availability by the SIM's MCC, the search URL of a query, the locale of
 * the texts. The SIM (one, MCC 460) comes from the fakeMCCSIM1 test property of the JAD.
 */
public class SearchProviderTest {

    @BeforeClass
    public static void phoneWithChineseSim() {
        // The proxy returns "46001" only for getAppProperty("fakeMCCSIM1"); every other call gets
        // false when it returns boolean and null otherwise.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] { MicroEmulator.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        if (m.getName().equals("getAppProperty") && "fakeMCCSIM1".equals(args[0])) {
                            return "46001";
                        }
                        return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                }));
        // An empty MIDlet lets AppController build its settings without a running application.
        AppController.setMidlet(new MIDlet() {
            protected void startApp() {
            }

            protected void pauseApp() {
            }

            protected void destroyApp(boolean unconditional) {
            }
        });
        // The start reads the SIM's MCC this way.
        AppController.getSettings().isMccUnchanged();
    }

    @After
    public void phoneLocaleUnset() {
        // Removing the locale after each test keeps one test's locale out of the next, which the
        // no-locale check in textsOf... relies on.
        System.getProperties().remove("microedition.locale");
    }

    @Test
    public void availableWhereTheSimsMccIsListed() {
        // With MCC 460, Baidu and Bing are offered and Yandex is not.
        assertTrue(new BaiduPortal().isAvailable());
        assertTrue(new BingSearchProvider().isAvailable());
        assertFalse(new YandexProvider().isAvailable());
        // An empty list never matches.
        assertFalse(new GoogleSearchProvider().isAvailable());
    }

    @Test
    public void searchUrlCarriesTheQueryEncoded() {
        assertEquals("http://m.bing.com/Search/Results.aspx?mid=3009&go=GO&q=a+b%26c%D0%B6",
                new BingSearchProvider().buildSearchUrl("a b&c\u0436"));
        assertEquals("http://yandex.ru/msearch?text=a+b&clid=CLID_PLACEHOLDER", new YandexProvider().buildSearchUrl("a b"));
        // hl from the language map by prefix ("fr" for "fr-CH"); a Chinese SIM gives the .cn domain.
        System.setProperty("microedition.locale", "fr-CH");
        assertEquals("http://www.google.cn/m?q=a+b&client=ms-nokia&cof=nsp&channel=s40&hl=fr",
                new GoogleSearchProvider().buildSearchUrl("a b"));
        System.setProperty("microedition.locale", "pt-AO");
        // From the locale map, pt-AO falls back to en, sq-AL keeps sq, and zh-CN keeps its full
        // tag.
        assertTrue(new GoogleSearchProvider().buildSearchUrl("a").endsWith("&hl=en"));
        System.setProperty("microedition.locale", "sq-AL");
        assertTrue(new GoogleSearchProvider().buildSearchUrl("a").endsWith("&hl=sq"));
        System.setProperty("microedition.locale", "zh-CN");
        assertTrue(new GoogleSearchProvider().buildSearchUrl("a").endsWith("&hl=zh-CN"));
    }

    @Test
    public void textsOfThePhoneLocaleElseTheProvidersFallback() {
        System.setProperty("microedition.locale", "de");
        assertTrue(new BingSearchProvider().getString("local_about").indexOf("Alle Rechte") != -1);
        System.setProperty("microedition.locale", "xx-XX");
        assertTrue(new BingSearchProvider().getString("local_about").indexOf("All rights") != -1);
        // The locale is still xx-XX here, and Yandex's category text comes in Russian.
        assertEquals("\u041f\u043e\u0438\u0441\u043a \u042f\u043d\u0434\u0435\u043a\u0441\u0430 \u043f\u043e \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442\u0443",
                new YandexProvider().getString("category"));
        // No phone locale: the default one.
        System.getProperties().remove("microedition.locale");
        assertEquals("iKnow", new BaiduPortal().getString("all_iknow"));
    }

    @Test
    public void rightToLeftForArabicAndHebrew() {
        System.setProperty("microedition.locale", "ar-EG");
        // The same settings object gives different answers as the property changes, so
        // isRightToLeft reads the locale on every call.
        assertTrue(AppController.getSettings().isRightToLeft());
        System.setProperty("microedition.locale", "he-IL");
        assertTrue(AppController.getSettings().isRightToLeft());
        System.setProperty("microedition.locale", "en-US");
        assertFalse(AppController.getSettings().isRightToLeft());
    }
}
