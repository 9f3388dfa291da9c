/*
 * Loads the application's settings once at start-up from XML configuration files under the
 * device's collections directory. Some keys fall back to the application descriptor properties,
 * and every key falls back to a fixed default. init() reads the SIM country code from
 * PropertyManager, so that manager has to be initialised first. init() then builds the file paths,
 * parses the files through ConfigurationXmlHandler and fills the fields; after that, the getters
 * only return stored values. A missing required file makes init() throw IllegalStateException, and
 * until init() succeeds the fields keep their declared initial values.
 */
package control;

import java.util.Hashtable;

import unnamed.ConfigException;
import unnamed.ConfigurationXmlHandler;
import unnamed.DeviceInfo;
import unnamed.DismissAlert;
import unnamed.Log;
import unnamed.Logger;
import unnamed.MiscUtils;
import unnamed.StringTable;

/**
 * Configuration values are read from the configuration files, falling back
 * to JAD properties for some keys and to hardcoded defaults otherwise.
 */
public final class ConfigurationManager {

    private static boolean init = false;

    /**
     * Files for configuration.
     */
    private static final String VARIANT_CONFIG_FILE = DeviceInfo
            .getInstance().getCollectionsUrl()
            + "/cherry_conf/variant-configuration.confml";

    /**
     * Only a prefix: init() appends the mobile country code and ".confml", so country code "244"
     * gives a name ending in "mcc-244.confml".
     */
    private static final String COUNTRY_CONFIG_FILE = DeviceInfo
            .getInstance().getCollectionsUrl()
            + "/cherry_conf/countries/mcc-";

    /**
     * Only a prefix: init() appends the lowercased reference model (or platform name) and
     * ".confml".
     */
    private static final String PRODUCT_CONFIG_FILE = DeviceInfo
            .getInstance().getCollectionsUrl()
            + "/cherry_conf/products/";

    private static final String MIDLET_CONFIG_FILE = DeviceInfo
            .getInstance().getCollectionsUrl()
            + "/cherry_conf/midlet-configuration.confml";

    /**
     * Created eagerly with an empty constructor, so every field holds its declared initial value
     * until init() is called.
     */
    private static final ConfigurationManager instance =
            new ConfigurationManager();

    /**
     * Parsed view of the variant, country, product and MIDlet files. Throughout init(), a null
     * from getValue is treated as "not configured".
     */
    private ConfigurationXmlHandler configFile;

    /**
     * Set of variant specific properties.
     */
    private String logging = null;

    private String primaryMccsAndLanguages = null;

    /**
     * Resolved from the files first and then from the descriptor; it stays null if neither defines
     * it.
     */
    private String globalServerPhoneNumber = null;

    private String countriesServerPhoneNumbers = null;

    private String mySiteUrl = null;

    private String mySiteLiteUrl = null;

    /**
     * The duration fields start at -1. init() replaces each one with a parsed value or a default,
     * so -1 here means the fields have not been loaded yet.
     */
    private long remindDuration = -1;

    private long registrationDelay = -1;

    private long timeoutDuration = -1;

    private long promotionDuration = -1;

    private long operatorHelloDuration = -1;

    private boolean downloadableMidlet = false;

    private boolean displaySplashScreen = false;

    private boolean manualStartAvailabilityCheck = false;

    private boolean autoStartOnce = false;

    /**
     * -1 until init(); afterwards it is between 104 and 160 and divisible by 4.
     */
    private int messageLength = -1;

    /**
     * Never reassigned in this class, so getDefaultLength() always returns 56.
     */
    private int defaultLength = 56;

    private boolean indeviceTerms = false;

    /**
     * Other variant specific properties/flags.
     */
    private String operatorName = null;

    private String operatorIcon = null;

    private String operatorPromotionText = null;

    private boolean ignoreOperatorPromo = false;

    /**
     * Starts true and stays true unless the files say "false" in some letter case.
     */
    private boolean singlePageRegistration = true;

