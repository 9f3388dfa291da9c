/*
 * Builds a table of string settings from up to four UTF-16 XML files, read in a fixed order:
 * variant, country, product, then midlet. The constructor opens each non-null path, moves the
 * shared parser to the data section with skipToData, and hands it to the matching parse method.
 * Each parse method reads until the closing data tag and writes trimmed text into the shared
 * values table. The variant and country parsers pass this device's product section on to
 * parseProduct, whose keys keep their first value, so those embedded settings beat the product
 * file's. After parsing, required keys are checked, and any gap ends construction with a
 * ConfigException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.xmlpull.v1.XmlPullParser;

import control.ConfigurationManager;
import control.PropertyManager;

/**
 * Immutable once constructed: every key is written during the constructor, and afterwards getValue
 * is the only public way to read the result.
 */
public final class ConfigurationXmlHandler
{
    /**
     * Maps header-style keys such as "Operator-Name" or "Registration-Layout" to the text read
     * from the files. The constructor creates it before any file is parsed; the parse methods fill
     * it, and the final checks read it.
     */
    private Hashtable values;

    /**
     * Returns null for a key that no file supplied. The parse methods also use this null as a "not
     * yet set" test, which gives several keys first-value-wins behaviour.
     */
    public final String getValue(String key)
    {
        return (String) values.get(key);
    }

