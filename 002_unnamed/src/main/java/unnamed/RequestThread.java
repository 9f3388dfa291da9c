/*
 * Thread that, when the display controller holds a lock, unlocks it with the stored wait alert and
 * prints any ProtocolException.
 */
package unnamed;

final class RequestThread extends Thread {
	private final WaitAlert alert;

	RequestThread(WaitAlert current, WaitAlert wait) {
		alert = wait;
	}

	public final void run() {
		try {
			if (DisplayController.getInstance().currentLock() != null)
				DisplayController.getInstance().unlock(alert);
			return;
		} catch (ProtocolException e) {
			e.printStackTrace();
			return;
		}
	}
}