    private String registrationLayout = null;

    private boolean alternativeRegistrationText = false;

    private String promotionText = null;

    private String promotionIcon = null;

    /**
     * Maps a service name to its Integer code. It is null until init() fills it, and only init()
     * writes it.
     */
    private Hashtable serviceCodes = null;

    private boolean fotaRegistrationEnabled = false;

    private String fotaRegistrationInterval = null;

    /**
     * True when the current network MCC occurs in the configured registration-delay list.
     */
    private boolean registrationDelayForMcc = false;

    /**
     * Construct and initialize instance of this class.
     */
    private ConfigurationManager() {
    }

    /**
     * Singleton.
     * @return instance of this class
     */
    public static ConfigurationManager getInstance() {
        return instance;
    }

    /**
     * Initialize instance of this class: load configuration from the local
     * configuration files and JAD properties.
     */
    public final void init() {
        // setup hardcoded config
        serviceCodes = new Hashtable();
        // The table is filled before any file is checked, so it exists even when a required file
        // is missing and init() throws further down.
        serviceCodes.put("chat", new Integer(79));
        serviceCodes.put("lifetools", new Integer(83));
        serviceCodes.put("lifetools2", new Integer(84));
        serviceCodes.put("mail", new Integer(85));
        serviceCodes.put("maps", new Integer(86));
        serviceCodes.put("music", new Integer(87));
        serviceCodes.put("nms", new Integer(88));
        serviceCodes.put("nmshk", new Integer(89));
        serviceCodes.put("share", new Integer(90));
        serviceCodes.put("store", new Integer(91));
        serviceCodes.put("cwm", new Integer(80));
        serviceCodes.put("cwmindia", new Integer(81));
        serviceCodes.put("cwmnew", new Integer(82));

        // When this returns null, the whole configuration load is skipped and an alert is shown
        // instead (see the else branch).
        String mccString = PropertyManager.getInstance().getMobileCountryCode();
        if (mccString != null) {
            String countryFile = ConfigurationManager.COUNTRY_CONFIG_FILE
                + mccString + ".confml";
            // The country file is optional: when no file exists for this code, null is passed to
            // the handler in its place.
            if (!MiscUtils.fileExists(countryFile)) {
                countryFile = null;
            }

            // The product name prefers the reference model and falls back to the platform,
            // lowercasing either one. If both are null, string concatenation produces a file name
            // ending in "null.confml".
            String product = DeviceInfo.getInstance().getReferenceModel();
            if (product != null) {
                product = product.toLowerCase();
            } else {
                product = DeviceInfo.getPlatform();
                if (product != null) {
                    product = product.toLowerCase();
                }
            }

            String productFile = ConfigurationManager.PRODUCT_CONFIG_FILE
                + product + ".confml";

            // The variant, product and MIDlet files are required. If any one is missing, the
            // method stops with an IllegalStateException carrying the message that StringTable
            // returns for index 27.
            if (!MiscUtils.fileExists(VARIANT_CONFIG_FILE)
                    || !MiscUtils.fileExists(productFile)
                    || !MiscUtils.fileExists(MIDLET_CONFIG_FILE)) {

                // Logs true or false for each of the three required files, to show which one is
                // absent.
                Log.debug("[ConfigurationManager.init]: file does not exit: "
                        + MiscUtils.fileExists(VARIANT_CONFIG_FILE) + " - "
                        + MiscUtils.fileExists(productFile) + " - "
                        + MiscUtils.fileExists(MIDLET_CONFIG_FILE));
                throw new IllegalStateException(
                        StringTable.get(27));
            }

            // A ConfigException from parsing is turned into the same IllegalStateException, so
            // callers see one failure type whether a file is missing or cannot be parsed.
            try {
                configFile = new ConfigurationXmlHandler(VARIANT_CONFIG_FILE,
                    countryFile, productFile, MIDLET_CONFIG_FILE);
            } catch (ConfigException e) {
                throw new IllegalStateException(
                        StringTable.get(27));
            }

            // handle variant specific properties

            // optional
            logging = configFile.getValue("Logging");
            // This is the pattern for most keys below: the files win, and the MIDlet's descriptor
            // property of the same name is consulted only when the files return null. An empty
            // string from the files does not trigger the fallback.
            if (logging == null) {
                logging = MyNokiaMIDlet.getInstance().getAppProperty(
                        "Logging");
            }
            // instance is this object, so the logger is set up with the value just resolved,
            // before any other key is read.
            Logger.getInstance().init(instance.logging);

            primaryMccsAndLanguages = configFile
                    .getValue("Primary-MCCs-And-Languages-List");
            if (primaryMccsAndLanguages == null) {
                primaryMccsAndLanguages = MyNokiaMIDlet.getInstance()
                        .getAppProperty(
                                "Primary-MCCs-And-Languages-List");
            }

            globalServerPhoneNumber = configFile
                    .getValue("Global-Server-Phone-Number");
            if (globalServerPhoneNumber == null) {
                globalServerPhoneNumber = MyNokiaMIDlet.getInstance()
                        .getAppProperty("Global-Server-Phone-Number");
            }

            countriesServerPhoneNumbers = configFile
                    .getValue("Countries-Server-Phone-Numbers");
            if (countriesServerPhoneNumbers == null) {
                countriesServerPhoneNumbers = MyNokiaMIDlet
                        .getInstance().getAppProperty(
                                "Countries-Server-Phone-Numbers");
            }

            // mandatory - falls back to an empty value if not configured

            mySiteUrl = configFile.getValue("My-Nokia-Mobile-Site");
            if (mySiteUrl == null) {
                mySiteUrl = MyNokiaMIDlet.getInstance().getAppProperty(
                        "My-Nokia-Mobile-Site");
            }
            // After this step the site URL is never null; an unconfigured site gives "", so
            // callers can concatenate it without a null check.
            if (mySiteUrl == null || mySiteUrl.length() == 0) {
                mySiteUrl = "";
            }

            mySiteLiteUrl = configFile.getValue("My-Nokia-Mobile-Site-Lite");
            if (mySiteLiteUrl == null) {
                mySiteLiteUrl = MyNokiaMIDlet.getInstance().getAppProperty(
                        "My-Nokia-Mobile-Site-Lite");
            }
            // Same rule as the full site URL: a missing or empty value becomes "".
            if (mySiteLiteUrl == null || mySiteLiteUrl.length() == 0) {
                mySiteLiteUrl = "";
            }

            // optional
            String value = configFile.getValue("Remind-Duration");
            if (value == null) {
                value = MyNokiaMIDlet.getInstance().getAppProperty(
                        "Remind-Duration");
            }
            // Missing, empty and non-numeric values all end at 172800000. For example, "abc"
            // throws NumberFormatException and lands on the default, while "0" or a negative
            // number is accepted as written.
            if (value != null && value.length() > 0) {
                try {
                    remindDuration = Long.parseLong(value);
                } catch (NumberFormatException e) {
                    remindDuration = 172800000L;
                }
            } else {
                remindDuration = 172800000L;
            }

            // optional
            value = configFile.getValue("Registration-Delay");

            // Unlike the other durations, this key has no descriptor fallback; only the
            // configuration files are consulted before the default applies.
            if (value != null && value.length() > 0) {
                try {
                    registrationDelay = Long.parseLong(value);
                } catch (NumberFormatException e) {
                    registrationDelay = 172800000L;
                }
            } else {
                registrationDelay = 172800000L;
            }

            // optional
            value = configFile.getValue("Promotion-Duration");
            if (value == null) {
                value = MyNokiaMIDlet.getInstance().getAppProperty(
                        "Promotion-Duration");
            }
            // Same parsing rule as the remind duration, with 8000 as the default.
            if (value != null && value.length() > 0) {
                try {
                    promotionDuration = Long.parseLong(value);
                } catch (NumberFormatException e) {
                    promotionDuration = 8000L;
                }
            } else {
                promotionDuration = 8000L;
            }

            // optional
            value = configFile.getValue("Operator-Hello-Duration");
            if (value == null) {
                value = MyNokiaMIDlet.getInstance().getAppProperty(
                        "Operator-Hello-Duration");
            }
            // Same rule again, with 4000 as the default.
            if (value != null && value.length() > 0) {
                try {
                    operatorHelloDuration = Long.parseLong(value);
                } catch (NumberFormatException e) {
                    operatorHelloDuration = 4000L;
                }
            } else {
                operatorHelloDuration = 4000L;
            }
            // optional
            value = configFile.getValue("Timeout-Duration");
            if (value == null) {
                value = MyNokiaMIDlet.getInstance().getAppProperty(
                        "Timeout-Duration");
            }
            // Same rule, with 14400000 as the default.
            if (value != null && value.length() > 0) {
                try {
                    timeoutDuration = Long.parseLong(value);
                } catch (NumberFormatException e) {
                    timeoutDuration = 14400000L;
                }
            } else {
                timeoutDuration = 14400000L;
            }

            value = configFile
                    .getValue("Downloadable-MIDlet");
            if (value == null) {
                value = MyNokiaMIDlet.getInstance().getAppProperty(
                        "Downloadable-MIDlet");
            }
            // Matching here is case-sensitive: only the exact string "true" enables the flag, so
            // "True" leaves it false. A missing key also gives false.
            if (value != null && value.length() > 0) {
                if (value.equals("true")) {
                    downloadableMidlet = true;
                } else if (value.equals("false")) {
                    downloadableMidlet = false;
                } else {
                    downloadableMidlet = false;
                }
            } else {
                downloadableMidlet = false;
            }

            value = configFile
                    .getValue("Display-Splash-Screen");
            if (value == null) {
                value = MyNokiaMIDlet.getInstance().getAppProperty(
                        "Display-Splash-Screen");
            }
            // Same case-sensitive rule and false default as the downloadable flag.
            if (value != null && value.length() > 0) {
                if (value.equals("true")) {
                    displaySplashScreen = true;
                } else if (value.equals("false")) {
                    displaySplashScreen = false;
                } else {
                    displaySplashScreen = false;
                }
            } else {
                displaySplashScreen = false;
            }

            value = configFile
                    .getValue("Manual-Start-Availability-Check");
            if (value == null) {
                value = MyNokiaMIDlet.getInstance().getAppProperty(
                        "Manual-Start-Availability-Check");
            }
            // This flag defaults to true. Only the exact string "false" turns it off; "True", any
            // other text, an empty value or a missing key all keep it on.
            if (value != null && value.length() > 0) {
                if (value.equals("true")) {
                    manualStartAvailabilityCheck = true;
                } else if (value.equals("false")) {
                    manualStartAvailabilityCheck = false;
                } else {
                    manualStartAvailabilityCheck = true;
                }
            } else {
                manualStartAvailabilityCheck = true;
            }

            value = configFile.getValue("Nokia-MIDlet-auto-start");
            if (value == null) {
                value = MyNokiaMIDlet.getInstance().getAppProperty(
                        "Nokia-MIDlet-auto-start");
            }
            // Only the exact value "once" sets the flag, and any other non-empty value clears it.
            // A missing or empty key sets it, so leaving the key out behaves like "once".
            if (value != null && value.length() > 0) {
                if (value.equals("once")) {
                    autoStartOnce = true;
                } else {
                    autoStartOnce = false;
                }
            } else {
                autoStartOnce = true;
            }

            value = configFile
                    .getValue("Message-Length");
            if (value == null) {
                value = MyNokiaMIDlet.getInstance().getAppProperty(
                        "Message-Length");
            }
            // Parsing and range checking both feed into 104. "120" is kept because it is at least
            // 104, at most 160 and divisible by 4. "130" fails the divisibility test and "200" is
            // above 160, so both become 104. "abc" throws and is set to 104, which then passes the
            // range check.
            if (value != null && value.length() > 0) {

                try {
                    messageLength = Integer.parseInt(value);
                } catch (NumberFormatException ex) {
                    messageLength = 104;
                }
                if ((messageLength < 104) || (messageLength % 4 != 0)
                        || (messageLength > 160)) {
                    messageLength = 104;
                }
            }

            else {
                messageLength = 104;
            }

            value = configFile
            .getValue("Indevice-Terms");
            if (value == null) {
                value = MyNokiaMIDlet.getInstance().getAppProperty(
                        "Indevice-Terms");
            }
            // From here on, the boolean keys are matched ignoring case, so "TRUE" enables the
            // flag; unrecognised text gives the key's default.
            if (value != null && value.length() > 0) {
                if (value.equalsIgnoreCase("true")) {
                    indeviceTerms = true;
                } else if (value.equalsIgnoreCase("false")) {
                    indeviceTerms = false;
                } else {
                    indeviceTerms = false;
                }
            } else {
                indeviceTerms = false;
            }

            // handle other variant properties

            operatorName = configFile.getValue("Operator-Name");
            // The operator settings come only from the configuration files. Empty strings are
            // turned into null, so hasOperatorPromotion() needs nothing more than null checks.
            if (operatorName == null || operatorName.length() <= 0) {
                operatorName = null;
            }
            operatorIcon = configFile.getValue("Operator-Icon");
            if (operatorIcon == null || operatorIcon.length() <= 0) {
                operatorIcon = null;
            }
            // An icon path that names no existing file is also dropped, which in turn makes
            // hasOperatorPromotion() return false.
            if (operatorIcon != null && !MiscUtils.fileExists(operatorIcon)) {
                operatorIcon = null;
            }
            operatorPromotionText = configFile
                    .getValue("Operator-Promotion-Text");
            if (operatorPromotionText == null
                    || operatorPromotionText.length() <= 0) {
                operatorPromotionText = null;
            }
            value = configFile
                    .getValue("Ignore-Operator-Promo");
            if (value == null) {
                value = MyNokiaMIDlet.getInstance().getAppProperty(
                        "Ignore-Operator-Promo");
            }

            // When this is true, hasOperatorPromotion() returns false even if the name, text and
            // icon are all present.
            if (value != null && value.length() > 0) {
                if (value.equalsIgnoreCase("true")) {
                    ignoreOperatorPromo = true;
                } else if (value.equalsIgnoreCase("false")) {
                    ignoreOperatorPromo = false;
                } else {
                    ignoreOperatorPromo = false;
                }
            } else {
                ignoreOperatorPromo = false;
            }
            value = configFile
                    .getValue("Single-Page-Registration");
            // Files only, with no descriptor fallback; anything other than "false" in some letter
            // case keeps single-page registration on.
            if (value != null && value.length() > 0) {
                if (value.equalsIgnoreCase("true")) {
                    singlePageRegistration = true;
                } else if (value.equalsIgnoreCase("false")) {
                    singlePageRegistration = false;
                } else {
                    singlePageRegistration = true;
                }
            } else {
                singlePageRegistration = true;
            }

            value = configFile
                    .getValue("Registration-Layout");
            // Accepted values are stored exactly as written, so "OK" stays "OK" and "Remind" stays
            // "Remind". Anything else, or no value, becomes lowercase "ok".
            if (value != null && value.length() > 0) {
                if (value.equalsIgnoreCase("ok")
                        || value.equalsIgnoreCase("nothanks")
                        || value.equalsIgnoreCase("remind")) {
                    registrationLayout = value;
                } else {
                    registrationLayout = "ok";
                }
            } else {
                registrationLayout = "ok";
            }

            value = configFile
                    .getValue("Alternative-Registration-Text");
            if (value != null && value.length() > 0) {
                if (value.equalsIgnoreCase("true")) {
                    alternativeRegistrationText = true;
                } else if (value.equalsIgnoreCase("false")) {
                    alternativeRegistrationText = false;
                } else {
                    alternativeRegistrationText = false;
                }
            } else {
                alternativeRegistrationText = false;
            }

            promotionText = configFile
                    .getValue("Promotion-Text");
            // The text "no service", in any letter case, is treated like an absent promotion and
            // stored as null, the same as an empty value.
            if (promotionText == null || promotionText.length() <= 0
                    || promotionText.equalsIgnoreCase("no service")) {
                promotionText = null;
            }

            promotionIcon = configFile
                    .getValue("Promotion-Icon");
            if (promotionIcon == null || promotionIcon.length() <= 0) {
                promotionIcon = null;
            }
            // Files only; the flag is enabled only by "true" in some letter case.
            value = configFile
                    .getValue("FOTA-Registration-Enabled");
            if (value != null && value.length() > 0) {
                if (value.equalsIgnoreCase("true")) {
                    fotaRegistrationEnabled = true;
                } else if (value.equalsIgnoreCase("false")) {
                    fotaRegistrationEnabled = false;
                } else {
                    fotaRegistrationEnabled = false;
                }
            } else {
                fotaRegistrationEnabled = false;
            }

            value = configFile
                    .getValue("FOTA-Registration-Interval");
            // Valid intervals keep their written case, for example "Daily" or "daily", while the
            // fallback is the uppercase string "NEVER". The case of the stored value therefore
            // depends on where it came from.
            if (value != null && value.length() > 0) {
                if (value.equalsIgnoreCase("Never")
                        || value.equalsIgnoreCase("Daily")
                        || value.equalsIgnoreCase("Monthly")
                        || value.equalsIgnoreCase("Every_3_months")) {
                    fotaRegistrationInterval = value;
                } else {
                    fotaRegistrationInterval = "NEVER";
                }
            } else {
                fotaRegistrationInterval = "NEVER";
            }

            value = configFile
                    .getValue("Registration-Delay-MCCs-List");
            Log.debug("[ConfigurationManager.init]: registration delay list="
                    + value + " - mcc="
                    + PropertyManager.getInstance().getNetworkMcc());
            // Membership is a plain substring search: list "234,262" with network MCC "262" sets
            // the flag. indexOf finds an empty string at index 0, so an empty network MCC matches
            // any non-empty list.
            if (value != null && value.length() > 0) {
                if (value
                        .indexOf(PropertyManager.getInstance().getNetworkMcc()) != -1) {
                    registrationDelayForMcc = true;
                } else {
                    registrationDelayForMcc = false;
                }
            } else {
                registrationDelayForMcc = false;
            }

            Log.debug("[ConfigurationManager.init]: delay needed ="
                    + registrationDelayForMcc);

            System.out.println("'ConfigurationManager' initialized");
        } else {
            // no mobile country code available: show an error instead of
            // loading the configuration
            final DismissAlert errorMessage = new DismissAlert(StringTable
                    .get(105), StringTable
                    .get(31), null, null);

            DisplayManager.getInstance().pushAlertWithForm(errorMessage, null);
        }
    }

