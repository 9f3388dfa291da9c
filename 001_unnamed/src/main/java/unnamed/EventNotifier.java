package unnamed;

import java.util.Vector;

/**
 * Delivers queued status messages to the connection on its own thread, in arrival order.
 */
final class EventNotifier implements Runnable {

    public EventNotifier(S40ServiceConnection serviceConnection) {
        listener = serviceConnection;
        running = true;
        queue = new Vector();
    }

    public final synchronized void enqueue(byte aStatus[]) {
        // After stop(), new messages are dropped.
        if (running) {
            queue.addElement(aStatus);
            notifyAll();
        }
    }

    public final void run() {
        while (running) {
            synchronized (this) {
                if (queue.size() == 0)
                    try {
                        // Woken by enqueue() or stop(); the outer loop rechecks running after
                        // every wake.
                        wait();
                    } catch (InterruptedException e) {
                    }
            }
            // Once running is false, messages still queued are never delivered.
            while (running && queue.size() > 0) {
                byte status[] = (byte[]) queue.elementAt(0);
                queue.removeElementAt(0);
                try {
                    // A failing listener is logged and skipped so the delivery thread keeps
                    // running.
                    listener.onMessage(status);
                } catch (Exception e) {
                    Log.error("Error caught in EventNotifier::run()", e);
                }
            }
        }
    }

    /**
     * Clears the flag first, then wakes a waiting run() so it can exit.
     */
    public final void stop() {
        running = false;
        synchronized (this) {
            notifyAll();
        }
    }

    private final S40ServiceConnection listener;
    private boolean running;
    private Vector queue;
}
