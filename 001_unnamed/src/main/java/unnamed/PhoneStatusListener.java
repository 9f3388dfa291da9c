package unnamed;

/**
 * Listener type of the PhoneStatusConnection event subscriptions.
 */
public interface PhoneStatusListener {
}