    public final String getPrimaryMccsAndLanguages() {
        return primaryMccsAndLanguages;
    }

    public final String getGlobalServerPhoneNumber() {
        return globalServerPhoneNumber;
    }

    public final String getCountriesServerPhoneNumbers() {
        return countriesServerPhoneNumbers;
    }

    /**
     * Not null after a completed init(); it may be "" when no site is configured.
     */
    public final String getMySiteUrl() {
        return mySiteUrl;
    }

    public final String getMySiteLiteUrl() {
        return mySiteLiteUrl;
    }

    /**
     * Like the other duration getters, this returns -1 before init() and the parsed value or its
     * default afterwards.
     */
    public final long getRemindDuration() {
        return remindDuration;
    }

    public final long getRegistrationDelay() {
        return registrationDelay;
    }

    public final long getTimeoutDuration() {
        return timeoutDuration;
    }

    public final long getPromotionDuration() {
        return promotionDuration;
    }

    public final long getOperatorHelloDuration() {
        return operatorHelloDuration;
    }

    public final String getOperatorName() {
        return operatorName;
    }

    public final String getOperatorPromotionText() {
        return operatorPromotionText;
    }

    public final String getOperatorIcon() {
        return operatorIcon;
    }

    /**
     * One of "ok", "nothanks" or "remind" in the case found in the file, or "ok"; null before
     * init().
     */
    public final String getRegistrationLayout() {
        return registrationLayout;
    }

