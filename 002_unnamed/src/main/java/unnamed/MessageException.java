package unnamed;

/**
 * A BEB message that cannot be read; a ParseException to the code that parses it.
 */
public class MessageException extends ParseException {

    public MessageException(String message) {
        super(message);
    }
}
