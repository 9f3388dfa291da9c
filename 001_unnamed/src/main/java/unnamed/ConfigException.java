package unnamed;

/**
 * A configuration or message that cannot be used; the message is the text shown to the user.
 * Unchecked: ConfigurationXmlHandler's constructor throws it without declaring it.
 */
public class ConfigException extends RuntimeException {

    public ConfigException(String message) {
        super(message);
    }
}
