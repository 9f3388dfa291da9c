/*
 * Stand-in for the phone platform's com.nokia.mid.s40.io.LocalMessageProtocolMessage (not in any
 * package registry): a message received over a LocalMessageProtocolConnection.
 */
package com.nokia.mid.s40.io;

public interface LocalMessageProtocolMessage {

    /** The message bytes: the first getLength() of them. */
    byte[] getData();

    int getLength();
}
