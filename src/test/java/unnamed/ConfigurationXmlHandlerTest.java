package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.cldc.file.FileSystem;

public class ConfigurationXmlHandlerTest {

    @ClassRule
    public static TemporaryFolder fs = new TemporaryFolder();

    /**
     * These product elements are shared by both tests; the broken file is derived from this
     * string.
     */
    private static final String PRODUCT = "<single_page_registration>true</single_page_registration>"
            + "<registration_page_layout>reminder</registration_page_layout>"
            + "<hello_screen_duration_time>3</hello_screen_duration_time>"
            + "<promotion_screen_duration_time>5</promotion_screen_duration_time>"
            + "<show_terms>false</show_terms><fota_registration_enabled>true</fota_registration_enabled>";

    /**
     * Element names in order: the value written for index i is "vi", so the first maps to v0 and
     * the last to v14 in the assertions.
     */
    private static final String[] MIDLET = { "global_server_phone_number", "my_nokia_mobile_site",
            "my_nokia_mobile_site_lite", "my_nokia_auto_start", "remind_duration", "registration_delay",
            "timeout_duration", "downloadable_midlet", "display_splash_screen",
            "manual_start_availability_check", "message_length", "logging", "ignore_operator_promo",
            "fota_registration_interval", "delayed_registration_mccs" };

    @BeforeClass
    public static void fileSystem() throws IOException {
        fs.newFolder("c");
        Map<String, String> config = new HashMap<>();
        config.put("fsRoot", fs.getRoot().getPath());
        // Registers the emulator's file connection implementation with its root at the temporary
        // folder.
        new FileSystem().registerImplementation(config);
    }

    /** Writes a UTF-16 configuration file whose data element holds the given elements. */
    private static String write(String name, String data) throws IOException {
        // Each file also has a feature element with an empty data element ahead of the real data
        // block; the assertions pass only if the handler reads past it.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-16\"?>\n<configuration>\n"
                + "  <feature ref=\"x\"><data/></feature>\n  <data>\n    " + data + "\n  </data>\n</configuration>\n";
        OutputStream out = new FileOutputStream(new File(fs.getRoot(), "c/" + name));
        // Java's "UTF-16" encoder writes a byte order mark followed by big-endian text, which
        // matches the encoding the declaration names.
        out.write(xml.getBytes("UTF-16"));
        out.close();
        return "file:///c/" + name;
    }

    private static String midlet() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < MIDLET.length; i++) {
            // Values are wrapped in spaces, e.g. "<logging> v12 </logging>", so the assertions
            // also show that the handler trims them.
            sb.append('<').append(MIDLET[i]).append("> v").append(i).append(" </").append(MIDLET[i]).append(">\n");
        }
        return sb.toString();
    }

    @Test
    public void readsTheKeysOfTheVariantProductAndMidletFiles() throws IOException {
        // The second file argument is null, and the handler still builds from the other three.
        ConfigurationXmlHandler handler = new ConfigurationXmlHandler(
                write("variant.confml", "<version>1</version><operatoricon> op.png </operatoricon>"), null,
                write("product.confml", "<product_settings_other><show_terms>true</show_terms></product_settings_other>"
                        + PRODUCT + "<show_terms>true</show_terms>"),
                write("midlet.confml", midlet()));
        // The value " op.png " comes back trimmed.
        assertEquals("op.png", handler.getValue("Operator-Icon"));
        assertEquals("reminder", handler.getValue("Registration-Layout"));
        // another device's section is skipped, and the first value of a product key is kept
        assertEquals("false", handler.getValue("Indevice-Terms"));
        assertEquals("v0", handler.getValue("Global-Server-Phone-Number"));
        assertEquals("v14", handler.getValue("Registration-Delay-MCCs-List"));
    }

    @Test
    public void aBrokenOrMissingFileFailsWithConfigException() throws IOException {
        String variant = write("variant.confml", "");
        String midlet = write("midlet.confml", midlet());
        // Replacing the first closing show_terms tag leaves a mismatched end tag, so the XML is
        // not well formed; the second URL names a file that is never written.
        String[] products = { write("broken.confml", PRODUCT.replaceFirst("</show_terms>", "</show>")),
                "file:///c/missing.confml" };
        for (int i = 0; i < products.length; i++) {
            try {
                new ConfigurationXmlHandler(variant, null, products[i], midlet);
                // This line is reached only if the constructor accepted the file.
                fail(products[i]);
            } catch (ConfigException expected) {
            }
        }
    }
}
