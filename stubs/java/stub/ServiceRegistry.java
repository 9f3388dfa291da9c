/*
 * Stand-in for the phone's service registry, the native service "localmsg://nokia.sa.service-registry"
 * (not in any package registry) that the suite's ServiceRegistryClient talks to. After the version
 * negotiation (1.0) a Register request registers a service by its name ("service") with the
 * localmsg URL of its provider ("provider"), and an Unregister request drops it again; each is
 * answered with its trans_id echoed and the status Ok, or Fail for an empty service name or an
 * Unregister of a service that is not registered. The registrations are kept for the phone's
 * lifetime; the phone's search field (SearchField) finds the search service in them.
 */
package stub;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.nokia.mid.s40.codec.DataEncoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;

final class ServiceRegistry extends PhoneService {
    private static final Map<String, String> providers = new HashMap<>();

    ServiceRegistry() {
        super("nokia.sa.service-registry", "1.0");
    }

    /** The provider URL registered for the service, or null. */
    static String find(String service) {
        synchronized (providers) {
            return providers.get(service);
        }
    }

    @Override
    void handle(LocalMessageProtocolConnection link, String event, BebNode request) throws IOException {
        String service = request.string("service");
        boolean ok;
        synchronized (providers) {
            if ("Register".equals(event)) {
                ok = service.length() > 0;
                if (ok) {
                    providers.put(service, request.string("provider"));
                }
            } else if ("Unregister".equals(event)) {
                ok = providers.remove(service) != null;
            } else {
                throw new IOException("unknown request " + event);
            }
        }
        BebNode transId = request.get("trans_id");
        DataEncoder reply = event(event);
        reply.put(transId.type, "trans_id", (Long) transId.value);
        reply.put(10, "status", ok ? "Ok" : "Fail");
        reply.putEnd(14, "event");
        send(link, reply);
    }
}
