/*
 * Background thread that opens a local message server endpoint, then repeatedly accepts a client
 * connection, hands it to LocalMessageHandler and processes its messages before accepting the next
 * one.
 */
package unnamed;

import com.nokia.mid.s40.io.LocalMessageProtocolServerConnection;

import java.io.IOException;

import javax.microedition.io.Connector;

final class ListenThread extends Thread {

  public final void run() {
    LocalMessageProtocolServerConnection localMessageServerConnection = null;
    try {
      localMessageServerConnection = (LocalMessageProtocolServerConnection) Connector
          .open("localmsg://:nokia.is.search");
      while (localMessageServerConnection != null) {
        LocalMessageHandler
            .setConnection(localMessageServerConnection.acceptAndOpen());
        LocalMessageHandler.handleMessages();
      }
    }
    catch (IOException ex) {

      // Any IOException ends the accept loop; the finally block then closes the server connection.
      Log.log("Exception in listening thread: " + ex.toString(), 3);

      ex.printStackTrace();
    }
    finally {
      if (localMessageServerConnection != null) {
        try {
          localMessageServerConnection.close();
        }
        catch (Exception ex2) {
        }
      }
    }
  }
}
