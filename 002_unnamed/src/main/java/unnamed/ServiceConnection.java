/*
 * Base for a request-reply client over a local message connection, with one background reader
 * thread. open connects, negotiates a protocol version and starts run on a minimum-priority
 * thread. A subclass sends a request through sendRequest while holding lock. run receives each
 * message, passes names listed in methodNames to an EventNotifier thread, and hands any other
 * reply to the waiting request through response, pendingError or pendingIoError before waiting
 * itself. clearPending ends that exchange and wakes the reader; close drops the connection and
 * wakes all waiters, which ends the reader loop.
 */
package unnamed;

import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.s40.io.LocalMessageProtocolMessage;

import java.io.IOException;

import javax.microedition.io.Connector;

public abstract class ServiceConnection implements Runnable {

  private String serviceUri;
  private String protocolVersion;
  private String negotiatedVersion;
  private double version;
  private LocalMessageProtocolConnection connection;
  private String[] methodNames;
  /**
   * Guards pendingMethod, response and the two pending errors; the requester and the reader hand
   * off to each other by wait and notifyAll on it.
   */
  protected Object lock;
  /**
   * Guards the connection teardown in close against the reader's event routing.
   */
  private Object stateLock;
  private String pendingMethod;
  private BebMessageReader response;
  private IOException pendingIoError;
  private ParseException pendingError;
  private EventNotifier dispatcher;
  /**
   * Shared by every instance; see nextTransactionId.
   */
  private static int transactionCounter = 0;

  protected ServiceConnection(final String serviceUri,
      final String protocolVersion, final String[] methodNames) {
    this.serviceUri = serviceUri;
    this.protocolVersion = protocolVersion;
    this.methodNames = methodNames;
    resetState();
  }

  private final void resetState() {
    this.stateLock = new Object();
    this.lock = new Object();
    this.response = null;
    this.pendingMethod = null;
    this.pendingIoError = null;
    this.pendingError = null;
  }

  protected synchronized void open() {
    try {
      if (this.connection == null) {

        // Fresh lock objects and empty slots each time the connection is reopened.
        resetState();

        this.connection = (LocalMessageProtocolConnection) Connector
            .open(this.serviceUri, Connector.READ_WRITE, true);
        // With a null protocol version there is no negotiation, and getVersion stays 0.0.
        if (this.protocolVersion != null) {

          this.negotiatedVersion = BebMessageReader.exchange(
              this.connection, this.protocolVersion);

          if (this.negotiatedVersion == null) {
            close();
            throw new IOException(
                "no supported protocol version found");
          }
          int n;
          // Keeps only major.minor so the value parses as a double: 1.0.2 becomes 1.0, while 1.0
          // is left as is.
          if ((n = this.negotiatedVersion.indexOf('.')) != -1
              && (n = this.negotiatedVersion.indexOf('.', n + 1)) != -1) {
            this.negotiatedVersion = this.negotiatedVersion
                .substring(0, n);
          }
          this.version = Double.parseDouble(this.negotiatedVersion);
        }
        final Thread thread = new Thread(this);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
      }
    }
    catch (Throwable ex) {
      // Rethrows checked failures, such as the IOException above, without declaring them.
      throw rethrowUnchecked(ex);
    }
  }

  public final synchronized double getVersion() {
    return this.version;
  }

  protected void close() {
    synchronized (this.stateLock) {
      if (this.connection != null) {
        try {
          this.connection.close();
        }
        catch (IOException ex) {
        }
        this.connection = null;
        // Clearing pendingMethod and notifying wakes a request stuck in sendRequest, whose
        // checkOpen then throws Connection closed.
        synchronized (this.lock) {
          this.pendingMethod = null;
          this.lock.notifyAll();
        }
      }
      if (this.dispatcher != null) {
        this.dispatcher.stop();
        this.dispatcher = null;
      }
    }
  }

  protected final void checkOpen() throws IOException {
    if (this.connection == null) {
      throw new IOException("Connection closed");
    }
  }

