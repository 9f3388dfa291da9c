package unnamed;

import com.nokia.mid.s40.codec.DataEncoder;

import java.io.IOException;

/**
 * Holds the values passed to updateSettings; writeTo serializes them.
 */
public final class AccountSettings
{
	/**
	 * Account interface consumer key.
	 */
    private String consumerKey;
    
	/**
	 * Account interface consumer secret.
	 */
    private String consumerSecret;
    
	/**
	 * Account interface service ID.
	 */
    private String serviceId;
    
	/**
	 * Account interface network connection UI enablement.
	 */
	private boolean nwConnectionUi;
	
	/**
	 * Account interface Nokia account UI enablement.
	 */

	private boolean nokiaAccountUi;
	
    /**
     * Creates a new instance of AccountSettings
     */
    public AccountSettings() {
        // Both UI flags start as true.
        nwConnectionUi = true;
        nokiaAccountUi = true;
    }
    
    /**
     * sets consumer key
     * @param ck contains consumer key
     */
    public final void setConsumerKey(String ck)
    {
        consumerKey = ck;
    }
    
    /**
     * sets consumer secret
     * @param cs contains consumer secret
     */
    public final void setConsumerSecret(String cs)
    {
        consumerSecret = cs;
    }

    /**
     * sets service id
     * @param si contains service id
     */
    public final void setServiceId(String si)
    {
        serviceId = si;
    }

    /**
     * disables the nw connection ui; the argument is ignored
     * @param nwcui ignored
     */
    public final void setNwConnectionUi(boolean nwcui)
    {
    	// Always sets false, whatever the argument.
    	nwConnectionUi = false;
    }
    
    /**
     * enables the Nokia account ui; the argument is ignored
     * @param nacui ignored
     */
    public final void setNokiaAccountUi(boolean nacui)
    {
    	// Always sets true, whatever the argument.
    	nokiaAccountUi = true;
    }
    
    public final void writeTo(DataEncoder encoder) throws IOException
    {
        // Null strings are left out of the encoding, while both UI flags are always written.
        if (consumerKey != null) {
            encoder.put(10, "consumer_key", consumerKey);
        }
        if (consumerSecret != null) {
            encoder.put(10, "consumer_secret", consumerSecret);
        }
        if (serviceId != null) {
            encoder.put(10, "service_id", serviceId);
        }
        encoder.put(0, "nw_connection_ui", nwConnectionUi);
        encoder.put(0, "nokia_account_ui", nokiaAccountUi);
    }
}
