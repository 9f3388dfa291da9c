/*
 * Stand-in for JSR-211's javax.microedition.content.Registry (content handler API, not in any
 * package registry): invoke hands the invocation's URL to the running MIDlet's platformRequest
 * and returns its answer (true: the MIDlet must exit first).
 */
package javax.microedition.content;

import java.io.IOException;

import org.microemu.MIDletBridge;

public class Registry {

    public static Registry getRegistry(String className) {
        return new Registry();
    }

    public boolean invoke(Invocation invocation) throws IOException {
        return MIDletBridge.getCurrentMIDlet().platformRequest(invocation.url);
    }
}