  // Callers must hold the lock; waits for the reply read by run().
  protected final BebMessageReader sendRequest(final String pendingMethod,
      final byte[] array) {
    try {
      final int length = array.length;

      checkOpen();

      this.connection.send(array, 0, length);

      // pendingMethod is set after sending but before waiting; the reader cannot match the reply
      // earlier because it needs lock, which the caller holds until wait releases it.
      this.pendingMethod = pendingMethod;

      try {
        // Waits at most 5 seconds; an interrupt is treated like a wakeup.
        this.lock.wait(5000L);
      }
      catch (InterruptedException ex) {
      }

      try {
        // Nothing delivered means either close ran, so checkOpen throws Connection closed, or the
        // wait timed out.
        if (this.response == null && this.pendingIoError == null
            && this.pendingError == null) {
          checkOpen();
          this.pendingIoError = new IOException(
              "Receive timeout");
        }
        // A parse error is reported in preference to an IO error.
        if (this.pendingError != null) {
          throw this.pendingError;
        }
        if (this.pendingIoError != null) {
          throw this.pendingIoError;
        }
        return this.response;
      }
      finally {
        // The shared slots are cleared whatever happens, so the next request starts empty;
        // pendingMethod stays set until clearPending.
        this.response = null;
        this.pendingError = null;
        this.pendingIoError = null;
      }
    }
    catch (Throwable ex) {
      throw rethrowUnchecked(ex);
    }
  }

  protected final void clearPending() {
    this.pendingMethod = null;
    lock.notifyAll();
  }

  public void run() {
    LocalMessageProtocolMessage createMessage = null;
    // Runs until close sets connection to null; one message object is created and then reused for
    // every receive.
    receiveLoop: while (this.connection != null) {
      if (createMessage == null) {
        createMessage = this.connection.newMessage(null);
      }
      try {
        this.connection.receive(createMessage);
        final BebMessageReader response;
        (response = new BebMessageReader(createMessage.getData(), 0,
            createMessage.getLength())).readElementWithType("event", 14);
        final String method = response.readElementByName(
            "name").asLocalizedString();
        // Event routing happens under stateLock and is abandoned if close ran in the meantime.
        synchronized (this.stateLock) {
          if (this.connection == null) {
            return;
          }
          if (this.methodNames != null) {
            boolean isEvent = false;
            for (int i = 0; i < this.methodNames.length; ++i) {
              if (this.methodNames[i]
                  .equalsIgnoreCase(method)) {
                isEvent = true;
                break;
              }
            }
            if (isEvent) {
              // unsolicited events go to a separate dispatcher thread
              if (this.dispatcher == null) {
                // The dispatcher thread is created on the first event and reused until close stops
                // it.
                this.dispatcher = new EventNotifier(this);
                new Thread(this.dispatcher).start();
              }
              this.dispatcher.enqueue(createMessage);
              continue receiveLoop;
            }
          }
        }
        synchronized (this.lock) {
          // A reply that arrives with no pending request is dropped.
          if (this.pendingMethod != null) {
            // A name other than the pending method is handed to the requester as a ParseException
            // through the catch below.
            if (!this.pendingMethod.equalsIgnoreCase(method)) {
              throw new ParseException(
                  "[ServiceConnection.run] Invalid method name '"
                      + method
                      + "', should have been '"
                      + this.pendingMethod + "'");
            }
            this.response = response;
            this.lock.notifyAll();
            if (this.connection != null) {
              try {
                // Waits until the requester has read the reply and called clearPending, or 5
                // seconds, before receiving the next message.
                this.lock.wait(5000L);
              }
              catch (InterruptedException ex) {
              }
            }
          }
        }
      }
      catch (ParseException ex2) {
        Logger.logValue(
            "ServiceConnection: error reading message", ex2);
        synchronized (this.lock) {
          // Parks the error for the waiting request and then pauses up to 5 seconds, as after a
          // normal reply.
          this.pendingError = ex2;
          this.lock.notifyAll();
          try {
            this.lock.wait(5000L);
          }
          catch (InterruptedException ex3) {
          }
        }
      }
      catch (IOException ex4) {
        Logger.logValue(
            "ServiceConnection: error receiving message1", ex4);
        synchronized (this.lock) {
          this.pendingIoError = ex4;
          this.lock.notifyAll();
          try {
            this.lock.wait(5000L);
          }
          catch (InterruptedException ex5) {
          }
        }
      }
      catch (Exception ex6) {
        Logger.logValue(
            "ServiceConnection: error receiving message2", ex6);
        synchronized (this.lock) {
          // Other exceptions are wrapped as IOException, so sendRequest only deals with two error
          // kinds.
          this.pendingIoError = new IOException(ex6.toString());
          this.lock.notifyAll();
          try {
            this.lock.wait(5000L);
          }
          catch (InterruptedException ex7) {
          }
        }
      }
    }
  }

  /**
   * Does nothing here; subclasses override it to handle event payloads.
   */
  protected void handleMessage(final byte[] array) throws IOException,
      ParseException {
  }

  /**
   * Post-increment: successive calls return 0, 1, 2 and so on across all instances.
   */
  public static final int nextTransactionId() {
    return transactionCounter++;
  }

  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException rethrowUnchecked(
      final Throwable thrown) throws T {
    throw (T) thrown;
  }
}