    /**
     * Positions the parser for the parse methods, which all start by calling next(). The loop
     * stops at the first event that is not a start tag, or at a start tag named "data". Start tags
     * named "feature" have their subtree skipped, so a data tag nested inside them is never taken.
     * Errors are only printed, so a file without a data tag leaves the parser wherever it stopped.
     */
    private static void skipToData(XmlParser xmlparser)
    {
        try
        {
            // Moves off the current position before the first test, so the starting event itself
            // is never examined.
            xmlparser.next();
            do
            {
                // The test covers both exit cases: any non-start event, such as text or an end
                // tag, stops the search just like the data tag does.
                if (xmlparser.getEventType() != XmlPullParser.START_TAG
                        || "data".equals(xmlparser.getName()))
                    break;
                // Skipping the whole feature element keeps its child start tags away from the test
                // above.
                if ("feature".equals(xmlparser.getName()))
                    xmlparser.skipSubTree();
                xmlparser.next();
            } while (true);
        }
        catch (ConfigException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the variant file's data section: the operator name and icon, the promotion text for
     * the current locale, and this device's product section, which goes to parseProduct. Sections
     * for other products are skipped. Errors are printed and swallowed, so a broken file shows up
     * only as missing keys in the constructor's final checks.
     */
    private void parseVariant(XmlParser xmlparser)
    {
        // Works out the product section name to look for. A null reference model falls back to the
        // platform name, then "product_settings_" is prefixed, so a model of "X1" gives
        // "product_settings_X1", compared ignoring case.
        String productSection = DeviceInfo.getInstance().getReferenceModel();
        if (productSection == null)
        {
            productSection = DeviceInfo.getPlatform();
        }

        productSection = new StringBuffer().append("product_settings_").append(productSection).toString();

        String locale = PropertyManager.getInstance().getLocale();
        // Becomes true once a language_name matching the current locale has been handled; from
        // then on every tag starting with "language" is skipped.
        boolean languageAvailable = false;

        try
        {
            // Steps past the event where skipToData stopped, so the loop starts on the first event
            // after it.
            xmlparser.next();

            // Runs until the closing data tag. parseProduct stops on that same end tag, which is
            // why its branch continues without calling next().
            while (xmlparser.getEventType() != XmlPullParser.END_TAG
                    || !"data".equals(xmlparser.getName()))
            {
                // Text, whitespace and end tags between elements are passed over one event at a
                // time.
                if (xmlparser.getEventType() != XmlPullParser.START_TAG)
                {
                    xmlparser.next();
                }
                else
                {
                    // Only start tags reach this chain, and the order of its branches matters. For
                    // example, the languageAvailable test must come before the language_name test
                    // so that a second matching language cannot overwrite the stored promotion
                    // text.
                    if ("operatorname".equals(xmlparser.getName()))
                    {
                        // the text is hex-encoded UCS-2
                        String hexText = xmlparser.getText().trim();
                        // The UCS-2 bytes come from hexToBytes, which throws
                        // IllegalArgumentException for null or odd-length text; that exception is
                        // not caught here.
                        byte bytes[] = hexToBytes(hexText);
                        String text = null;
                        try
                        {
                            text = new String(bytes, "UCS-2");
                        }
                        catch (UnsupportedEncodingException ue)
                        {
                            ue.printStackTrace();
                        }
                        String operatorName = text.trim();
                        values.put("Operator-Name", operatorName);
                    }
                    else if ("operatoricon".equals(xmlparser.getName()))
                    {
                        String operatorIcon = xmlparser.getText().trim();
                        values.put("Operator-Icon", operatorIcon);
                    }
                    else if (languageAvailable && xmlparser.getName().startsWith("language"))
                    {
                        xmlparser.skipSubTree();
                    }
                    else if ("language_name".equals(xmlparser.getName()))
                    {
                        // The name is compared with the locale from PropertyManager ignoring case,
                        // so "EN" matches "en". The element's text is read before the comparison.
                        String languageName = xmlparser.getText().trim();
                        if (languageName.equalsIgnoreCase(locale))
                        {
                            // On a match, the parser advances one event and reads the hex text
                            // found there as the promotion text, stored under
                            // Operator-Promotion-Text.
                            xmlparser.next();
                            String hexText = xmlparser.getText().trim();
                            byte bytes[] = hexToBytes(hexText);
                            String text = null;
                            try
                            {
                                text = new String(bytes, "UCS-2");
                            }
                            catch (UnsupportedEncodingException ue)
                            {
                                ue.printStackTrace();
                            }
                            String promotionText = text.trim();
                            values.put("Operator-Promotion-Text", promotionText);
                            languageAvailable = true;
                        }
                        else
                        {
                            // Makes the same next() and getText() calls as the matching branch,
                            // but discards the text, so both branches leave the parser at the same
                            // point before the shared next() below.
                            xmlparser.next();
                            xmlparser.getText();
                        }
                    }
                    else if (productSection.equalsIgnoreCase(xmlparser.getName()))
                    {
                        // parseProduct reads on to the closing data tag, so nothing after this
                        // device's product section is seen by this method. The continue skips the
                        // trailing next(), and the loop test then sees that end tag and exits.
                        parseProduct(xmlparser);
                        continue;
                    }
                    else if (xmlparser.getName().startsWith("product_settings_"))
                    {
                        // Product sections for other devices are skipped whole, so their keys
                        // cannot leak in.
                        xmlparser.skipSubTree();
                    }
                    else if (xmlparser.getName().startsWith("version"))
                    {
                        // Version elements are read and discarded.
                        xmlparser.getText();
                    }
                    else if (xmlparser.getName().startsWith("version_date"))
                    {
                        xmlparser.getText();
                    }
                    xmlparser.next();
                }
            }
        }
        catch (ConfigException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the country file's data section for the device's mobile country code. It fills the
     * MCC-to-locales list, the server phone numbers and the alternative registration text, and
     * passes this device's product section to parseProduct. Sections for other country codes are
     * skipped. Errors are printed, not thrown, so a failure appears only as missing country keys
     * in the constructor's check.
     */
    private void parseCountry(XmlParser xmlparser)
    {
        String productSection = DeviceInfo.getInstance().getReferenceModel();
        if (productSection == null)
        {
            productSection = DeviceInfo.getPlatform();
        }

        productSection = new StringBuffer().append("product_settings_").append(productSection).toString();

        // The MCC becomes both the section name to match, for example "country_settings_mcc_244",
        // and the prefix of the values built below.
        String mcc = PropertyManager.getInstance().getMobileCountryCode();
        String countrySection = new StringBuffer().append("country_settings_mcc_").append(mcc).toString();

        try
        {
            xmlparser.next();

            while (xmlparser.getEventType() != XmlPullParser.END_TAG
                    || !"data".equals(xmlparser.getName()))
            {
                if (xmlparser.getEventType() != XmlPullParser.START_TAG)
                {
                    xmlparser.next();
                }
                else
                {
                    // The matching country section is not skipped: the shared next() steps into
                    // it, and its children are handled by the branches below as if they were at
                    // top level.
                    if (xmlparser.getName().startsWith("country_settings_mcc_"))
                    {
                        if (!countrySection.equalsIgnoreCase(xmlparser.getName()))
                            xmlparser.skipSubTree();
                    }
                    else if ("country_name".equals(xmlparser.getName()))
                    {
                        // These three elements are read and discarded.
                        xmlparser.getText();
                    }
                    else if ("mcc".equals(xmlparser.getName()))
                    {
                        xmlparser.getText();
                    }
                    else if ("language".equals(xmlparser.getName()))
                    {
                        xmlparser.getText();
                    }
                    else if ("locales".equals(xmlparser.getName()))
                    {
                        // With MCC "244" and locales " fi,sv " this stores "244,fi,sv". Empty or
                        // blank locales store "244, ". A null text stores nothing, which then
                        // fails the constructor's country check.
                        String locales = xmlparser.getText();
                        if (locales != null)
                        {
                            locales = locales.trim();
                            if (locales.length() > 0)
                                values.put("Primary-MCCs-And-Languages-List", mcc.concat(new StringBuffer().append(",").append(locales).toString()));
                            else
                                values.put("Primary-MCCs-And-Languages-List", mcc.concat(", "));
                        }
                    }
                    else if ("default_number".equals(xmlparser.getName()))
                    {
                        // Starts the number list as "<mcc>,<number>", for example "244,100".
                        // Because it replaces any existing value, a later default_number discards
                        // numbers appended before it.
                        String defaultNumber = xmlparser.getText().trim();
                        values.put("Countries-Server-Phone-Numbers", mcc.concat(new StringBuffer().append(",").append(defaultNumber).toString()));
                    }
                    else if ("mnc_numbers".equals(xmlparser.getName()))
                    {
                        String mncNumbers = xmlparser.getText();
                        if (mncNumbers != null)
                        {
                            // Appends ",<mnc numbers>" to the list started by default_number, so
                            // default_number must come earlier in the file. "244,100" and "12"
                            // give "244,100,12". The length test runs before trimming.
                            if (mncNumbers.length() > 0)
                            {
                                mncNumbers = mncNumbers.trim();
                                String serverNumbers = getValue("Countries-Server-Phone-Numbers");
                                values.put("Countries-Server-Phone-Numbers", serverNumbers.concat(new StringBuffer().append(",").append(mncNumbers).toString()));
                            }
                        }
                    }
                    else if ("alternative_registration_text".equals(xmlparser.getName()))
                    {
                        // Stored unconditionally, so the last occurrence in the file wins.
                        String alternativeRegistrationText = xmlparser.getText().trim();
                        values.put("Alternative-Registration-Text", alternativeRegistrationText);
                    }
                    else if (productSection.equalsIgnoreCase(xmlparser.getName()))
                    {
                        // As in parseVariant, parseProduct consumes up to the closing data tag,
                        // and continue lets the loop test stop on it.
                        parseProduct(xmlparser);
                        continue;
                    }
                    else if (xmlparser.getName().startsWith("product_settings_"))
                    {
                        xmlparser.skipSubTree();
                    }
                    xmlparser.next();
                }
            }
        }
        catch (ConfigException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads product settings until the closing data tag. It is called directly for the product
     * file and indirectly from parseVariant and parseCountry once they reach this device's
     * section. Every key here keeps the first value it receives, because each branch skips an
     * element whose key is already set. Since files are parsed in order, a value from the variant
     * or country file overrides the same element in the product file. Errors are printed and
     * swallowed.
     */
    private void parseProduct(XmlParser xmlparser)
    {
        String productSection = DeviceInfo.getInstance().getReferenceModel();
        if (productSection == null)
        {
            productSection = DeviceInfo.getPlatform();

        }
        productSection = new StringBuffer().append("product_settings_").append(productSection).toString();

        try
        {
            // When called from parseVariant or parseCountry, this steps off the product section's
            // own start tag into its children.
            xmlparser.next();

            while (xmlparser.getEventType() != XmlPullParser.END_TAG
                    || !"data".equals(xmlparser.getName()))
            {
                if (xmlparser.getEventType() != XmlPullParser.START_TAG)
                {
                    xmlparser.next();
                }
                else
                {
                    // Product sections for other devices are skipped. The matching one is entered,
                    // so its children reach the branches below.
                    if (xmlparser.getName().startsWith("product_settings_"))
                    {
                        if (!productSection.equalsIgnoreCase(xmlparser.getName()))
                            xmlparser.skipSubTree();
                    }
                    else if ("promo_text".equals(xmlparser.getName()))
                    {
                        // First value wins: once Promotion-Text is set, the element is still read
                        // but discarded.
                        if (getValue("Promotion-Text") != null)
                        {
                            xmlparser.getText();
                        }
                        else
                        {
                            // The text is lowercased before the test and before storing. It is
                            // kept only if ConfigurationManager knows it as a service or it equals
                            // "no service"; otherwise the key stays unset, so a later product
                            // section or file can still supply it.
                            String promotionText = xmlparser.getText().trim().toLowerCase();
                            if (ConfigurationManager.getInstance().hasService(promotionText) || promotionText.equalsIgnoreCase("no service"))
                            {
                                values.put("Promotion-Text", promotionText);
                            }
                        }
                    }
                    else if ("promo_icon".equals(xmlparser.getName()))
                    {
                        if (getValue("Promotion-Icon") != null)
                        {
                            xmlparser.getText();
                        }
                        else
                        {
                            String promotionIcon = xmlparser.getText().trim();
                            values.put("Promotion-Icon", promotionIcon);
                        }
                    }
                    else if ("single_page_registration".equals(xmlparser.getName()))
                    {
                        if (getValue("Single-Page-Registration") != null)
                        {
                            xmlparser.getText();
                        }
                        else
                        {
                            String registrationText = xmlparser.getText().trim();
                            values.put("Single-Page-Registration", registrationText);
                        }
                    }
                    else if ("registration_page_layout".equals(xmlparser.getName()))
                    {
                        if (getValue("Registration-Layout") != null)
                        {
                            xmlparser.getText();
                        }
                        else
                        {
                            String registrationLayout = xmlparser.getText().trim();
                            values.put("Registration-Layout", registrationLayout);
                        }
                    }
                    else if ("hello_screen_duration_time".equals(xmlparser.getName()))
                    {
                        if (getValue("Operator-Hello-Duration") != null)
                        {
                            xmlparser.getText();
                        }
                        else
                        {
                            String helloScreenDurationTime = xmlparser.getText().trim();
                            values.put("Operator-Hello-Duration", helloScreenDurationTime);
                        }
                    }
                    else if ("promotion_screen_duration_time".equals(xmlparser.getName()))
                    {
                        if (getValue("Promotion-Duration") != null)
                        {
                            xmlparser.getText();
                        }
                        else
                        {
                            String promotionDuration = xmlparser.getText().trim();
                            values.put("Promotion-Duration", promotionDuration);
                        }
                    }
                    else if ("disclaimer".equals(xmlparser.getName()))
                    {
                        if (getValue("Disclaimer") != null)
                        {
                            xmlparser.getText();
                        }
                        else
                        {
                            String disclaimer = xmlparser.getText().trim();
                            values.put("Disclaimer", disclaimer);
                        }
                    }
                    else if ("show_terms".equals(xmlparser.getName()))
                    {
                        if (getValue("Indevice-Terms") != null)
                        {
                            xmlparser.getText();
                        }
                        else
                        {
                            String indeviceTerms = xmlparser.getText().trim();
                            values.put("Indevice-Terms", indeviceTerms);
                        }
                    }
                    else if ("fota_registration_enabled".equals(xmlparser.getName()))
                    {
                        if (getValue("FOTA-Registration-Enabled") != null)
                        {
                            xmlparser.getText();
                        }
                        else
                        {
                            String fotaRegistrationEnabled = xmlparser.getText().trim();
                            values.put("FOTA-Registration-Enabled", fotaRegistrationEnabled);
                        }
                    }
                    xmlparser.next();
                }
            }
        }
        catch (ConfigException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the midlet file's data section into the keys that isMidletDataFound requires. Most
     * keys are stored unconditionally, so the last occurrence in the file wins. The two keys that
     * check getValue first keep their first occurrence instead. Errors are printed and swallowed,
     * which shows up as a failed isMidletDataFound in the constructor.
     */
    private void parseMidlet(XmlParser xmlparser)
    {
        try
        {
            // Steps off the event where skipToData stopped; the loop below then mirrors the loops
            // in the other parse methods.
            xmlparser.next();

            while (xmlparser.getEventType() != XmlPullParser.END_TAG
                    || !"data".equals(xmlparser.getName()))
            {
                if (xmlparser.getEventType() != XmlPullParser.START_TAG)
                {
                    xmlparser.next();
                }
                else
                {
                    if ("global_server_phone_number".equals(xmlparser.getName()))
                    {
                        String phoneNumber = xmlparser.getText().trim();
                        values.put("Global-Server-Phone-Number", phoneNumber);
                    }
                    else if ("my_nokia_mobile_site".equals(xmlparser.getName()))
                    {
                        String url = xmlparser.getText().trim();
                        values.put("My-Nokia-Mobile-Site", url);
                    }
                    else if ("my_nokia_mobile_site_lite".equals(xmlparser.getName()))
                    {
                        String url = xmlparser.getText().trim();
                        values.put("My-Nokia-Mobile-Site-Lite", url);
                    }
                    else if ("my_nokia_auto_start".equals(xmlparser.getName()))
                    {
                        String autoStart = xmlparser.getText().trim();
                        values.put("Nokia-MIDlet-auto-start", autoStart);
                    }
                    else if ("remind_duration".equals(xmlparser.getName()))
                    {
                        String remindDuration = xmlparser.getText().trim();
                        values.put("Remind-Duration", remindDuration);
                    }
                    else if ("registration_delay".equals(xmlparser.getName()))
                    {
                        String registrationDelay = xmlparser.getText().trim();
                        values.put("Registration-Delay", registrationDelay);
                    }
                    else if ("timeout_duration".equals(xmlparser.getName()))
                    {
                        String timeoutDuration = xmlparser.getText().trim();
                        values.put("Timeout-Duration", timeoutDuration);
                    }
                    else if ("downloadable_midlet".equals(xmlparser.getName()))
                    {
                        String downloadableMidlet = xmlparser.getText().trim();
                        values.put("Downloadable-MIDlet", downloadableMidlet);
                    }
                    else if ("display_splash_screen".equals(xmlparser.getName()))
                    {
                        String isDisplaySplash = xmlparser.getText().trim();
                        values.put("Display-Splash-Screen", isDisplaySplash);
                    }
                    else if ("manual_start_availability_check".equals(xmlparser.getName()))
                    {
                        String manualStartAvailabilityCheck = xmlparser.getText().trim();
                        values.put("Manual-Start-Availability-Check", manualStartAvailabilityCheck);
                    }
                    else if ("message_length".equals(xmlparser.getName()))
                    {
                        String messageLength = xmlparser.getText().trim();
                        values.put("Message-Length", messageLength);
                    }
                    else if ("logging".equals(xmlparser.getName()))
                    {
                        String isLoging = xmlparser.getText().trim();
                        values.put("Logging", isLoging);
                    }
                    else if ("ignore_operator_promo".equals(xmlparser.getName()))
                    {
                        String ignoreOperatorPromo = xmlparser.getText().trim();
                        values.put("Ignore-Operator-Promo", ignoreOperatorPromo);
                    }
                    else if ("fota_registration_interval".equals(xmlparser.getName()))
                    {
                        // Unlike the keys above it, this one keeps its first value; this method is
                        // the only writer of it in this class.
                        if (getValue("FOTA-Registration-Interval") != null)
                        {
                            xmlparser.getText();
                        }
                        else
                        {
                            String fotaRegistrationInterval = xmlparser.getText().trim();
                            values.put("FOTA-Registration-Interval", fotaRegistrationInterval);
                        }
                    }
                    else if ("delayed_registration_mccs".equals(xmlparser.getName()))
                    {
                        // Also first value wins, stored as the raw trimmed list text with no
                        // splitting.
                        if (getValue("Registration-Delay-MCCs-List") != null)
                        {
                            xmlparser.getText();
                        }
                        else
                        {
                            String registrationDelayMCCsList = xmlparser.getText().trim();
                            values.put("Registration-Delay-MCCs-List", registrationDelayMCCsList);
                        }
                    }
                    xmlparser.next();
                }
            }
        }
        catch (ConfigException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Checks six product keys: Promotion-Text, Promotion-Icon and Disclaimer are optional and not
     * tested. When any of the six is missing, the stored values are logged for diagnosis before
     * returning false. The constructor calls this after all files are parsed.
     */
    private boolean isProductDataFound()
    {
        if (getValue("Single-Page-Registration") == null
                || getValue("Registration-Layout") == null
                || getValue("Operator-Hello-Duration") == null
                || getValue("Promotion-Duration") == null
                || getValue("Indevice-Terms") == null
                || getValue("FOTA-Registration-Enabled") == null)
        {
            Log.log(new StringBuffer().toString() + new StringBuffer()
                    .append("[ConfigurationXmlHandler.isAllProductDataFound]: \n")
                    .append("Single-Page-Registration: ")
                    .append(getValue("Single-Page-Registration")).append("\n")
                    .append("Registration-Layout: ")
                    .append(getValue("Registration-Layout")).append("\n")
                    .append("Promotion-Duration: ")
                    .append(getValue("Promotion-Duration")).append("\n")
                    .append("Indevice-Terms: ")
                    .append(getValue("Indevice-Terms")).append("\n")
                    .append("FOTA-Registration-Enabled: ")
                    .append(getValue("FOTA-Registration-Enabled")).append("\n")
                    .toString());
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Checks that all fifteen keys written by parseMidlet are present. It logs every one of them,
     * with null for missing ones, before returning false. Since only parseMidlet sets these keys,
     * a null or unparsable midlet file always fails here.
     */
    private boolean isMidletDataFound()
    {
        if (getValue("Global-Server-Phone-Number") == null
                || getValue("My-Nokia-Mobile-Site") == null
                || getValue("My-Nokia-Mobile-Site-Lite") == null
                || getValue("Nokia-MIDlet-auto-start") == null
                || getValue("Remind-Duration") == null
                || getValue("Registration-Delay") == null
                || getValue("Timeout-Duration") == null
                || getValue("Downloadable-MIDlet") == null
                || getValue("Display-Splash-Screen") == null
                || getValue("Manual-Start-Availability-Check") == null
                || getValue("Message-Length") == null
                || getValue("Logging") == null
                || getValue("Ignore-Operator-Promo") == null
                || getValue("FOTA-Registration-Interval") == null
                || getValue("Registration-Delay-MCCs-List") == null)
        {
            Log.log(new StringBuffer().toString() + new StringBuffer()
                    .append("[ConfigurationXmlHandler.isAllMIDletDataFound]: \n")
                    .append("Global-Server-Phone-Number: ")
                    .append(getValue("Global-Server-Phone-Number")).append("\n")
                    .append("My-Nokia-Mobile-Site: ")
                    .append(getValue("My-Nokia-Mobile-Site")).append("\n")
                    .append("My-Nokia-Mobile-Site-Lite: ")
                    .append(getValue("My-Nokia-Mobile-Site-Lite")).append("\n")
                    .append("Nokia-MIDlet-auto-start: ")
                    .append(getValue("Nokia-MIDlet-auto-start")).append("\n")
                    .append("Remind-Duration: ")
                    .append(getValue("Remind-Duration")).append("\n")
                    .append("Registration-Delay: ")
                    .append(getValue("Registration-Delay")).append("\n")
                    .append("Timeout-Duration: ")
                    .append(getValue("Timeout-Duration")).append("\n")
                    .append("Downloadable-MIDlet: ")
                    .append(getValue("Downloadable-MIDlet")).append("\n")
                    .append("Display-Splash-Screen: ")
                    .append(getValue("Display-Splash-Screen")).append("\n")
                    .append("Manual-Start-Availability-Check: ")
                    .append(getValue("Manual-Start-Availability-Check")).append("\n")
                    .append("Message-Length: ")
                    .append(getValue("Message-Length")).append("\n")
                    .append("Logging: ")
                    .append(getValue("Logging")).append("\n")
                    .append("Ignore-Operator-Promo: ")
                    .append(getValue("Ignore-Operator-Promo")).append("\n")
                    .append("FOTA-Registration-Interval: ")
                    .append(getValue("FOTA-Registration-Interval")).append("\n")
                    .append("Registration-Delay-MCCs-List: ")
                    .append(getValue("Registration-Delay-MCCs-List"))
                    .toString());
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Parses the four files in a fixed order and then validates the result. Any path may be null,
     * which skips that file, but the product and midlet keys are always required. Country keys are
     * required only when countryFile is non-null. Open and read failures, parse failures and
     * missing keys all end in a ConfigException carrying StringTable.get(27); anything else is
     * passed on unchanged by rethrow.
     */
    public ConfigurationXmlHandler(String variantFile, String countryFile, String productFile, String midletFile)
    {
        InputStream inputstream = null;
        FileConnection connection = null;

        try
        {
            // The array index picks the parse method in the switch below, so this order also fixes
            // the order of the first-value-wins overrides.
            final String files[] =
            {
                variantFile, countryFile, productFile, midletFile
            };

            // One parser is reused for every file; setInput points it at each new stream in turn.
            final XmlParser xmlp = new XmlParser();
            values = new Hashtable();
            for (int i = 0; i < files.length; i++)
            {
                try
                {
                    // A null path skips that file entirely. Midlet keys are read only from the
                    // fourth path, so a null midletFile always fails the check below.
                    if (files[i] != null)
                    {
                        // The files are only read.
                        connection = (FileConnection) Connector.open(files[i], Connector.READ);
                        // Each file is buffered 1024 bytes at a time and decoded as UTF-16 before
                        // the parser sees it.
                        inputstream = connection.openInputStream();
                        BufferedStream bufstream = new BufferedStream(inputstream, 1024);
                        xmlp.setInput(new InputStreamReader(bufstream, "UTF-16"));
                        // skipToData must run before every parse method, because each of them
                        // begins by calling next() from the position it leaves.
                        skipToData(xmlp);
                        // The parse methods catch their own parser and I/O errors, so a malformed
                        // file usually returns normally and fails only in the key checks after the
                        // loop.
                        switch (i)
                        {
                            case 0:
                                Log.log("[ConfigurationXmlHandler.ConfigurationXmlHandler]: handle variant file...");
                                parseVariant(xmlp);
                                Log.log("[ConfigurationXmlHandler.ConfigurationXmlHandler]: variant file ok");
                                break;

                            case 1:
                                Log.log("[ConfigurationXmlHandler.ConfigurationXmlHandler]: handle country file...");
                                parseCountry(xmlp);
                                Log.log("[ConfigurationXmlHandler.ConfigurationXmlHandler]: country file ok");
                                break;

                            case 2:
                                Log.log("[ConfigurationXmlHandler.ConfigurationXmlHandler]: handle product file...");
                                parseProduct(xmlp);
                                Log.log("[ConfigurationXmlHandler.ConfigurationXmlHandler]: product file ok");
                                break;

                            case 3:
                                Log.log("[ConfigurationXmlHandler.ConfigurationXmlHandler]: handle midlet file...");
                                parseMidlet(xmlp);
                                Log.log("[ConfigurationXmlHandler.ConfigurationXmlHandler]: midlet file ok");
                                break;

                            default:
                                break;
                        }
                    }
                }
                catch (IOException e)
                {
                    // Turns any I/O failure for this file, such as opening the path, into a
                    // ConfigException, and stops the remaining files from being read.
                    Log.log(new StringBuffer().append("[ConfigurationXmlHandler.ConfigurationXmlHandler]: failed to open file: ").append(e).toString());
                    throw new ConfigException(StringTable.get(27));
                }
                catch (ConfigException ex)
                {
                    // The ConfigException is logged and rethrown unchanged.
                    Log.log(new StringBuffer().append("[ConfigurationXmlHandler.ConfigurationXmlHandler]: failed to parse file: ").append(ex).toString());
                    throw ex;
                }
                finally
                {
                    // Runs after every file, success or failure. Close errors are ignored so that
                    // they cannot replace the exception that is already on its way out.
                    try
                    {
                        if (inputstream != null)
                            inputstream.close();
                    }
                    catch (Exception e)
                    {
                    }
                    try
                    {
                        if (connection != null)
                            connection.close();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
            // Both checks run again only to build the log line; the result was already decided by
            // the condition.
            if (!isProductDataFound() || !isMidletDataFound())
            {
                Log.log(new StringBuffer().toString() + new StringBuffer()
                        .append("[ConfigurationXmlHandler.ConfigurationXmlHandler]: product data or midlet not found: ")
                        .append("productDataFound= ").append(isProductDataFound())
                        .append(" - midlet data found=").append(isMidletDataFound()).toString());
                throw new ConfigException(StringTable.get(27));
            }
            // With no country file, the two country keys are not required at all.
            if (countryFile != null)
            {
                boolean countryDataFound = true;
                if (getValue("Primary-MCCs-And-Languages-List") == null || getValue("Countries-Server-Phone-Numbers") == null)
                {
                    countryDataFound = false;
                }

                if (!countryDataFound)
                {
                    Log.log("[ConfigurationXmlHandler.ConfigurationXmlHandler]: country data not found");
                    throw new ConfigException(StringTable.get(27));
                }
            }
        }
        catch (Throwable t)
        {
            // Errors thrown in the constructor leave it with their original type, and no
            // half-filled handler is returned.
            throw rethrow(t);
        }
    }

    /**
     * Converts each two-character hex pair into one byte: "0A1F" gives {10, 31}. Null or
     * odd-length input throws IllegalArgumentException before any work is done.
     */
    private static byte[] hexToBytes(String hex)
    {
        if (hex != null && hex.length() % 2 == 0)
        {
            byte bytes[] = new byte[hex.length() / 2];
            for (int i = 0; i < hex.length(); i += 2)
            {
                String pair = hex.substring(i, i + 2);
                // Integer.parseInt gives 0 to 255 for a pair, and the cast wraps values above 127,
                // so "FF" becomes -1. A pair that is not hex throws NumberFormatException.
                byte b = (byte)Integer.parseInt(pair, 16);
                bytes[i / 2] = b;
            }

            return bytes;
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    // rethrows any throwable without wrapping it; only unchecked ones reach it
    private static RuntimeException rethrow(Throwable thrown)
    {
        // The constructor turns I/O failures into ConfigException, so what reaches here is a
        // RuntimeException or an Error and leaves unchanged. The method never returns; the
        // RuntimeException return type only lets callers write "throw rethrow(t)" so the compiler
        // sees that path end.
        if (thrown instanceof RuntimeException)
            throw (RuntimeException) thrown;
        throw (Error) thrown;
    }

}
