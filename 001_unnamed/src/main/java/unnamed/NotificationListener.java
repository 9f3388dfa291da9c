package unnamed;

/**
 * Receives the SMS notifications that SmsNotificationConnection passes on.
 */
public interface NotificationListener {
    public abstract void onSms(String number, String message);
}
