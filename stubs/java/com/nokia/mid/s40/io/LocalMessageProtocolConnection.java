/*
 * Stand-in for the phone platform's com.nokia.mid.s40.io.LocalMessageProtocolConnection (not in
 * any package registry): one end of a local message link, opened with
 * Connector.open("localmsg://NAME") or accepted by a LocalMessageProtocolServerConnection. The
 * in-process transport behind it is stub.LocalMessageConnector.
 */
package com.nokia.mid.s40.io;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface LocalMessageProtocolConnection extends Connection {

    /** A message to receive into; data may be null. */
    LocalMessageProtocolMessage newMessage(byte[] data);

    /** Blocks until a message arrives and fills msg; fails once the link is closed. */
    void receive(LocalMessageProtocolMessage msg) throws IOException;

    /** Delivers one message to the other end. */
    void send(byte[] data, int offset, int length) throws IOException;
}
