package unnamed;

import com.nokia.mid.s40.io.LocalMessageProtocolMessage;

import java.util.Vector;

/**
 * Receives local IPC messages and passes them on to the service connection in its own thread:
 * S40ServiceConnection.onMessage or ServiceConnection.handleMessage, whichever it was built with.
 */
final class EventNotifier implements Runnable {
   /** A vector of incoming events in encoded form. */
   private Vector queue;

   /** Indicate if the enqueue and listeners should still act. */
   private boolean running;

   /** The connection that handles the messages. */
   private ServiceConnection listener;

   /** The connection that handles the messages, when built with an S40ServiceConnection. */
   private S40ServiceConnection s40Listener;

    public EventNotifier(S40ServiceConnection serviceConnection) {
        s40Listener = serviceConnection;
        running = true;
        queue = new Vector();
    }

   /**
    * Creates a new EventNotifier.
    * @param listener the connection that handles the queued messages.
    */
   public EventNotifier(final ServiceConnection listener) {
      this.listener = listener;
      running = true;
      queue = new Vector();
   }

    public final synchronized void enqueue(byte message[]) {
        // After stop(), new messages are dropped.
        if (running) {
            queue.addElement(message);
            notifyAll();
        }
    }

   /**
    * Enqueues a copy of an incoming message.
    *
    * @param message the message received from the native counterpart over IPC.
    */
   public synchronized void enqueue(final LocalMessageProtocolMessage message) {

      // After stop, new messages are dropped.
      if (running) {
         // Only the first getLength bytes are copied, so each queued array holds exactly one
         // message.
         final byte[] copy = new byte[message.getLength()];
         System.arraycopy(message.getData(), 0, copy, 0, copy.length);
         queue.addElement(copy);
         notify();
      }
   }

   /**
    * Waits for incoming messages and hands each queued message to the service connection.
    */
   public void run() {

      while (running) {
         synchronized (this) {
            try {
               // Wait only if nothing in queue.
               if (queue.size() == 0) {
                  // The 5 second timeout makes the loop recheck running even without a notify.
                  wait(5000);
               }
            } catch (final InterruptedException ignore) {}
         }

         // The whole queue is drained before waiting again, and messages are handled in arrival
         // order.
         while (running) {
            byte[] message;
            if (queue.size() > 0) {
               message = (byte[])queue.elementAt(0);
               queue.removeElementAt(0);

               try {
                  if (s40Listener != null) {
                     s40Listener.onMessage(message);
                  } else {
                     listener.handleMessage(message);
                  }
               } catch (final Exception ex) {
                  // A failing message is logged and skipped so that later messages are still
                  // handled.
                  Logger.logValue("Error caught in EventNotifier::run()", ex);
               }
            }
            else {
               break;
            }
         }
      }
   }

   /**
    * Stops the event loop and wakes up the waiting thread.
    */
   public void stop() {
      // Messages still queued when stop is called are not handled.
      running = false;
      synchronized (this) {
         // This wakes the thread so it sees that running is false without waiting out the timeout.
         notifyAll();
      }
   }
}
