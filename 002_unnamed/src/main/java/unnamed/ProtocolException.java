/*
 * Checked exception that keeps only the given message.
 */
package unnamed;

public final class ProtocolException extends Exception {

  public ProtocolException(final String message, final int code) {
    super(message);
  }
}
