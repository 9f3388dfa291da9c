/*
 * Decides whether the service is offered for the subscriber's mobile country code and the phone's
 * UI language. At class load, a static initializer parses a configured string into a table that
 * maps each code to its list of languages. isAvailable() looks up the current code and then
 * matches the locale against that list, while isPrimaryMcc() only checks that the code is present.
 * In the configured string, entries are separated by ";" and fields by ",", with the code as the
 * first field; for example "111,en,fr;222" maps 111 to {"en","fr"} and 222 to {""}.
 */
package unnamed;

import control.ConfigurationManager;
import control.PropertyManager;

import java.util.Hashtable;

public final class AvailabilityChecker 
{
	// ************************************************************************
	// 	VARIABLES
	// ************************************************************************

	/** Primary mcc's and languages hashtable */
	private static Hashtable primaryMccLanguageList = new Hashtable();

	// ************************************************************************
	// 	STATIC INITIALIZER
	// ************************************************************************
	
	/*
	 * Initializes the primary mcc and language list.
	 */
	static {
		// Runs once, when the class is first used, so configuration changes made later are never
		// seen by this table.
		loadPrimaryMccs();
	}
	
	// ************************************************************************
	// 	CONSTRUCTOR
	// ************************************************************************
	
	/** 
	 * Private constructor, cannot be instantiated 
	 */
	private AvailabilityChecker(){}

	/**
	 * Checks if the current mcc and UI language are supported
	 */
	public static boolean isAvailable() {
		//get used mcc
		String mccString = PropertyManager.getInstance().getMobileCountryCode();
		Log.log("[AvailabilityChecker.doAutostartCheck]: subscription mcc=" + mccString);

		//get phone UI language
		String languageCode = PropertyManager.getInstance().getLocale();

		Log.log("[AvailabilityChecker.doAutostartCheck]: UI language =" + languageCode);

		// An unlisted code, or a table left empty because the configuration string was null or
		// empty, gives false.
		if (primaryMccLanguageList == null
				|| !primaryMccLanguageList.containsKey(mccString))
		{
			Log.log("[AvailabilityChecker.doAutostartCheck]: " + "mcc is not in primary mcc and langage list");
			return false;
		}

		String[] supportedLanguages = (String[]) primaryMccLanguageList.get(mccString);
		
		if (supportedLanguages == null 
				|| supportedLanguages.length < 1)
		{
			return false;
		}

		// The {""} marker stored for a code listed without languages means any UI language is
		// accepted.
		if(supportedLanguages[0].equals("")){
			return true;
		}

		for (int i=0; i<supportedLanguages.length; i++)
		{
			Log.log("[AvailabilityChecker.doAutostartCheck]: supported languages =" + supportedLanguages[i]);
			// This is a substring test of the locale inside each entry: the entry "en-GB" matches
			// the locale "en", but the entry "en" does not match the locale "en-GB".
			if (supportedLanguages[i].indexOf(languageCode) > -1)
			{
				return true;
			}
		}

		return false;	
	}

	/**
	 * Checks whether the current mcc is a primary mcc
	 */
	public static boolean isPrimaryMcc() {

		//get used mcc
		String mccString = PropertyManager.getInstance().getMobileCountryCode();
		
		// Only membership of the code is tested; the language list is ignored.
		if (primaryMccLanguageList != null 
			&& primaryMccLanguageList.containsKey(mccString)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * This method fills the primary mcc and language list.
	 */
	private static void loadPrimaryMccs() {
		ConfigurationManager cm = ConfigurationManager.getInstance();
		String primaryMccsAndLanguagesString = cm.getPrimaryMccsAndLanguages();
				
		Log.log("[AvailabilityChecker.initPrimaryMccsAndLanguagesList]: primaryMccsAndLanguagesString=" + primaryMccsAndLanguagesString);

		if(primaryMccsAndLanguagesString == null || primaryMccsAndLanguagesString.length() == 0){
			return;
		}
		
		String[] mccsAndLanguages = MiscUtils.splitString(primaryMccsAndLanguagesString, ";");

		if(mccsAndLanguages == null || mccsAndLanguages.length == 0) {
			return;
		}

		// If the same code appears twice, the later entry replaces the earlier one in the table.
		for(int i = 0; i < mccsAndLanguages.length; i++){
			String[] aMccAndLanguage = MiscUtils.splitString(mccsAndLanguages[i], ",");
			
			// An entry that splits into nothing stops parsing altogether, so the entries after it
			// are not loaded.
			if(aMccAndLanguage == null || aMccAndLanguage.length == 0){
				return;
			}else if(aMccAndLanguage.length == 1){
				// A code given without languages gets the {""} marker, which isAvailable() treats
				// as "any language".
				primaryMccLanguageList.put(aMccAndLanguage[0], new String[]{""});
			}else if(aMccAndLanguage.length > 1){
				// Copies every field after the code; "111,en,fr" gives the array {"en","fr"}.
				String[] supportedLanguages = new String[aMccAndLanguage.length-1];
				for(int j=1;j<aMccAndLanguage.length;j++){
					supportedLanguages[j-1] = aMccAndLanguage[j];
				}
				primaryMccLanguageList.put(aMccAndLanguage[0], supportedLanguages);				
			}

		}

	}		
}
