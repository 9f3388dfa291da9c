/*
 * Resolves a support phone number for the current network. The static block sets the global
 * fallback and then fills operatorNumbers from configuration. getSupportNumber consults that table
 * by country code first and network code second.
 */
package unnamed;

import control.ConfigurationManager;
import control.PropertyManager;

import java.util.Hashtable;

public final class SupportNumbers {
    private static String defaultNumber = null;
    /**
     * Maps a country code to a table of network code to number, where the key "DEFAULT" holds the
     * country-wide number. It must be declared before the static block, which fills it during
     * class initialization.
     */
    private static final Hashtable operatorNumbers = new Hashtable();

    private SupportNumbers() {
    }

    public static String getSupportNumber() {
        String mcc = PropertyManager.getInstance().getMobileCountryCode();
        String mnc = PropertyManager.getInstance().getMobileNetworkCode();
        Hashtable mobileOperatorNumbers = null;

        // An unknown country or an empty table falls back to the global number; a known country
        // with an unlisted network gets its DEFAULT entry.
        if ((mobileOperatorNumbers = (Hashtable) operatorNumbers.get(mcc)) == null || mobileOperatorNumbers.size() == 0) {
            return defaultNumber;
        }

        return mobileOperatorNumbers.containsKey(mnc) ? (String) mobileOperatorNumbers.get(mnc)
                : (String) mobileOperatorNumbers.get("DEFAULT");
    }

    // Entries are separated by ';': country code, default number, then optional network:number pairs
    private static void loadOperatorNumbers() {
        String numbers = null;
        if ((numbers = ConfigurationManager.getInstance().getCountriesServerPhoneNumbers()) == null || numbers.length() == 0) {
            numbers = "268,5501;234,55002;235,55002;272,55003;222,+395550100004;244,55005;208,55006,10:55007,11:55007,13:55007;216,05550100008;206,5509;240,55010;232,055501011;242,5512;230,+420555010013;231,+421555010014;228,515;505,0455501016;502,55017;515,05550100018;466,+886555010019;454,+852555010020;525,55021;404,55022;405,55022;238,5523;204,5524;260,5525;286,+905550100026;460,10655501000027,01:1065550100028,02:10655501000027,07:1065550100028;724,55029;520,5550030";
        }

        String[] idTokens = null;
        if ((idTokens = MiscUtils.splitString(numbers, ";")) == null || idTokens.length == 0) {
            return;
        }

        for (int i = 0; i < idTokens.length; ++i) {
            Hashtable countryNumbers = new Hashtable();
            String[] pairs = null;
            // For an entry "208,A,10:B", country 208 gets DEFAULT A and network 10 gets B. Entries
            // with fewer than two fields and pairs without exactly one colon are skipped, and a
            // repeated country replaces the earlier table.
            if ((pairs = MiscUtils.splitString(idTokens[i], ",")) != null && pairs.length >= 2) {
                String countryCode = pairs[0];
                countryNumbers.put("DEFAULT", pairs[1]);
                for (int j = 2; j < pairs.length; ++j) {
                    String[] tmp = MiscUtils.splitString(pairs[j], ":");
                    if (tmp != null && tmp.length == 2) {
                        countryNumbers.put(tmp[0], tmp[1]);
                    }
                }

                operatorNumbers.put(countryCode, countryNumbers);
            }
        }
    }

    static {
        String globalNumber = ConfigurationManager.getInstance().getGlobalServerPhoneNumber();
        if (globalNumber == null || globalNumber.length() == 0) {
            globalNumber = "+495550100001";
        }

        defaultNumber = globalNumber;
        loadOperatorNumbers();
    }
}
