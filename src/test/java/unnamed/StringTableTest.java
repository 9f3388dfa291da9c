/*
 * Checks StringTable's placeholder filling, and that TextResources reloads its texts after release
 * and returns null for id 28.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.nokia.mid.appl.isuite.TextResources;

public class StringTableTest {

    @Test
    public void argumentsFillThePlaceholdersInCallerOrder() {
        // DeviceInfoForm passes the operator name, then the promoted service.
        assertEquals("Operator offers you Music.",
                StringTable.get(78, new String[] {"Operator", "Music"}));
    }

    @Test
    public void searchTextsReloadAfterReleaseAndUnknownIdGivesNull() {
        // release runs before each getText, so both lookups go through a fresh load.
        TextResources.release();
        assertEquals("Search", TextResources.getText(25, null));
        TextResources.release();
        assertNull(TextResources.getText(28, null));
    }
}
