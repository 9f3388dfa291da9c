/*
 * Stand-in for the phone's status service "localmsg://nokia.phone-status" (not in any package
 * registry), version 1.3, for the settings the suite's PhoneStatusConnection uses: the phone's
 * update-check interval "fota_update_check_interval" (Never, Daily, Monthly or Every3months; the
 * phone starts with Never). "Query" (list "subscriptions" of name = mode, mode
 * "CurrentStateOnly") answers status "OK" and a list with one struct per known name holding its
 * current value; "Set" (list of name = value) keeps each allowed value and answers a list with
 * one struct per entry holding whether it was set. Other requests answer "InvalidParam". The
 * user sees the settings with "settings" (PhoneUser).
 */
package stub;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;

final class PhoneStatusService extends LocalService {
    private static final String INTERVAL = "fota_update_check_interval";
    private static final List<String> INTERVALS = Arrays.asList("Never", "Daily", "Monthly", "Every3months");
    private static final Map<String, String> settings = new TreeMap<>();

    PhoneStatusService() {
        super("nokia.phone-status", "1.3");
        settings.put(INTERVAL, "Never");
    }

    /** The settings as the phone's settings screen shows them. */
    static synchronized String settings() {
        return settings.toString();
    }

    @Override
    boolean answer(LocalMessageProtocolConnection link, String method, DataDecoder request,
            DataEncoder reply) throws IOException {
        boolean set = "Set".equals(method);
        if (!set && !"Query".equals(method)) {
            reply.put(10, "status", "InvalidParam");
            return true;
        }
        reply.put(10, "status", "OK");
        reply.putStart(15, "subscriptions");
        request.getStart(15);
        synchronized (PhoneStatusService.class) {
            while (request.listHasMoreItems()) {
                String name = request.getName();
                String value = request.getString(10);
                if (set) {
                    boolean allowed = INTERVAL.equals(name) && INTERVALS.contains(value);
                    if (allowed) {
                        settings.put(name, value);
                        System.out.println("phone-status: " + name + " set to " + value);
                    }
                    reply.putStart(14, name);
                    reply.put(0, "result", allowed);
                    reply.putEnd(14, name);
                } else if (settings.containsKey(name) && "CurrentStateOnly".equals(value)) {
                    reply.putStart(14, name);
                    reply.put(10, "value", settings.get(name));
                    reply.putEnd(14, name);
                }
            }
        }
        request.getEnd(15);
        reply.putEnd(15, "subscriptions");
        return true;
    }
}