    public final String getPromotionText() {
        return promotionText;
    }

    public final String getPromotionIcon() {
        return promotionIcon;
    }

    public final boolean isDownloadableMidlet() {
        return downloadableMidlet;
    }

    public final boolean isDisplaySplashScreen() {
        return displaySplashScreen;
    }

    /**
     * False before init(), but true after init() unless "false" was configured.
     */
    public final boolean isManualStartAvailabilityCheck() {
        return manualStartAvailabilityCheck;
    }

    public final boolean isAutoStartOnce() {
        return autoStartOnce;
    }

    public final boolean isIndeviceTerms() {
        return indeviceTerms;
    }

    /**
     * True only when an operator name, a non-empty promotion text and an icon path naming an
     * existing file are all configured and the promotion is not ignored.
     */
    public final boolean hasOperatorPromotion() {
        if (operatorName != null && operatorPromotionText != null
                && operatorIcon != null && !ignoreOperatorPromo) {
            return true;
        }
        return false;
    }

    public final boolean isAlternativeRegistrationText() {

          return alternativeRegistrationText;
    }

    /**
     * Static and read from the descriptor on every call, so it works without init(); "true" in any
     * letter case is the only value that counts.
     */
    public static boolean isTouchDevice() {
        String value = MyNokiaMIDlet.getInstance().getAppProperty(
                "Touch-Device");
        if ((value != null) && ("true".equalsIgnoreCase(value))) {
            return true;
        }
        return false;
    }

