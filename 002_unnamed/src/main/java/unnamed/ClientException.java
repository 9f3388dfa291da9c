package unnamed;

/**
 * An exception that carries an error reported by the service.
 */
public final class ClientException extends Exception {

    /** The known error names; the index of a name is its error code. */
    private static final String[] errorNames = new String[] {
        "MaxClientsExceeded",
        "NotRegistered",
        "NotActivated",
        "ClientAlreadyRegistered",
        "CanvasUpdateOngoing",
        "InvalidParams"
    };

    /** Error code: an index into the error names, or 6 if the error is not known. */
    private final int errorCode;

    /**
     * Constructs a ClientException from an error name.
     *
     * @param errorName error name string, matched against the known error names ignoring case.
     * @param errorMessage ignored.
     */
    ClientException(final String errorName, final String errorMessage) {
        // No message is kept. toString reports the error name instead, and getMessage returns
        // null.
        super((String)null);

        // Code used when the name is not known.
        int id = 6;
        // Matching ignores case. A null or unknown name leaves the code at 6, one past the last
        // name. If names repeat, the last match wins.
        for (int i = 0; i < errorNames.length; i++) {
            if (errorNames[i].equalsIgnoreCase(errorName)) {
                id = i;
            }
        }
        errorCode = id;
    }

    /**
     * Constructs a ClientException from error text.
     *
     * @param text the exception message.
     */
    ClientException(String text) {
        super(text);
        errorCode = 6;
    }

    public final String toString() {
        String errStr = null;
        // Code 6 falls outside the table, so toString falls back to the default form with the
        // message.
        if (errorCode >= 0 && errorCode < errorNames.length) {
           errStr = errorNames[errorCode];
        }

        if (errStr == null) {
            return super.toString();
        }
        
        String className = getClass().getName();
        
        return (new StringBuffer())
               .append(className)
               .append(": ")
               .append(errStr).toString();
    }
}
