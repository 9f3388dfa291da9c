/*
 * Keeps one shared Nokia account connection and its settings in static fields behind a single
 * instance that acts as the account link. open() obtains the connection, passing this instance,
 * and pushes the settings to it, building them only on the first pass. signIn() and
 * createSignature() use whatever connection open() stored, so open() has to succeed first. close()
 * cancels the current operation but keeps the connection. disconnect() closes it and clears the
 * field, so the next open() fetches a connection again while reusing the settings.
 */
package control;

import java.io.IOException;

import unnamed.AccountLink;
import unnamed.AccountSettings;
import unnamed.HttpRequestParams;
import unnamed.Log;
import unnamed.NokiaAccountConnection;
import unnamed.ResponseException;
import unnamed.SignInRequest;

/**
 * This class handles opening and closing of Nokia account server connection
 */
public final class AccountConnection implements AccountLink {

    /**
     * Shared by all static methods; null before the first open() and again after disconnect().
     */
    private static NokiaAccountConnection acoAccountConnection = null;
	/**
	 * Built once on the first open() that gets a connection, then kept for later opens, including
	 * opens after disconnect().
	 */
	private static AccountSettings acsAccountSetting;
	private final static AccountConnection acoInstance = new AccountConnection();
	

    /**
     * constructor
     */
    private AccountConnection() {
    }
    
    static public AccountConnection getInstance(){
    	return acoInstance;
    }

    /**
     * opens the Nokia account server connection
     */
    public final boolean open() {
        Log.log("[AccountConnection.openNokiaAccountConnection] opening connection to nokia account server ");

        try {
            // If this throws, the field is not assigned, so it keeps whatever connection an
            // earlier call stored.
            acoAccountConnection = NokiaAccountConnection.getInstance(this);
        } catch (IOException ioe) {
            Log.log("[NokiaAccountConnection.openConnection] opening Nokia account server connection failed " + ioe);
            ioe.printStackTrace();
            return false;
        }
        
        // When getInstance returns null, no settings are sent and the method still returns true.
        if (acoAccountConnection != null) {
            try {
                // create settings to initialize Nokia Account Interface
            	if (acsAccountSetting == null) {
                Log.log("[AccountConnection.loadSetting] loading Settings ");
                acsAccountSetting = new AccountSettings();
                acsAccountSetting.setConsumerKey("CONSUMER_KEY");
                acsAccountSetting.setConsumerSecret("CONSUMER_SECRET");
                acsAccountSetting.setServiceId("SERVICE_ID");
                acsAccountSetting.setNwConnectionUi(false);
                acsAccountSetting.setNokiaAccountUi(true);
                Log.log("[AccountConnection.loadSetting] Settings loaded successfully");
            	}
            	// Settings are pushed on every open(), even when the object was reused from an
            	// earlier call. Any IOException or ResponseException here makes open() return
            	// false.
            	acoAccountConnection.updateSettings(acsAccountSetting);
            } catch (IOException ioe) {
                Log.log("[initializeInterface] failed to initialize interface " + ioe);
                ioe.printStackTrace();
                return false;
            } catch (ResponseException rex) {
                Log.log("[initializeInterface] failed to initialize interface " + rex);
                rex.printStackTrace();
                return false;
            }
        }    

        return true;
    }

    /**
     * starts signing in to user's Nokia account
     */
    public static boolean signIn() {
        try {

            SignInRequest sir = new SignInRequest();
            // Any exception from building or sending the request, including one caused by having
            // no stored connection, is logged and turned into false.
            acoAccountConnection.signIn(sir);
            return true;

        } catch (Exception e) {
        	Log.log("[signIn] sign in failed: " + e);
        	return false;
        }
    }

    /**
     * returns signed URL 
     */
    public static String createSignature(String url) {
        String signedUrl = null;
        Log.log("[AccountConnection.createSignature] creating signature ");
        // A null or empty URL returns null without touching the connection. A failed signing also
        // yields null, so callers cannot tell these cases apart.
        if(url == null || url.length() == 0){
        	return null;
        }
        try {
            HttpRequestParams hrp = new HttpRequestParams();
            hrp.setFormat("URL");
            hrp.setMethod("GET");
            hrp.setUrl(url);
            signedUrl = acoAccountConnection.createSignature(hrp);
        } catch (Exception e) {
            Log.log("[AccountConnection.createSignature] creating signature failed: " + e);
        }
        
        return signedUrl;
    }

    /**
     * cancels the current operation of the Nokia account link
     */
    public static void close() {
        // Errors from cancel() are swallowed, and the connection stays stored for later calls.
        try {
        	if(acoAccountConnection != null){
        	acoAccountConnection.cancel();
        	}
        } catch (Exception e) {
           
        }
    }

    
    /**
     * closes the Nokia account link
     */
    public static void disconnect() {
        try {
        	if(acoAccountConnection != null){
        		acoAccountConnection.close();
        	}
        } catch (Exception e) {
           
        }finally{
			// In finally, so the field is cleared even when close() throws and the next open()
			// starts from a fresh connection.
			acoAccountConnection = null;
        }
    }

}