    public final boolean isFotaRegistrationEnabled() {
        return fotaRegistrationEnabled;
    }

    /**
     * Looks up the table filled in init(); before init() serviceCodes is null and this call throws
     * NullPointerException.
     */
    public final boolean hasService(String serviceId) {
        return serviceCodes.containsKey(serviceId);
    }

    public final boolean isRegistrationDelayForMcc() {
        return registrationDelayForMcc;
    }

    public final boolean isSinglePageRegistration() {
        return singlePageRegistration;
    }

    /**
     * These static accessors read descriptor properties directly and give null when the property
     * is absent. PropertyManager.init() uses them as its first source, before the system
     * properties.
     */
    public static String getLanguage() {

        return MyNokiaMIDlet.getInstance().getAppProperty(
                "Language");
    }

    public static String getImei() {
        return MyNokiaMIDlet.getInstance().getAppProperty(
                "Imei");
    }

    public static String getMccMnc() {
        return MyNokiaMIDlet.getInstance().getAppProperty(
                "MccMnc");
    }

    public static String getImsi() {
        return MyNokiaMIDlet.getInstance().getAppProperty(
                "Imsi");
    }

    /**
     * Between 104 and 160 in steps of 4 after init(), and -1 before.
     */
    public final int getMessageLength() {
        return messageLength;
    }

    public final int getDefaultLength() {
        return defaultLength;
    }

    /**
     * Getter for a service code.
     * @param serviceId name of the service
     * @return code
     */
    public final Integer getServiceCode(final String serviceId) {
        // Gives null for an unknown service name; like hasService, it throws NullPointerException
        // if called before init().
        return ((Integer)serviceCodes.get(serviceId));
    }

    /**
     * Either one of the four accepted intervals as written, or "NEVER"; null before init().
     */
    public final String getFotaRegistrationInterval() {
        return fotaRegistrationInterval;
    }

}
