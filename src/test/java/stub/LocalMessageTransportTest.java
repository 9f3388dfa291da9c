package stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;

import javax.microedition.io.Connector;

import org.junit.BeforeClass;
import org.junit.Test;

import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.s40.io.LocalMessageProtocolMessage;
import com.nokia.mid.s40.io.LocalMessageProtocolServerConnection;

import unnamed.LocalConnector;

public class LocalMessageTransportTest {

    @BeforeClass
    public static void registerPhone() throws IOException {
        File root = Files.createTempDirectory("phone").toFile();
        root.deleteOnExit();
        System.setProperty("stub.filesystem", root.getPath());
        new Phone().registerImplementation(new HashMap());
    }

    @Test
    public void requestAndReplyCrossTheLinkAndCloseWakesTheServer() throws Exception {
        final LocalMessageProtocolServerConnection server =
                (LocalMessageProtocolServerConnection) Connector.open("localmsg://:test.echo");
        final String[] seen = new String[2];
        Thread serving = new Thread() {
            public void run() {
                try {
                    LocalMessageProtocolConnection link = server.acceptAndOpen();
                    LocalMessageProtocolMessage msg = link.newMessage(null);
                    link.receive(msg);
                    seen[0] = new String(msg.getData(), 0, msg.getLength(), "US-ASCII");
                    byte[] reply = ("re:" + seen[0]).getBytes("US-ASCII");
                    link.send(reply, 0, reply.length);
                    link.receive(msg);
                } catch (IOException e) {
                    seen[1] = "closed";
                }
            }
        };
        serving.start();
        LocalMessageProtocolConnection client = LocalConnector.open("localmsg://test.echo");
        client.send("xping".getBytes("US-ASCII"), 1, 4);
        LocalMessageProtocolMessage reply = client.newMessage(null);
        client.receive(reply);
        assertEquals("re:ping", new String(reply.getData(), 0, reply.getLength(), "US-ASCII"));
        client.close();
        serving.join(5000);
        assertEquals("ping", seen[0]);
        assertEquals("closed", seen[1]);
        server.close();
    }

    @Test
    public void openingANameThatNoServerHoldsFails() {
        try {
            LocalConnector.open("localmsg://test.nobody");
            fail("opened a name without a server");
        } catch (IOException expected) {
        }
    }
}
