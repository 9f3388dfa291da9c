/*
 * Starts the search MIDlet under MCC 460 from a copy of the JAD with its ReleaseType line removed.
 * It first checks that the main form offers exactly Baidu and Bing. It then picks Baidu, checks
 * that its id was stored, and runs the query "ni hao" once under each of Baidu's five categories,
 * checking the platform request URL each time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import harness.Emulator;
import stub.PhoneUser;

/**
 * One SIM of MCC 460: Baidu and Bing are offered; Baidu's search screen offers its categories and
 * each searches at its own URL. The descriptor has no ReleaseType: the choice is kept all the same.
 */
public class SearchBaiduTest {

    @Test(timeout = 30000)
    public void eachCategoryOfBaiduSearchesAtItsOwnUrl() throws Exception {
        System.setProperty("com.nokia.mid.networkID", "46001");
        File jad = File.createTempFile("search", ".jad");
        jad.deleteOnExit();
        // Only an exact "ReleaseType: release" line ending in \n is removed; a file with other
        // line endings would be copied unchanged.
        Files.write(jad.toPath(), new String(Files.readAllBytes(Paths.get(SearchAppTest.JAD)))
                .replace("ReleaseType: release\n", "").getBytes());
        // This start passes no "--rms" arguments.
        Emulator.start(SearchAppTest.MIDLET, jad.getPath());
        java.util.List<String> rows = SearchAppTest.rows((BannerForm) Emulator.waitFor(BannerForm.class));
        assertEquals(2, rows.size());
        assertEquals(true, rows.containsAll(Arrays.asList("Baidu", "Bing")));

        PhoneUser.perform("focus", "Baidu");
        Emulator.command("Select");
        OptionChoiceScreen baidu = (OptionChoiceScreen) Emulator.waitFor(OptionChoiceScreen.class);
        assertEquals(536998829, new Settings().getSelectedItem());
        // On Baidu's form, item 1 is the query field and item 3 is the category group.
        ChoiceGroup categories = (ChoiceGroup) baidu.get(3);
        String[] urls = {
            "http://wap.baidu.com/s?vit=union&from=128h&bd_page_type=1&word=",
            "http://wap.baidu.com/s?vit=union&from=128h&st=104041&bd_page_type=1&word=",
            "http://wap.baidu.com/s?vit=union&from=128h&st=103041&bd_page_type=1&word=",
            "http://wapp.baidu.com/f?from=128h&kw=",
            "http://wapiknow.baidu.com/index?ptid=17&pword=ikaslist&rn=10&from=128h&iksearch=1&word=" };
        String[] names = { "Web", "News", "Images", "Community", "iKnow" };
        ((TextField) baidu.get(1)).setString("ni hao");
        // Each pass checks the category name, selects it and searches; the URL is that category's
        // prefix plus the query with its space as '+', so index 3 gives ...kw=ni+hao.
        for (int i = 0; i < urls.length; i++) {
            assertEquals(names[i], categories.getString(i));
            categories.setSelectedIndex(i, true);
            PhoneUser.perform("item", "Search");
            assertEquals(urls[i] + "ni+hao", Emulator.nextPlatformRequest());
        }
    }
}
