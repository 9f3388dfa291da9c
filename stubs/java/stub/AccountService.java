/*
 * Stand-in for the phone's account sign-in service "localmsg://nokia.nokia-account" (not in any
 * package registry), version 1.1, a plain sign-in service as the suite's NokiaAccountConnection
 * uses it. "InitializeInterface" keeps the link's consumer key and secret (status "OK", or
 * "InvalidParam" without a key); "SignIn" signs the phone's user in (status, account name, a new
 * token); "CreateSignature" signs the HTTP request it is given in the OAuth 1.0 way with
 * HMAC-SHA1 over the method, the URL and the oauth parameters, keyed with the consumer secret
 * and the token, and answers the format and, for format "URL", the URL followed by
 * "&oauth_...=..." parameters ("IllegalState" before InitializeInterface and SignIn); "Cancel"
 * answers "OK". Other requests answer "InvalidParam".
 */
package stub;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;

final class AccountService extends LocalService {
    /** Per link: consumer key, consumer secret, token. */
    private final Map<LocalMessageProtocolConnection, String[]> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    AccountService() {
        super("nokia.nokia-account", "1.1");
    }

    @Override
    synchronized boolean answer(LocalMessageProtocolConnection link, String method, DataDecoder request,
            DataEncoder reply) throws IOException {
        String[] session = sessions.get(link);
        if ("InitializeInterface".equals(method)) {
            Map<String, String> settings = new HashMap<>();
            request.getStart(15);
            while (request.listHasMoreItems()) {
                String name = request.getName();
                settings.put(name, request.getType() == 0 ? String.valueOf(request.getBoolean())
                        : request.getString(10));
            }
            request.getEnd(15);
            String key = settings.get("consumer_key");
            if (key == null) {
                reply.put(10, "status", "InvalidParam");
            } else {
                sessions.put(link, new String[] {key, settings.get("consumer_secret"), null});
                reply.put(10, "status", "OK");
            }
        } else if ("SignIn".equals(method)) {
            if (session == null) {
                reply.put(10, "status", "IllegalState");
            } else {
                session[2] = hex(16);
                reply.put(10, "status", "OK");
                reply.put(10, "account", System.getProperty("user.name", "user"));
                reply.put(10, "token", session[2]);
            }
        } else if ("CreateSignature".equals(method)) {
            String format = request.getString(10);
            String httpMethod = request.getString(10);
            String url = request.getString(10);
            request.getString(10);
            if (session == null || session[2] == null) {
                reply.put(10, "status", "IllegalState");
            } else {
                reply.put(10, "status", "OK");
                reply.put(10, "oauth_format", format);
                reply.put(10, "signature", "URL".equalsIgnoreCase(format)
                        ? url + "&" + sign(session, httpMethod, url) : sign(session, httpMethod, url));
            }
        } else if ("Cancel".equals(method)) {
            reply.put(10, "status", "OK");
        } else {
            reply.put(10, "status", "InvalidParam");
        }
        return true;
    }

    @Override
    synchronized void closed(LocalMessageProtocolConnection link) {
        sessions.remove(link);
    }

    private String sign(String[] session, String method, String url) {
        String params = "oauth_consumer_key=" + encode(session[0]) + "&oauth_nonce=" + hex(8)
                + "&oauth_signature_method=HMAC-SHA1&oauth_timestamp=" + System.currentTimeMillis() / 1000
                + "&oauth_token=" + encode(session[2]) + "&oauth_version=1.0";
        String base = method.toUpperCase() + "&" + encode(url) + "&" + encode(params);
        String key = encode(session[1] == null ? "" : session[1]) + "&" + encode(session[2]);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            byte[] signature = mac.doFinal(base.getBytes("UTF-8"));
            return params + "&oauth_signature=" + encode(Base64.getEncoder().encodeToString(signature));
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }
}
