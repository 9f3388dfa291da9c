/*
 * Gathers device and network identifiers once at start-up and keeps them for other classes.
 * ConfigurationManager.init() reads the country code from here, so this init() has to run first.
 * For each value, init() tries the application descriptor through ConfigurationManager's static
 * accessors first and then a system property, checking lengths before it splits any string. Fields
 * start as empty strings, so getters return "" until init() finds a value, although the IMEI can
 * become null.
 */
package control;

import java.util.Vector;

import unnamed.Logger;

/**
 * Holds device and network properties: IMEI, locale, MCC/MNC and the
 * subscriber part of the IMSI.
 */
public final class PropertyManager {

    private static final PropertyManager instance = new PropertyManager();

    private String imei = "";

    private String locale = "";

    private String mobileCountryCode = "";

    private String mobileNetworkCode = "";

    private String networkMcc = "";

    private String networkMnc = "";

    private String subscriberNumber = "";

    /**
     * Integer codes checked by isSupportedMcc(); the vector is empty until init() fills it.
     */
    private Vector supportedMccs = new Vector();

    /**
     * Construct and initialize instance of this class.
     */
    private PropertyManager() {

    }

    /**
     * Singleton.
     * 
     * @return instance of this class
     */
    public static PropertyManager getInstance() {
        return instance;
    }

    /**
     * Initialize instance of this class: determine IMEI, locale, Mobile
     * Country Code (MCC), Mobile Network Code (MNC), network MCC/MNC and
     * subscriber number, preferring JAD properties over system properties.
     */
    public final void init() {
        // MCCs 310 to 316 are treated as supported
        for (int i = 310; i < 317; i++) {
            // Each call to init() appends 310 to 316 again; the duplicates do not change the
            // result of contains().
            supportedMccs.addElement(new Integer(i));
        }

        imei = ConfigurationManager.getImei();
        if (null == imei) {
            imei = System.getProperty("com.nokia.mid.imei");
        }
        // Only a 15-character IMEI is kept. Any other length becomes null, and so does a value
        // found in neither source, so getImei() may return null.
        if (imei != null && imei.length() != 15) {
            imei = null;
        }

        locale = ConfigurationManager.getLanguage();
        if (null == locale) {
            locale = System.getProperty("microedition.locale");
        }
        // Falls back to "en" when neither source supplies a locale, so getLocale() is never null
        // after init().
        if (null == locale) {
            locale = "en";
        }

        String mccImsi = ConfigurationManager.getMccMnc();
        if ((mccImsi == null)) {
            mccImsi = System.getProperty("com.nokia.mid.mnc");
        }
        // A 5- or 6-character code is split after three characters: "24405" gives MCC "244" and
        // MNC "05", and "310260" gives "310" and "260". Any other length leaves both as "".
        if ((mccImsi != null) && ((mccImsi.length() == 5) || (mccImsi.length() == 6))) {
            mobileCountryCode = mccImsi.substring(0, 3);
            mobileNetworkCode = mccImsi.substring(3, mccImsi.length());
        }

        // MCC and MNC of the network the device is currently in
        mccImsi = System.getProperty("com.nokia.mid.networkID");
        if ( (mccImsi != null) && ((mccImsi.length() == 5) || (mccImsi.length() == 6))) {
            networkMcc = mccImsi.substring(0, 3);
            networkMnc = mccImsi.substring(3, mccImsi.length());
        }

        String sn = ConfigurationManager.getImsi();
        if (sn == null) {
            sn = System.getProperty("com.nokia.mid.imsi");
        }
        // The subscriber part is the IMSI with the MCC and MNC characters removed: IMSI
        // "244051234567890" with "244" and "05" skips 5 characters and keeps "1234567890". If no
        // codes were found, both are "", so the whole IMSI is kept.
        if ((mobileCountryCode != null) && (mobileNetworkCode != null)
                && (sn != null)) {
            int mccLen = mobileCountryCode.length() + mobileNetworkCode.length();
            subscriberNumber = sn.substring(mccLen, sn.length());
        }

        Logger.getInstance().debug(getClass().getName(), "init()",
            "'PropertyManager' initialized");
    }

    public final String getImei() {
        return imei;
    }

    public final String getLocale() {
        return locale;
    }

    /**
     * "en-US" gives "en" and "fi" stays "fi"; an empty, one-character or "xx" locale gives "en".
     */
    public final String getLanguageCode() {
        if (locale == null || locale.length() == 0 || locale.equals("xx")) {
            return "en";
        }
        if (locale.length() > 2) {
            return locale.substring(0, 2);
        } else if (locale.length() == 2) {
            return locale;
        } else {
            return "en";
        }
    }

    public final String getMobileCountryCode() {
        return mobileCountryCode;
    }

    public final String getMobileNetworkCode() {
        return mobileNetworkCode;
    }

    public final String getNetworkMcc() {
        return networkMcc;
    }

    public final String getNetworkMnc() {
        return networkMnc;
    }

    public final String getSubscriberNumber() {
        return subscriberNumber;
    }

    public final boolean hasMobileCodes() {
        if ((mobileCountryCode == null) || (mobileCountryCode.length() == 0)
            || (mobileNetworkCode == null) || (mobileNetworkCode.length() == 0)) {
            return false;
        }
        return true;
    }

    /**
     * Reads the system property on each call and does not depend on init().
     */
    public static boolean hasSmsCenter() {
        String smsc = System.getProperty("wireless.messaging.sms.smsc");
        if ((smsc == null) || (smsc.length() == 0)) {
            return false;
        }
        return true;
    }

    public final boolean isSupportedMcc() {
        // Parses the SIM country code, so an empty or non-numeric code makes Integer.parseInt
        // throw NumberFormatException. The result is only meaningful when hasMobileCodes() is
        // true.
        Integer mcc = new Integer(Integer.parseInt(getMobileCountryCode()));
        return (supportedMccs.contains(mcc));
    }

}
