package unnamed;

final class RequestThread extends Thread {
	private final WaitAlert request;

	RequestThread(WaitAlert current, WaitAlert wait) {
		request = wait;
	}

	/**
	 * Unlocks with the wait alert only while a lock is held. Protocol errors are printed, not
	 * rethrown.
	 */
	public final void run() {
		try {
			if (DisplayController.getInstance().currentLock() != null)
				DisplayController.getInstance().unlock(request);
			return;
		} catch (ProtocolException protocolexception) {
			protocolexception.printStackTrace();
			return;
		}
	}
}
