/*
 * Stand-in for the registration service number (a server reached by text message, not in any
 * package registry): a small working replacement. It reads the text messages the phone sends
 * (SmsConnector): "PAI" + reply mode (F or P) + " Q" + kind (U: subscription query, O: login
 * request to unsubscribe) + version + Base64 of the first 4 bytes of the SHA-1 of the payload
 * and the payload, a list of tagged fields (1: account id, 8 bytes; 3: length-prefixed language;
 * 2 and 12: MCC and MNC; 4: SHA-1 of the subscriber number; 5: sign-up key; 7, 8: one byte;
 * 15: 10 bytes of the public id's SHA-1; 11 and 13: network MCC and MNC; 0: end). A message
 * whose SHA-1 part does not match is dropped. It keeps which accounts are subscribed: a query
 * that accepts (key 1 or 3) subscribes the account and is answered 200, or 201 when it already
 * was; a decline (key 4) is not answered; a login request unsubscribes it, answered 200, or 404
 * when it was not subscribed. The answer is a signed reply in the format the phone verifies:
 * "//PA RU2" (to a query) or "//PA RO2" (to a login request) + Base64 of the first 4 bytes of
 * the SHA-1 of the payload and the payload (1 + account id, 9 + status code, 0, zero filled),
 * 56 characters in all for mode F, which goes to the phone's inbox, and 48 for mode P, which
 * goes to the application's port (REPLY_PORT), two seconds after the message came. With
 * "hold on" (PhoneUser) replies are kept until "reply" sends them.
 */
package stub;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class ServiceNumber {
    /** The port the registration application receives its replies on, in mode P. */
    private static final String REPLY_PORT = "5000";
    /** How long a message takes to reach the service number and its answer to come back, in ms. */
    private static final long DELAY = 2000;
    private static final Set<Long> subscribed = new HashSet<>();
    /** Replies held back: number, port, text. */
    private static final List<String[]> held = new ArrayList<>();
    private static boolean hold;

    private ServiceNumber() {
    }

    /** A text message from the phone reaches the service number; it answers in its own thread. */
    static void receive(final String number, final String text) {
        new Thread(() -> {
            try {
                Thread.sleep(DELAY);
            } catch (InterruptedException e) {
                return;
            }
            String[] reply = answer(text);
            if (reply == null) {
                return;
            }
            String port = reply[0].equals("P") ? REPLY_PORT : null;
            synchronized (ServiceNumber.class) {
                if (hold) {
                    held.add(new String[] {number, port, reply[1]});
                    System.out.println("service number " + number + " holds its reply: " + reply[1]);
                    return;
                }
            }
            System.out.println("service number " + number + " replies: " + reply[1]);
            System.out.println(SmsConnector.deliver(number, port, reply[1]));
        }, "service number").start();
    }

    /** Returns the reply mode and the reply, or null when the message gets none. */
    static synchronized String[] answer(String text) {
        if (text == null || text.length() < 9 || !text.startsWith("PAI") || !text.startsWith(" Q", 4)) {
            System.out.println("service number: not a registration message: " + text);
            return null;
        }
        String mode = text.substring(3, 4);
        char kind = text.charAt(6);
        byte[] raw;
        try {
            raw = Base64.getDecoder().decode(text.substring(8));
        } catch (IllegalArgumentException e) {
            raw = new byte[0];
        }
        byte[] payload = raw.length > 4 ? Arrays.copyOfRange(raw, 4, raw.length) : new byte[0];
        if (raw.length <= 4 || !Arrays.equals(Arrays.copyOf(sha1(payload), 4), Arrays.copyOf(raw, 4))) {
            System.out.println("service number: SHA-1 part does not match, message dropped: " + text);
            return null;
        }
        long account = -1;
        int key = -1;
        for (int i = 0; i < payload.length && payload[i] != 0; ) {
            int tag = payload[i];
            int length = tag > 0 && tag < FIELD_LENGTHS.length ? FIELD_LENGTHS[tag] : -1;
            if (tag == 3 && i + 1 < payload.length) {
                length = 1 + payload[i + 1];
            }
            if (length < 0 || i + length >= payload.length) {
                System.out.println("service number: bad field " + tag + ", message dropped");
                return null;
            }
            if (tag == 1) {
                account = 0;
                for (int j = 1; j <= 8; j++) {
                    account = account << 8 | (payload[i + j] & 0xff);
                }
            } else if (tag == 5) {
                key = payload[i + 1];
            }
            i += 1 + length;
        }
        int status;
        if (account < 0) {
            System.out.println("service number: no account id, message dropped");
            return null;
        } else if (kind == 'U' && (key == 1 || key == 3)) {
            status = subscribed.add(account) ? 200 : 201;
        } else if (kind == 'U') {
            System.out.println("service number: account " + account + " declined");
            return null;
        } else if (kind == 'O') {
            status = subscribed.remove(account) ? 200 : 404;
        } else {
            System.out.println("service number: unknown kind " + kind + ", message dropped");
            return null;
        }
        return new String[] {mode, sign(kind == 'U' ? "//PA RU2" : "//PA RO2", account, status,
                mode.equals("P") ? 48 : 56)};
    }

    /** Field lengths after the tag byte, by tag; -1 for tags that do not occur. */
    private static final int[] FIELD_LENGTHS = {-1, 8, 2, -1, 20, 1, -1, 1, 1, -1, -1, 2, 2, 2, -1, 10};

    private static String sign(String prefix, long account, int status, int length) {
        byte[] payload = new byte[(length - prefix.length()) * 3 / 4 - 4];
        payload[0] = 1;
        for (int j = 1; j <= 8; j++) {
            payload[j] = (byte) (account >> (64 - 8 * j));
        }
        payload[9] = 9;
        payload[10] = (byte) (status >> 8);
        payload[11] = (byte) status;
        byte[] raw = new byte[payload.length + 4];
        System.arraycopy(sha1(payload), 0, raw, 0, 4);
        System.arraycopy(payload, 0, raw, 4, payload.length);
        return prefix + Base64.getEncoder().encodeToString(raw);
    }

    private static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Holds back replies (on) or sends them at once (off). */
    static synchronized String hold(boolean on) {
        hold = on;
        return on ? "the service number holds back its replies" : "the service number replies at once";
    }

    /**
     * Sends the replies held back; with broken, each with its signature (the SHA-1 part) changed.
     * Returns what the phone shows.
     */
    static String release(boolean broken) {
        List<String[]> replies;
        synchronized (ServiceNumber.class) {
            replies = new ArrayList<>(held);
            held.clear();
        }
        if (replies.isEmpty()) {
            return "the service number holds no reply";
        }
        StringBuilder shown = new StringBuilder();
        for (String[] reply : replies) {
            String text = reply[2];
            if (broken) {
                text = text.substring(0, 8) + (text.charAt(8) == 'A' ? 'B' : 'A') + text.substring(9);
            }
            shown.append(shown.length() == 0 ? "" : "\n").append(SmsConnector.deliver(reply[0], reply[1], text));
        }
        return shown.toString();
    }
}
