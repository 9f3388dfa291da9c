/*
 * Stand-in for the phone platform's com.nokia.mid.s40.io.LocalMessageProtocolServerConnection
 * (not in any package registry): the server end of a local message name, opened with
 * Connector.open("localmsg://:NAME"). The in-process transport behind it is
 * stub.LocalMessageConnector.
 */
package com.nokia.mid.s40.io;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface LocalMessageProtocolServerConnection extends Connection {

    /** Blocks until a client opens localmsg://NAME and returns the server's end of that link. */
    LocalMessageProtocolConnection acceptAndOpen() throws IOException;
}
