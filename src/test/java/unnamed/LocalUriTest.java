/*
 * Checks that LocalUri.extractHost accepts the localmsg scheme in any case and keeps a leading
 * ':', and that it throws IllegalArgumentException for other schemes, an empty host, a '/' and
 * null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class LocalUriTest {

    @Test
    public void hostOfServerAndClientUris() {
        // The leading ':' of the host is returned as part of the host.
        assertEquals(":nokia.is.search", LocalUri.extractHost("localmsg://:nokia.is.search"));
        assertEquals("nokia.sa.service-registry", LocalUri.extractHost("LOCALMSG://nokia.sa.service-registry"));
    }

    @Test
    public void rejectsOtherSchemesEmptyHostsAndBadCharacters() {
        String[] bad = { "sms://+123", "localmsg://", "localmsg://a/b", null };
        for (int i = 0; i < bad.length; i++) {
            try {
                LocalUri.extractHost(bad[i]);
                fail("accepted " + bad[i]);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
